/*
 * Creates or edits one bookmark in a dialog with a text field and two buttons. The constructor
 * loads the stored bookmark for type 1 or builds a new one from book, chapter, verse and title;
 * onCreate then fills the views, and the buttons hand the bookmark to an EditCallback. type 0
 * means a new bookmark and type 1 an existing one, and it decides the left button's label and
 * action and what OK sets before saving.
 */
package com.selravel.kjv.read.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selravel.kjv.bean.db.BookMarkDbInfo;
import com.selravel.kjv.read.settings.MarkDbUtils;

import kjv.offline.holy.bible.king.james.R;

public class BookmarkEditDialog extends Dialog implements View.OnClickListener {

    private int type;
    private String title;
    private long bookmarkId;
    private EditText contentEdit;
    private BookMarkDbInfo bookmark;
    private EditCallback callback;
    private int book;
    private int chapter;
    private int verse;
    private int position;

    public BookmarkEditDialog(Context context, int type, String title, long bookmarkId, int book, int chapter, int verse, int position) {
        super(context, R.style.Theme_Transparent);
        this.type = type;
        this.title = title;
        this.bookmarkId = bookmarkId;
        this.book = book;
        this.chapter = chapter;
        this.verse = verse;
        this.position = position;
        initBookmark();
    }

    private void initBookmark() {
        // Only type 1 looks up the stored bookmark; if the lookup returns null, the dialog falls
        // back to type 0 with a new bookmark.
        if (type == 1) {
            bookmark = MarkDbUtils.getBookMarkById(bookmarkId);
        }
        if (bookmark == null) {
            type = 0;
            bookmark = new BookMarkDbInfo();
            bookmark.setTitle(title);
            bookmark.setBookIndex(book);
            bookmark.setChapterIndex(chapter);
            bookmark.setVerseIndex(verse);
            // Location joins the indexes with colons, so book 1, chapter 2, verse 3 gives "1:2:3".
            bookmark.setLocation(bookmark.getBookIndex() + ":" + bookmark.getChapterIndex() + ":" + bookmark.getVerseIndex());
        }
    }

    private void initViews() {
        TextView titleText = findViewById(R.id.tv_title);
        contentEdit = findViewById(R.id.et_content);
        titleText.setText(title);
        // The title doubles as the hint, which OK uses as the content when the field is left
        // empty.
        contentEdit.setHint(title);
        if (type == 1) {
            contentEdit.setText(bookmark.getContent());
            contentEdit.requestFocus();
        }
        TextView cancelText = findViewById(R.id.tv_btn_cancel);
        // The left button reads Cancel for a new bookmark and Delete for an existing one.
        cancelText.setText(type == 0 ? R.string.dialog_cancel : R.string.dialog_delete);
        cancelText.setOnClickListener(this);
        findViewById(R.id.tv_btn_ok).setOnClickListener(this);
    }

    public void setCallback(EditCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_cancel:
                // For a new bookmark this button only closes the dialog; for an existing one it
                // first asks the callback to delete it.
                if (type == 1 && callback != null) {
                    callback.onDelete(bookmark);
                }
                break;
            case R.id.tv_btn_ok:
                // With no callback nothing is saved, but the dialog still closes.
                if (callback != null) {
                    if (type == 0) {
                        // A new bookmark gets its time stamped here; an existing one keeps its
                        // time and is marked hidden before onSave.
                        bookmark.setTime(System.currentTimeMillis());
                    } else {
                        bookmark.setHidden(true);
                    }
                    String content = contentEdit.getText().toString();
                    if (TextUtils.isEmpty(content)) {
                        content = contentEdit.getHint().toString();
                    }
                    bookmark.setContent(content);
                    // position from the constructor is passed back unchanged, so the caller can
                    // find the verse row this save answers.
                    callback.onSave(type, bookmark, position);
                }
                break;
            default:
                // Clicks from any other view return here without dismissing.
                return;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bookmark);
        initViews();
    }

    public interface EditCallback {
        void onSave(int type, BookMarkDbInfo bookmark, int position);

        void onDelete(BookMarkDbInfo bookmark);
    }
}
