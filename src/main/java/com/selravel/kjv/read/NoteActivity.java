/*
 * Edits the text of one note attached to a verse and reports the outcome over EventBus instead of
 * writing to the database itself. initData chooses between adding and editing, and either loads
 * the existing note or builds a new one from the intent extras. initView then fills the title and
 * editor from that note, so it must run after initData. The confirm and delete buttons post
 * NoteSaveEvent or NoteDeleteEvent and close the screen. Back, from either the key or the icon,
 * asks for confirmation only when the editor holds non-empty text that differs from the stored
 * content.
 */
package com.selravel.kjv.read;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selravel.base.BaseActivity;
import com.selravel.kjv.bean.db.NoteDbInfo;
import com.selravel.kjv.bean.event.NoteDeleteEvent;
import com.selravel.kjv.bean.event.NoteSaveEvent;
import com.selravel.kjv.read.settings.MarkDbUtils;
import com.selravel.utils.display.DisplayUtils;

import org.greenrobot.eventbus.EventBus;

import kjv.offline.holy.bible.king.james.R;

public class NoteActivity extends BaseActivity {

    /**
     * 0：代表添加 1：代表修改
     */
    private int fromType;
    /**
     * List position from the caller, handed back unchanged in NoteSaveEvent.
     */
    private int position;
    private NoteDbInfo note;

    /**
     * 编辑器
     */
    private EditText contentEditor;

    private void showExitDialog() {
        // The editor's window token, not getCurrentFocus(), which can be null and would throw.
        if (!isFinishing()) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentEditor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Transparent));
        View view = LayoutInflater.from(this).inflate(R.layout.note_dialog, null);
        builder.setView(view);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        TextView msg = view.findViewById(R.id.tv_msg);
        TextView sure = view.findViewById(R.id.tv_sure);
        TextView cancel = view.findViewById(R.id.tv_cancel);

        msg.setText(R.string.note_dialog);
        sure.setText(R.string.note_sure);
        cancel.setText(R.string.note_cancel);
        // Confirming throws away the unsaved edits by closing without posting any event.
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_note;
    }

    @Override
    public void initData(Bundle extras) {
        fromType = getIntent().getIntExtra("fromType", 0);
        //书index
        int bookIndex = getIntent().getIntExtra("bookIndex", 1);
        //章index
        int chapterIndex = getIntent().getIntExtra("chapterIndex", 1);
        //节index
        int verseIndex = getIntent().getIntExtra("verseIndex", 1);
        // Falls back to the field's own value, 0 on first use, when no position extra is given.
        position = getIntent().getIntExtra("position",position);
        String title = getIntent().getStringExtra("title");
        // In edit mode the note is looked up with the time extra, which defaults to the current
        // time; when nothing is found, the branch below switches to add mode.
        if (fromType == 1) {
            long time = getIntent().getLongExtra("time", System.currentTimeMillis());
            note = MarkDbUtils.getNoteById(time);
        }
        // Also reached when an edit lookup fails, so fromType is forced back to 0 and delete will
        // then only close the screen. Missing index extras default to 1, and location joins the
        // indexes with colons: book 43, chapter 3, verse 16 gives "43:3:16".
        if (note == null) {
            //原始是0，添加
            fromType = 0;
            note = new NoteDbInfo();
            note.setTitle(title);
            note.setBookIndex(bookIndex);
            note.setChapterIndex(chapterIndex);
            note.setVerseIndex(verseIndex);
            note.setLocation(note.getBookIndex() + ":" + note.getChapterIndex() + ":" + note.getVerseIndex());
        }
    }

    @Override
    public void initView(View root) {
        TextView title = findViewById(R.id.tv_title);
        title.setText(MarkDbUtils.formatVerseTitle(note.getBookIndex(), note.getTitle()));
        findViewById(R.id.iv_delete).setOnClickListener(this);
        findViewById(R.id.iv_ok).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        contentEditor = findViewById(R.id.et_content);
        // A new note has no content yet, so the editor starts empty, and requestFocus puts the
        // cursor there for typing.
        contentEditor.setText(note.getContent());
        contentEditor.requestFocus();
    }

    /**
     * 点击返回的判断逻辑
     */
    @Override
    public void onBackPressed() {
        String content = contentEditor.getText().toString();
        String originContent = note.getContent();
        // A new note's originContent is null, so any typed text counts as a change; clearing the
        // editor exits without asking, even if the stored note had text.
        if (!TextUtils.isEmpty(content) && !content.equals(originContent)) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ok://点击确定按钮的逻辑
                String content = contentEditor.getText().toString();
                // Empty text saves nothing but still closes, so an existing note is left unchanged
                // rather than cleared.
                if (TextUtils.isEmpty(content)) {//编辑器为空
                } else {//编辑器不为空
                    // Only new notes get a timestamp; an edited note keeps its original time
                    // value.
                    if (fromType == 0) {//新加笔记，设置时间
                        note.setTime(System.currentTimeMillis());
                    }
                    note.setContent(content);
                    EventBus.getDefault().post(new NoteSaveEvent(fromType, note,position));
                }
                finish();
                break;
            case R.id.iv_delete://点击删除，如果是添加就直接退出
                if (fromType == 1) {
                    EventBus.getDefault().post(new NoteDeleteEvent(note));
                }
                finish();
                break;
            case R.id.iv_back://退出按钮的逻辑是：如果输入框不为空且内容和原来的不一致就弹出对话框，否则就退出
                // Same test as onBackPressed, but the quiet path calls finish directly.
                content = contentEditor.getText().toString();
                String originContent = note.getContent();
                if (!TextUtils.isEmpty(content) && !content.equals(originContent)) {
                    showExitDialog();
                } else {
                    finish();
                }
                break;
            default://不做处理
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.setStatusBarColor(this, R.color.green_80);
    }
}
