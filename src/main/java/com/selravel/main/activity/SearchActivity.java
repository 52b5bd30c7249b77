/*
 * Full-text verse search screen. Pressing Enter sends the trimmed input to a background handler
 * thread, which splits it into keywords, queries the verse database and posts the results back to
 * the UI thread for the list adapter. The adapter shows each result's reference and highlights its
 * keywords. Tapping a result opens the reader at that verse, and the "to" extra decides where back
 * leads. The thread is started in initData and quit in onDestroy, and the Enter handler needs
 * searchHandler from initData.
 */
package com.selravel.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selravel.base.BaseActivity;
import com.selravel.kjv.read.data.BibleDatabase;
import com.selravel.manger.BibleManager;
import com.selravel.mode.bean.RankedItem;
import com.selravel.utils.AnalyticsTracker;
import com.selravel.utils.display.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kjv.offline.holy.bible.king.james.R;

public class SearchActivity extends BaseActivity {

    private TextView emptyView;
    private ImageView clearView;
    private TextView backView;
    private EditText inputEdit;
    private ListView listView;
    /**
     * Checked for null by the worker before results are posted to it.
     */
    public SearchResultAdapter resultAdapter;
    /**
     * Read from the "to" extra, -1 when absent; SplashActivity's search shortcut passes 0.
     */
    private int targetIndex;

