/*
 * Lists one kind of saved verse mark: highlights, bookmarks or notes, for jump_type 1, 2 or 3 as
 * built by buildJumpBundle. Each onResume reloads the list on a background executor and hands it
 * to MarkListAdapter on the UI thread, with an empty layout for the no-data case. A tap opens the
 * verse in the reader package's ReadMarkActivity. A long press opens a dialog that either deletes
 * the mark, posting a HighlightEvent and reloading, or opens it. Back starts a fresh MainActivity
 * task when a "from" source was given.
 */
package com.selravel.main.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.selravel.base.BaseActivity;
import com.selravel.kjv.bean.db.BookMarkDbInfo;
import com.selravel.kjv.bean.db.HighlightDbInfo;
import com.selravel.kjv.bean.db.NoteDbInfo;
import com.selravel.kjv.bean.event.HighlightEvent;
import com.selravel.kjv.read.settings.MarkDbUtils;
import com.selravel.kjv.read.view.EmptyRecyclerView;
import com.selravel.main.adapter.MarkListAdapter;
import com.selravel.utils.concurrent.TaskExecutor;
import com.selravel.utils.display.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import kjv.offline.holy.bible.king.james.R;

import org.greenrobot.eventbus.EventBus;

public class ReadMarkActivity extends BaseActivity {

    private FrameLayout backButton;
    private TextView titleView;
    private TextView emptyText;
    private EmptyRecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private String jumpTitle;
    private int jumpType;
    /**
     * Raw list whose element class follows jumpType. The loader, the adapter and both click
     * handlers share it, and it is only cleared and filled on the UI thread.
     */
    private List marks = new ArrayList();
    private MarkListAdapter markAdapter;

    /**
     * Builds the extras read by initData. type must be 1, 2 or 3, or no list is loaded.
     */
    public static Bundle buildJumpBundle(String title, int type) {
        Bundle bundle = new Bundle();
        bundle.putString("jump_title", title);
        bundle.putInt("jump_type", type);
        return bundle;
    }

    /**
     * Casts the item at position to the class for jumpType and passes its book, chapter and verse
     * indices. The target is the reader package's ReadMarkActivity, not this class. With an empty
     * list or a type outside 1 to 3, the reader starts with no position extras.
     */
    private void openMarkInReader(int position) {
        Intent intent = new Intent(this, com.selravel.kjv.read.ReadMarkActivity.class);
        switch (jumpType) {
            case 1:
                if (marks != null && marks.size() > 0) {
                    HighlightDbInfo info = (HighlightDbInfo) marks.get(position);
                    intent.putExtra("book_index", info.getBookIndex());
                    intent.putExtra("chapter_index", info.getChapterIndex());
                    intent.putExtra("verse_index", info.getVerseIndex());
                }
                break;
            case 2:
                if (marks != null && marks.size() > 0) {
                    BookMarkDbInfo info = (BookMarkDbInfo) marks.get(position);
                    intent.putExtra("book_index", info.getBookIndex());
                    intent.putExtra("chapter_index", info.getChapterIndex());
                    intent.putExtra("verse_index", info.getVerseIndex());
                }
                break;
            case 3:
                if (marks != null && marks.size() > 0) {
                    NoteDbInfo info = (NoteDbInfo) marks.get(position);
                    intent.putExtra("book_index", info.getBookIndex());
                    intent.putExtra("chapter_index", info.getChapterIndex());
                    intent.putExtra("verse_index", info.getVerseIndex());
                }
                break;
        }

        startActivity(intent);
    }

