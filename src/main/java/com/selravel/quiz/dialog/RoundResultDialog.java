/*
 * Shows the result of one round: the right and wrong counts, a percentage rate and a status icon
 * chosen from that rate. onCreate inflates the layout and calls setupViews, which fills the
 * numbers and registers click handling. Back presses and outside taps are both ignored. Cancel
 * notifies the listener and dismisses. Confirm only notifies the listener, so that listener has to
 * close the dialog itself.
 */
package com.selravel.quiz.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kjv.offline.holy.bible.king.james.R;

/**
 * The counts are fixed at construction; nothing here updates them after the dialog is shown.
 */
public class RoundResultDialog extends QuizDialog {
    private int rightCount;
    private int wrongCount;


    public RoundResultDialog(Context context,int rightCount,int wrongCount) {
        super(context, R.style.MyDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.rightCount=rightCount;
        this.wrongCount=wrongCount;
    }


    @Override
    public void onBackPressed() {

    }

    public void setupViews() {
        TextView txt_right = findViewById(R.id.txt_right_number);
        TextView txt_wrong = findViewById(R.id.txt_wrong_number);
        TextView txt_rate = findViewById(R.id.txt_rate);
        TextView confirmBtn = findViewById(R.id.confirm);
        TextView cancelBtn = findViewById(R.id.cancel);
        txt_right.setText(rightCount+"");
        txt_wrong.setText(wrongCount+"");
        // Integer division rounds down: 2 right and 1 wrong gives 200/3 = 66. No answers give 0.
        int rate=rightCount+wrongCount==0?0:(rightCount*100)/(rightCount+wrongCount);
        txt_rate.setText(rate+"%");
        ImageView img_status= findViewById(R.id.img_status);
        // A rate below 50 shows the bad icon and only 100 shows the great icon. Rates from 50 to
        // 99 keep whatever image the layout sets, so 2 right and 1 wrong (66) changes nothing.
        if(rate<50) img_status.setImageResource(R.drawable.ico_quiz_bad);
        else if(rate>=100) img_status.setImageResource(R.drawable.ico_quiz_great);
        // These listeners send backdrop and card taps to onClick, but no case there matches them,
        // so such taps do nothing.
        findViewById(R.id.dialog_root_layout).setOnClickListener(this);
        findViewById(R.id.dialog_card).setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        // Outside taps cannot close this dialog, so it stays until a button is pressed.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                // Only cancel dismisses here.
                dismiss();
                break;
            case R.id.confirm:
                // Confirm leaves the dialog showing; the listener decides what follows, and with
                // no listener set the tap has no effect.
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_quiz_one_round);

        setupViews();
    }
}
