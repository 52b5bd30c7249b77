/*
 * Keeps update-prompt settings that RemoteConfig saves from each config response, stored as JSON
 * in PrefsStore and mirrored in fields. showUpdateDialog shows a MessageDialog with those texts no
 * more often than the stored interval allows. openTargetApp launches the named package, closes the
 * caller's task and exits the process. saveUpdateInfo stores new JSON and reloads the fields at
 * once.
 */
package android.arch.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import android.arch.sdk.core.data.PrefsStore;
import android.arch.dialog.MessageDialog;
import android.arch.sdk.core.util.AppUtils;

public class UpdateManager
{
    private static UpdateManager instance;

    private boolean force;
    /**
     * Minimum time between prompts, in seconds.
     */
    private long intervalSeconds;
    private String targetPackage;
    private String title;
    private String description;
    private String button1;
    private String button2;
    private String url;

    private UpdateManager()
    {
        loadUpdateInfo();
    }

    /**
     * Synchronized as a whole, so concurrent first calls still build only one instance.
     */
    protected static synchronized UpdateManager getInstance()
    {
        if (instance == null)
        {
            instance = new UpdateManager();
        }

        return instance;
    }

    private void loadUpdateInfo()
    {
        String updateInfo = PrefsStore.getInstance(SdkBootstrap.context).getString("key_backup_info", "");
        if (TextUtils.isEmpty(updateInfo))
        {
            return;
        }

        try
        {
            // Every key is required. A missing key throws after the earlier fields are already
            // set, leaving the later ones unchanged.
            JSONObject json = new JSONObject(updateInfo);
            this.force = json.getBoolean("force");
            this.intervalSeconds = json.getLong("interval");
            this.targetPackage = json.getString("to");
            this.title = json.getString("title");
            this.description = json.getString("desc");
            this.button1 = json.getString("btn_1");
            this.button2 = json.getString("btn_2");
            this.url = json.getString("url");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    protected void openTargetApp(Activity activity)
    {
        // Does nothing unless a target package is set and installed.
        if (!TextUtils.isEmpty(targetPackage) && AppUtils.isPackageInstalled(SdkBootstrap.context, targetPackage))
        {
            // Any failure, such as a package without a launch intent, is ignored and the app keeps
            // running.
            try
            {
                Intent intent = SdkBootstrap.context.getPackageManager().getLaunchIntentForPackage(targetPackage);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SdkBootstrap.context.startActivity(intent);

                // Finishes the calling activity's task before exiting; finishAndRemoveTask exists
                // from API 21, and older versions use finishAffinity.
                if (!activity.isFinishing())
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        activity.finishAndRemoveTask();
                    }
                    else
                    {
                        activity.finishAffinity();
                    }
                }

                // Ends the process even when the activity was already finishing.
                System.exit(0);
            }
            catch (Exception ignored)
            {
            }
        }
    }

    protected void showUpdateDialog(Activity parent, int layoutId)
    {
        if (parent == null || layoutId == 0)
        {
            throw new IllegalArgumentException("err_205");
        }

        MessageDialog dialog = new MessageDialog(parent, layoutId);
        // With no URL loaded nothing is shown, although the dialog object has already been built.
        if (url == null)
        {
            return;
        }

        long lastShowTime = PrefsStore.getInstance(SdkBootstrap.context).getLong("key_show_update_time", 0);
        // The interval is in seconds. For example, 86400 requires more than 86,400,000 ms since
        // the last showing.
        if ((System.currentTimeMillis() - lastShowTime) <= (1000 * intervalSeconds))
        {
            return;
        }

        dialog.setTitleText(this.title);
        dialog.setDescText(this.description);
        dialog.setSecondButtonText(this.button2);
        dialog.setFirstButtonText(this.button1);
        dialog.setForceExit(this.force);
        dialog.setTargetPackage(this.targetPackage);
        dialog.setUrl(this.url);

        if (!dialog.isShowing())
        {
            try
            {
                dialog.show();
                // The time is saved only after show returns, so a failed show leaves the next call
                // free to try again.
                PrefsStore.getInstance(SdkBootstrap.context).put("key_show_update_time", System.currentTimeMillis());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    protected void saveUpdateInfo(String updateInfo)
    {
        try
        {
            PrefsStore.getInstance(SdkBootstrap.context).put("key_backup_info", updateInfo);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Reloads after storing, so the fields reflect the new JSON; if storing failed, the old
        // stored value is reloaded.
        loadUpdateInfo();
    }
}