    /**
     * Sets the empty-state text for the type, then queries off the main thread. marks is refilled
     * in place on the UI thread and handed to the adapter there.
     */
    private void loadMarks() {

        // An unknown type, or a finishing activity, keeps whatever empty text the layout already
        // has.
        if (!isFinishing()) {
            if (jumpType == 1) {
                emptyText.setText(R.string.more_empty_1);
            } else if (jumpType == 2) {
                emptyText.setText(R.string.more_empty_2);
            } else if (jumpType == 3) {
                emptyText.setText(R.string.more_empty_3);
            }
        }

        // Stays null for a type outside 1 to 3. Then nothing is queried and marks keeps its
        // contents.
        Runnable queryAction = null;
        switch (jumpType) {
            case 1:
                queryAction = new Runnable() {
                    @Override
                    public void run() {
                        final List<HighlightDbInfo> marksData = MarkDbUtils.getAllHighlights();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The list is replaced on the UI thread, where the adapter and the
                                // click handlers read it, never on the query thread.
                                marks.clear();
                                marks.addAll(marksData);
                                markAdapter.setData(marks);
                            }
                        });

                    }
                };
                break;
            case 2:
                queryAction = new Runnable() {
                    @Override
                    public void run() {
                        final List<BookMarkDbInfo> marksData = MarkDbUtils.getAllBookMarks();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                marks.clear();
                                marks.addAll(marksData);
                                markAdapter.setData(marks);
                            }
                        });
                    }
                };
                break;
            case 3:
                queryAction = new Runnable() {
                    @Override
                    public void run() {
                        final List<NoteDbInfo> marksData = MarkDbUtils.getAllNotes();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                marks.clear();
                                marks.addAll(marksData);
                                markAdapter.setData(marks);
                            }
                        });
                    }
                };
                break;
        }
        if (queryAction != null) {
            TaskExecutor.execute(queryAction);
        }
    }

    /**
     * Shows a cancellable dialog from pop_mark_delete, with a delete button labelled for the type
     * and a button that opens the mark. position is captured when the dialog opens and only read
     * from marks when a button is pressed.
     */
    private void showDeleteDialog(final int position) {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Transparent));
        View dialogView = LayoutInflater.from(this).inflate(R.layout.pop_mark_delete, null);
        builder.setView(dialogView);
        builder.setCancelable(true);
        TextView btnDelete = dialogView.findViewById(R.id.tv_delete);
        TextView btnTurn = dialogView.findViewById(R.id.tv_turn);

        if (!isFinishing()) {
            if (jumpType == 1) {
                btnDelete.setText(getResources().getText(R.string.delete_high));
            } else if (jumpType == 2) {
                btnDelete.setText(getResources().getText(R.string.delete_mark));
            } else if (jumpType == 3) {
                btnDelete.setText(getResources().getText(R.string.delete_note));
            }
        }

        // The listeners are attached after show, on views of the already inflated layout.
        final AlertDialog dialog = builder.create();
        dialog.show();

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each delete dismisses the dialog, removes the record and posts a HighlightEvent
                // with the mark's book and chapter, for bookmarks and notes too. It then reloads
                // the list from the database, so the positions match the new rows.
                switch (jumpType) {
                    case 1:
                        dialog.dismiss();
                        HighlightDbInfo highlightDbInfo = (HighlightDbInfo) marks.get(position);
                        MarkDbUtils.deleteHighlight(highlightDbInfo);
                        EventBus.getDefault().post(new HighlightEvent(highlightDbInfo.getBookIndex(), highlightDbInfo.getChapterIndex()));
                        loadMarks();
                        break;
                    case 2:
                        dialog.dismiss();
                        BookMarkDbInfo bookMarkDbInfo = (BookMarkDbInfo) marks.get(position);
                        MarkDbUtils.deleteBookMark(bookMarkDbInfo);
                        EventBus.getDefault().post(new HighlightEvent(bookMarkDbInfo.getBookIndex(), bookMarkDbInfo.getChapterIndex()));
                        loadMarks();
                        break;
                    case 3:
                        dialog.dismiss();
                        NoteDbInfo noteDbInfo = (NoteDbInfo) marks.get(position);
                        MarkDbUtils.deleteNote(noteDbInfo);
                        EventBus.getDefault().post(new HighlightEvent(noteDbInfo.getBookIndex(), noteDbInfo.getChapterIndex()));
                        loadMarks();
                        break;
                }

            }
        });

        btnTurn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMarkInReader(position);
                dialog.dismiss();

            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_read_mark;
    }

    @Override
    public void initData(Bundle bundle) {
        // Missing keys give a null title, which keeps the layout's title, and type 0, which loads
        // nothing. A null bundle leaves all three fields at their defaults.
        if (bundle != null) {
            jumpTitle = bundle.getString("jump_title");
            jumpType = bundle.getInt("jump_type");
            from = bundle.getString("from");
        }
    }

    /**
     * Uses the jumpTitle read in initData. A tap on a row opens the mark and a long press opens
     * the delete dialog, both by adapter position into marks.
     */
    @Override
    public void initView(View view) {
        backButton = findViewById(R.id.fm_back);
        titleView = findViewById(R.id.tv_title);
        emptyText = findViewById(R.id.tv_empty);
        recyclerView = findViewById(R.id.rc_mark);
        emptyLayout = findViewById(R.id.ll_empty);
        if (!TextUtils.isEmpty(jumpTitle)) {
            titleView.setText(jumpTitle);
        }
        backButton.setOnClickListener(this);

        markAdapter = new MarkListAdapter(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(markAdapter);
        recyclerView.setEmptyView(emptyLayout);
        markAdapter.setOnItemClickListener(new MarkListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                openMarkInReader(position);
            }
        });
        markAdapter.setOnItemLongClickListener(new MarkListAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                showDeleteDialog(position);
            }
        });
    }

    /**
     * When a "from" source was given, the whole task is replaced by a new MainActivity and this
     * screen finishes. Otherwise back behaves normally.
     */
    @Override
    public void onBackPressed() {
        if (from != null) {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TASK only takes effect together with NEW_TASK, so the two flags are set as a
            // pair.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.fm_back) {
            // The toolbar back button goes through onBackPressed, so it follows the same "from"
            // rule.
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.setStatusBarColor(this, R.color.green_80);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and each time the screen returns to the foreground, so the list is
        // reread from the database every time.
        loadMarks();
    }
}
