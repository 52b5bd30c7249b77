/*
 * Donation screen that loads products and purchases through the BillingManager singleton and
 * receives results through the BillingCallback methods. Tapping buy opens a bottom popup with a
 * two-column grid and a list. While both product groups 0 and 1 are empty, a loading overlay shows
 * and products are queried again; onProductsLoaded hides it and refreshes both adapters. A
 * confirmed purchase refreshes purchases and shows a thank-you dialog that closes itself after
 * five seconds. Back dismisses the popup first; otherwise it reopens the main screen if that
 * screen is not the root of a running task.
 */
package com.selravel.setting;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selravel.base.BaseActivity;
import com.selravel.kjv.read.listen.ListenPlaceholder;
import com.selravel.main.activity.MainActivity;
import com.selravel.setting.billing.BillingManager;
import com.selravel.setting.donate.DonateAdapter;
import com.selravel.setting.donate.DonateTopAdapter;
import com.selravel.utils.AnalyticsTracker;
import com.selravel.utils.ToastUtils;
import com.selravel.utils.display.DisplayUtils;

import java.util.List;

import kjv.offline.holy.bible.king.james.R;

import org.greenrobot.eventbus.EventBus;

public class PayActivity extends BaseActivity implements BillingManager.BillingCallback {

    /**
     * Created on the first popup and reused later, so the billing callbacks can refresh whichever
     * adapters exist; null before then.
     */
    public DonateAdapter listAdapter;
    public DonateTopAdapter gridAdapter;
    /**
     * Refers to the overlay of the most recently inflated popup and is null until the first one,
     * so callbacks check it.
     */
    public FrameLayout loadingView;
    public PopupWindow donatePopup;
    private DonateThanksDialog thanksDialog;
    /**
     * Bound to the looper of the thread that builds the activity, so the delayed dismissal runs on
     * the UI thread.
     */
    Handler handler = new Handler();

    private void setupListView(ListView listView) {

        if (listView == null) {
            return;
        }

        if (listAdapter == null) {
            listAdapter = new DonateAdapter(this);
        }
        listView.setDivider(null);

        listView.setAdapter(listAdapter);
    }

    private void setupRecyclerView(RecyclerView recyclerView) {

        if (recyclerView == null) {
            return;
        }

        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setFocusable(false);

        if (gridAdapter == null) {
            gridAdapter = new DonateTopAdapter(this);
        }
        recyclerView.setAdapter(gridAdapter);
    }

    /**
     * True only if some task among up to ten reported by getRunningTasks has activityClass as its
     * base; an unresolvable class gives false.
     */
    private boolean isActivityRunning(Class<?> activityClass) {
        Intent intent = new Intent(this, activityClass);
        ComponentName cn = intent.resolveActivity(getPackageManager());
        if (cn != null) {
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> appTaskList = activityManager.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo task : appTaskList) {
                if (task.baseActivity.equals(cn))
                    return true;
            }
        }
        return false;
    }

    private void showDonatePopup() {

        if (null == donatePopup) {
            donatePopup = new PopupWindow();
        }

        donatePopup.setWidth(DisplayUtils.screenWidth);
        donatePopup.setHeight(DisplayUtils.dpToPx(468.0F));

        // The content is inflated anew on each opening, so loadingView is reassigned to the new
        // overlay while the adapters are kept.
        View popupView = LayoutInflater.from(this).inflate(R.layout.donation_window, null);
        loadingView = popupView.findViewById(R.id.loading_view);
        RecyclerView topList = popupView.findViewById(R.id.top_list);
        ListView subList = popupView.findViewById(R.id.sub_List);

        // Both groups empty means there is nothing to show yet: the overlay stays and a fresh
        // query starts, and its result arrives in onProductsLoaded.
        if (BillingManager.getInstance(this).getProducts(0).size() == 0 && BillingManager.getInstance(this).getProducts(1).size() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            BillingManager.getInstance(this).queryProducts();
        } else {
            loadingView.setVisibility(View.GONE);
        }
        setupRecyclerView(topList);
        setupListView(subList);
        donatePopup.setContentView(popupView);

        // Focusable and outside-touchable with a background drawable let an outside tap or back
        // close the popup; the transparent drawable hides any frame.
        donatePopup.setOutsideTouchable(true);
        donatePopup.setFocusable(true);

        donatePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Dims the activity window to half alpha while the popup is up; the dismiss listener
        // restores full opacity however it closes.
        setWindowAlpha(false);
        donatePopup.setAnimationStyle(R.style.donate_window);
        donatePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(true);
            }
        });
        donatePopup.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_activity_pay;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    public void setWindowAlpha(boolean opaque) {
        WindowManager.LayoutParams lp;
        if (opaque) {
            lp = getWindow().getAttributes();
            lp.alpha = 1f;
        } else {
            lp = getWindow().getAttributes();
            lp.alpha = 0.5f;
        }
        getWindow().setAttributes(lp);
    }

    @Override
    public void onPurchaseConfirmed() {

        // Requeries purchases so the list adapter can reflect the new one when onPurchasesQueried
        // fires.
        BillingManager.getInstance(this).queryPurchases();
        if (thanksDialog == null) {
            thanksDialog = new DonateThanksDialog(PayActivity.this);
        }
        // Removing the pending runnable on dismiss stops an old five-second timer from closing a
        // later showing of the reused dialog early.
        thanksDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(dismissRunnable);
            }
        });
        thanksDialog.show();
        handler.postDelayed(dismissRunnable, 5000);
    }

    Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if(thanksDialog != null) {
                thanksDialog.dismiss();
            }
        }
    };

    @Override
    public void onPurchasesQueried() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onProductsLoaded() {
        if (BillingManager.getInstance(this).getProducts(0).size() == 0 && BillingManager.getInstance(this).getProducts(1).size() == 0) {
            if (null != loadingView) {
                loadingView.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != loadingView) {
                loadingView.setVisibility(View.GONE);
            }
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }

            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onProductsLoadFailed() {
        // Only a popup that was opened is closed with a message; otherwise a load failure does
        // nothing.
        if (donatePopup != null) {
            donatePopup.dismiss();
            ToastUtils.showStringRes(R.string.donate_text_3);
        }
    }

    @Override
    public void initView(View rootView) {
        // Starts loading products and purchases as soon as the screen is built and registers this
        // activity for their callbacks.
        BillingManager.getInstance(this).queryProducts();
        BillingManager.getInstance(this).queryPurchases();
        BillingManager.getInstance(this).setListener(this);

        findViewById(R.id.fm_close).setOnClickListener(this);
        findViewById(R.id.btn_buy).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        if (donatePopup != null && donatePopup.isShowing()) {
            donatePopup.dismiss();
        } else {
            // If no running task has the main screen at its root, an event is posted and that
            // screen is started with CLEAR_TOP before this one finishes, so back stays in the app.
            if (!isActivityRunning(MainActivity.class)) {
                EventBus.getDefault().post(new ListenPlaceholder());
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fm_close:
                onBackPressed();
                break;
            case R.id.btn_buy:
                AnalyticsTracker.logEvent("Donate Now按钮点击");
                showDonatePopup();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.logEvent("Donate页面展示");
        DisplayUtils.setStatusBarColor(this, R.color.gray1);
    }
}
