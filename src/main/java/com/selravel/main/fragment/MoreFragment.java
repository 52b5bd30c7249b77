/*
 * Shows the "more" menu and sends each tap to its destination. onActivityCreated makes this
 * fragment the click listener of ten buttons. onClick opens the matching screen or dialog, or runs
 * the feedback or share action, then logs the chosen item with AnalyticsTracker. A click from any
 * other view leaves the tag null, so nothing opens and nothing is logged.
 */
package com.selravel.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selravel.about.AboutActivity;
import com.selravel.base.BaseFragment;
import com.selravel.kjv.read.ReadMainActivity;
import com.selravel.main.activity.ReadMarkActivity;
import com.selravel.rate.dialog.RatingDialog;
import com.selravel.setting.PayActivity;
import com.selravel.setting.SettingActivity;
import com.selravel.utils.AnalyticsTracker;
import com.selravel.utils.MarketUtils;

import kjv.offline.holy.bible.king.james.R;

public class MoreFragment extends BaseFragment implements View.OnClickListener {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_more_layout;
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // Every id here must exist in fragment_more_layout, because the result of findViewById is
        // used without a null check.
        findViewById(R.id.btn_progress).setOnClickListener(this);
        findViewById(R.id.btn_pay).setOnClickListener(this);
        findViewById(R.id.btn_highlights).setOnClickListener(this);
        findViewById(R.id.btn_bookmarks).setOnClickListener(this);
        findViewById(R.id.btn_notes).setOnClickListener(this);

        findViewById(R.id.btn_feedback).setOnClickListener(this);
        findViewById(R.id.btn_rate).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_setting).setOnClickListener(this);
        findViewById(R.id.btn_about).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Stays null for view ids not listed below, and the null check at the end relies on that.
        String tag = null;
        Intent intent;
        switch (view.getId()) {
            //About
            case R.id.btn_about:
                intent = new Intent();
                intent.setClass(getContext(), AboutActivity.class);
                startActivity(intent);
                tag = "About";
                break;
            // Highlights, bookmarks and notes open the same ReadMarkActivity and differ only in
            // the title string and the number passed to buildJumpBundle: 1, 2 or 3.
            case R.id.btn_bookmarks:
                intent = new Intent(getActivity(), ReadMarkActivity.class);
                intent.putExtras(ReadMarkActivity.buildJumpBundle(getActivity().getResources().getString(R.string.more_bookmarks), 2));
                startActivity(intent);
                tag = "BookMarks";
                break;
            case R.id.btn_feedback:
                MarketUtils.sendFeedback(getContext());
                tag = "FeedBack";
                break;
            case R.id.btn_highlights:
                intent = new Intent(getActivity(), ReadMarkActivity.class);
                intent.putExtras(ReadMarkActivity.buildJumpBundle(getActivity().getResources().getString(R.string.more_highlights), 1));
                startActivity(intent);
                tag = "Highlights";
                break;
            case R.id.btn_notes:
                intent = new Intent(getActivity(), ReadMarkActivity.class);
                intent.putExtras(ReadMarkActivity.buildJumpBundle(getActivity().getResources().getString(R.string.more_notes), 3));
                startActivity(intent);
                tag = "Notes";
                break;
            // Reading progress opens the reader, as the home progress card's start button does.
            case R.id.btn_progress:
                intent = new Intent(getActivity(), ReadMainActivity.class);
                startActivity(intent);
                tag = "Progress";
                break;
            case R.id.btn_pay:
                intent = new Intent();
                intent.setClass(getContext(), PayActivity.class);
                startActivity(intent);
                tag = "pay";
                break;
            case R.id.btn_rate:
                new RatingDialog(getContext()).show();
                tag = "Rate Us";
                break;
            case R.id.btn_setting:
                intent = new Intent();
                intent.setClass(getContext(), SettingActivity.class);
                intent.putExtra("from", "FROM_MORE_PAGE");
                startActivity(intent);
                tag = "Settings";
                break;
            case R.id.btn_share:
                MarketUtils.shareApp(getContext());
                tag = "Share App";
                break;
        }
        // Logging follows the action and runs once per recognised button.
        if (tag != null) {
            AnalyticsTracker.logMoreClick(tag);
        }
    }
}