    /**
     * The context is cast to Activity, so it must be one. The call does nothing when the context
     * is null or the activity is finishing.
     */
    public static void hideKeyboard(EditText editText, final Context mContext) {
        if (mContext != null && !((Activity) mContext).isFinishing()) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hide the soft keyboard
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Keeps database queries off the UI thread; all search messages are handled here in order.
     */
    HandlerThread searchThread = new HandlerThread("search");
    public Handler searchHandler;
    /**
     * The Enter handler skips a new search while this is true; the worker sets it false after each
     * query.
     */
    public boolean searching;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void initData(Bundle extras) {
        searchThread.start();
        // Runs on the search thread. msg.obj must be the keyword String that the Enter handler
        // sends.
        searchHandler = new Handler(searchThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String keyword = (String) msg.obj;
                String[] keywords;
                // Multi-word input is split on runs of spaces, so no keyword is empty.
                if (keyword.contains(" ")) {
                    // For example "faith  hope" (two spaces) gives {"faith", "hope"}. The Enter
                    // handler trims the input first, so there is no leading empty entry.
                    keywords = keyword.split(" +");
                } else {
                    // Input without spaces yields a one-element keyword array on either branch.
                    if (keyword.contains("'")) {
                        keywords = keyword.replaceAll("'", "\\'").split(" ");
                    } else {
                        keywords = new String[]{keyword};
                    }
                }
                // The query runs on the worker thread; sorting and list updates are posted to the
                // UI thread, because views may only be touched there.
                final List<RankedItem> results = BibleDatabase.getInstance(SearchActivity.this).searchVerses(keywords);
                if (resultAdapter != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Ordered by RankedItem's natural ordering.
                            Collections.sort(results);
                            resultAdapter.setResults(results);
                            // Each new result set scrolls back to the top.
                            listView.setSelection(0);
                            // The empty view gets the no-results text only once a search has
                            // finished. The list shows that view whenever the adapter is empty, so
                            // it appears when nothing matched.
                            emptyView.setText(R.string.search_no_results);
                        }
                    });
                }
                // Cleared even when resultAdapter is null and nothing was posted.
                searching = false;
                return false;
            }
        });
        targetIndex = getIntent().getIntExtra("to", -1);
    }

    /**
     * The implicit keyboard is requested only when the view accepts focus and the activity is not
     * finishing.
     */
    public void showKeyboard(View view, Context mContext) {
        if (mContext != null && !((Activity) mContext).isFinishing() && view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void initView(View view) {
        inputEdit = findViewById(R.id.et_view);
        inputEdit.requestFocus();
        showKeyboard(inputEdit, this);
        listView = findViewById(R.id.mList);
        emptyView = findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        backView = findViewById(R.id.font_back);
        clearView = findViewById(R.id.iv_search_del);

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while there is text to clear.
                if (TextUtils.isEmpty(s)) {
                    clearView.setVisibility(View.GONE);
                } else {
                    clearView.setVisibility(View.VISIBLE);
                }
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputEdit.setText("");
            }
        });
        resultAdapter = new SearchResultAdapter(this);
        listView.setAdapter(resultAdapter);

        inputEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Acts only on Enter key-down, so the matching key-up cannot start a second
                // search. Returning true consumes the event.
                if (KeyEvent.KEYCODE_ENTER == keyCode && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    String keyword = inputEdit.getText().toString().trim();
                    // Blank input, or a search already in progress, is left unhandled and no
                    // message is sent.
                    if (searching || TextUtils.isEmpty(keyword)) {
                        return false;
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("keyword", keyword);
                    AnalyticsTracker.sendEvent("全文检索-搜索", params);
                    // The trimmed keyword is handed to the search thread as the message object,
                    // which handleMessage casts back to String.
                    Message msg = Message.obtain();
                    msg.obj = keyword;
                    searchHandler.sendMessage(msg);
                    hideKeyboard(inputEdit, SearchActivity.this);
                    return true;
                }
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A selected result opens the reader at its book, chapter and verse
                // index.
                RankedItem selectedItem = (RankedItem) adapterView.getAdapter().getItem(position);
                if (selectedItem != null) {
                    Intent intent = new Intent(SearchActivity.this, com.selravel.kjv.read.ReadMarkActivity.class);
                    intent.putExtra("book_index", selectedItem.getBookIndex());
                    intent.putExtra("chapter_index", selectedItem.getChapterIndex());
                    intent.putExtra("verse_index", selectedItem.getVerseIndex());
                    // If a reader activity is already in the task, the activities above it are
                    // cleared.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A value of 0 sends back to MainActivity and finishes this screen. Any other value,
        // including the default -1, uses normal back handling.
        if (targetIndex == 0) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.setStatusBarColor(this, R.color.green_80);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.logEvent("全文检索-展示");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the search thread's looper. It is started in initData, so each activity instance
        // owns one thread.
        searchThread.quit();
    }

    /**
     * Holds its own copy of the result list; setResults replaces that list wholesale and refreshes
     * the view.
     */
    private class SearchResultAdapter extends BaseAdapter {
        private List<RankedItem> results = new ArrayList<>();
        /**
         * Scratch field that every getView call overwrites; it holds no state between rows.
         */
        private ResultViewHolder holder;
        private Context context;

        SearchResultAdapter(Context context) {
            this.context = context;
        }

        /**
         * Highlights every non-overlapping occurrence of any keyword, scanning left to right,
         * ignoring case.
         */
        public SpannableStringBuilder highlightKeywords(CharSequence text, String[] keywords) {
            SpannableStringBuilder highlighted = new SpannableStringBuilder(text);
            if (keywords == null) {
                return highlighted;
            }
            // A null keyword array returns the text unhighlighted, which happens when an item has
            // no keywords.
            int textLen = text.length();

            // Lowercase copy of the text, used for matching the keywords
            char[] buf = new char[textLen];
            // ASCII capitals are lowercased by setting bit 0x20 ('A', 0x41, becomes 'a', 0x61);
            // other characters use Character.toLowerCase. Each char maps to exactly one char, so
            // indexes in lctext line up with text.
            for (int i = 0; i < textLen; i++) {
                char ch = text.charAt(i);
                if (('A' <= ch) && (ch <= 'Z')) {
                    ch = (char) (ch | 0x20);
                } else {
                    ch = Character.toLowerCase(ch);
                }
                buf[i] = ch;
            }
            String lctext = new String(buf);
            int nearest;
            int nextpos;
            int findnext;
            // indexPos[i] holds keyword i's next match at or after startFrom, or -1 if it has
            // none.
            int[] indexPos = new int[keywords.length];
            int startFrom = 0;
            for (; ; ) {
                // Find all positions of the words in the text
                for (int i = 0; i < keywords.length; i++) {
                    // Every pass searches all keywords again from startFrom, each lowercased with
                    // the root locale so it compares against lctext.
                    indexPos[i] = lctext.indexOf(keywords[i].toLowerCase(java.util.Locale.ROOT), startFrom);
                }

                // Find the nearest match
                nearest = -1;
                nextpos = Integer.MAX_VALUE;
                // The smallest non-negative index wins; on a tie the keyword that comes first in
                // the array is kept, because the comparison is strict.
                for (int i = 0; i < keywords.length; i++) {
                    findnext = indexPos[i];
                    if ((findnext >= 0) && (findnext < nextpos)) {
                        nextpos = findnext;
                        nearest = i;
                    }
                }
                // The loop ends when no keyword occurs at or after startFrom.
                if (nearest == -1) {
                    break;
                } else {
                    // The next pass starts just past this match, so matches never overlap. For
                    // example, keywords {"lo", "love"} on "love" both match at 0. "lo" wins the
                    // tie and spans 0 to 2, and searching again from 2 finds neither keyword.
                    startFrom = nextpos + keywords[nearest].length();
                }

                int next_end = nextpos + keywords[nearest].length();

                // With exclusive-exclusive flags, the colour span does not grow over text inserted
                // at its edges.
                highlighted.setSpan(new ForegroundColorSpan(Color.parseColor("#FF1CBF98")), nextpos, next_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return highlighted;
        }

        public void setResults(List<RankedItem> results) {
            // Null or empty input just clears the list; otherwise the items are copied into the
            // adapter's own list, so later changes to the caller's list don't affect it.
            if (results == null || results.size() == 0) {
                this.results.clear();
            } else {
                this.results.clear();
                this.results.addAll(results);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // A new row is inflated only when there is no recycled view; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                holder = new ResultViewHolder();
                // Uses the enclosing activity's inflater service, not the context field.
                convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_search, viewGroup, false);
                holder.contentView = convertView.findViewById(R.id.tv_content);
                holder.titleView = convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            } else {
                holder = (ResultViewHolder) convertView.getTag();
            }
            RankedItem item = results.get(i);
            // The verse index is zero-based, so 1 is added for the displayed verse number.
            String text = BibleManager.getInstance(context).formatReference(item.getBookIndex(), item.getChapterIndex()) + ":" + (item.getVerseIndex() + 1);
            holder.titleView.setText(text);
            // Keywords come from the item, so each row highlights the terms that were used to find
            // it.
            holder.contentView.setText(highlightKeywords(item.getText(), item.getKeywords()));
            return convertView;
        }

        class ResultViewHolder {
            TextView contentView;
            TextView titleView;
        }
    }
}
