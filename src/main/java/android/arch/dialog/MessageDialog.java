/*
 * Shows a non-cancelable dialog built from a caller-supplied layout, which must hold TextViews
 * with the ids named "title", "desc", "btn_1" and "btn_2", found by name through ResUtils;
 * otherwise the constructor throws. The first button launches targetPackage when it is installed
 * and then ends the process, falling back to opening url. The second button ends the process when
 * forceExit is set and otherwise dismisses. The Back key is consumed, and the text setters, meant
 * for after construction, ignore null.
 */
package android.arch.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.arch.sdk.core.util.AppUtils;
import android.arch.sdk.core.util.ResUtils;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class MessageDialog extends Dialog {
    private TextView titleView;
    private TextView descView;
    private TextView firstButton;
    private TextView secondButton;
    /**
     * Layout resource passed to setContentView.
     */
    private int layoutId;
    private String targetPackage;
    private String url;
    /**
     * When true the second button calls System.exit instead of dismissing.
     */
    boolean forceExit;

    /**
     * Builds the whole dialog at once; it throws IllegalArgumentException if the layout lacks any
     * of the four views.
     */
    public MessageDialog(Context context, int layoutId) {
        super(context);
        this.layoutId = layoutId;
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        // A failed setContentView is only printed, after which the view lookup finds nothing and
        // the constructor throws.
        try {
            setContentView(this.layoutId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        View decView = getWindow().getDecorView();
        if (decView instanceof ViewGroup) {
            bindViews(decView);
        }
        if (titleView == null || descView == null || firstButton == null || secondButton == null) {
            throw new IllegalArgumentException("err206");
        }
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openApp();
            }
        });
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitOrDismiss();
            }
        });
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returns true for Back on both key-down and key-up, so the dialog cannot be
                // closed with it; other keys are passed on.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    /**
     * Depth-first search of the view tree in which the first TextView matching each id wins;
     * Button subclasses TextView and so matches too. setCancelable(false) runs again on each
     * recursive call.
     */
    private void bindViews(View view) {
        setCancelable(false);
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                if (titleView == null && child.getId() == ResUtils.getId(getContext(), "title")) {
                    titleView = (TextView) child;
                }
                if (descView == null && child.getId() == ResUtils.getId(getContext(), "desc")) {
                    descView = (TextView) child;
                }
                if (firstButton == null && child.getId() == ResUtils.getId(getContext(), "btn_1")) {
                    firstButton = (TextView) child;
                }
                if (secondButton == null && child.getId() == ResUtils.getId(getContext(), "btn_2")) {
                    secondButton = (TextView) child;
                }
            } else if (child instanceof ViewGroup) {
                bindViews(child);
            }
        }
    }

    /**
     * Errors here, such as no activity for the VIEW intent, are swallowed and the dialog stays
     * open.
     */
    private void openUrl() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            getContext().startActivity(intent);
        } catch (Exception ignored) {}
    }

    /**
     * After a successful launch the hosting activity's task is finished, using finishAndRemoveTask
     * from Lollipop and finishAffinity before it, and the process exits. A launch failure is
     * printed and falls through to openUrl.
     */
    private void openApp() {
        if (AppUtils.isPackageInstalled(getContext(), targetPackage)) {
            try {
                getContext().startActivity(getContext().getPackageManager().getLaunchIntentForPackage(targetPackage));
                if (getContext() instanceof Activity) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ((Activity)getContext()).finishAndRemoveTask();
                    } else {
                        ((Activity)getContext()).finishAffinity();
                    }
                }
                System.exit(0);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        openUrl();
    }

    /**
     * Closes the dialog only when it is showing.
     */
    private void exitOrDismiss() {
        if (forceExit) {
            System.exit(0);
        } else {
            if (isShowing()) {
                dismiss();
            }
        }
    }

    public void setTitleText(String title) {
        if (titleView != null && title != null) {
            titleView.setText(title);
        }
    }

    public void setForceExit(boolean forceExit) {
        this.forceExit = forceExit;
    }

    public void setDescText(String desc) {
        if (descView != null && desc != null) {
            descView.setText(desc);
        }
    }

    public void setSecondButtonText(String secondButtonText) {
        if (secondButton != null && secondButtonText != null) {
            secondButton.setText(secondButtonText);
        }
    }

    public void setFirstButtonText(String firstButtonText) {
        if (firstButton != null && firstButtonText != null) {
            firstButton.setText(firstButtonText);
        }
    }

    /**
     * Package checked and launched by the first button.
     */
    public void setTargetPackage(String targetPackage) {
        this.targetPackage = targetPackage;
    }

    /**
     * Address opened by the first button when the package cannot be launched.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
