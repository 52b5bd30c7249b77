/*
 * Shows a confirmation dialog with two lines of text, which come from string resource ids passed
 * in. It can be cut down to a single OK button or restyled as a reset prompt. onCreate inflates
 * the layout and then calls setupViews, which binds the text and makes this dialog the click
 * listener for the backdrop, the card and both buttons. onClick passes cancel or confirm to the
 * inherited listener, if one is set, and then dismisses; a tap on the card returns early, so the
 * dialog stays open.
 */
package com.selravel.quiz.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import kjv.offline.holy.bible.king.james.R;

public class ConfirmDialog extends QuizDialog {

    private boolean singleButton;
    private boolean resetMode;
    private int firstText;
    private int secondText;

    /**
     * This constructor leaves resetMode at its default false, so the confirm button keeps its
     * layout style unless singleButton changes its text.
     */
    public ConfirmDialog(Context context, boolean singleButton,int firstText,int secondText) {
        super(context, R.style.MyDialog);
        // A transparent window background lets the layout draw its own backdrop and card with no
        // default dialog frame around them.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.singleButton = singleButton;
        this.firstText=firstText;
        this.secondText=secondText;
    }
    public ConfirmDialog(Context context, boolean singleButton,boolean resetMode,int firstText,int secondText) {
        super(context, R.style.MyDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.singleButton = singleButton;
        this.resetMode=resetMode;
        this.firstText=firstText;
        this.secondText=secondText;
    }

    /**
     * Must run after setContentView: every findViewById here looks up views of the inflated
     * layout.
     */
    public void setupViews() {
        TextView text_desc_first = findViewById(R.id.text_desc_first);
        TextView text_desc_second = findViewById(R.id.text_desc_second);
        TextView confirmBtn = findViewById(R.id.confirm);
        TextView cancelBtn = findViewById(R.id.cancel);
        // firstText and secondText are resource ids, so the int overload of setText looks up the
        // string rather than printing the number.
        text_desc_first.setText(firstText);
        text_desc_second.setText(secondText);
        if (this.singleButton) {
            cancelBtn.setVisibility(View.GONE);
            confirmBtn.setText(R.string.ok);
        }
        // This check runs after singleButton, so when both flags are true the confirm button shows
        // the reset text instead of OK, and cancel stays hidden.
        if(this.resetMode) {
            confirmBtn.setText(R.string.quiz_btn_reset);
            confirmBtn.setBackgroundResource(R.drawable.rect_orange_r4);
        }
        // A tap on the backdrop counts as cancel in onClick; the card has its own listener, so
        // taps inside it are consumed and never reach the backdrop.
        findViewById(R.id.dialog_root_layout).setOnClickListener(this);
        findViewById(R.id.dialog_card).setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        // The backdrop and the cancel button share one branch, so both notify onCancel before the
        // dismiss below.
        switch (v.getId()) {
            case R.id.dialog_root_layout:
            case R.id.cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.confirm:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            default:
                // clicks on the card itself keep the dialog open
                return;
        }

        dismiss();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_quiz_guide_layout);
        setupViews();


    }
}
