/*
 * Puts a launcher shortcut to an activity class on the home screen. addShortcut picks the route by
 * API level. From Android 8.0 it asks ShortcutManager to pin a shortcut. Below that it sends the
 * legacy install broadcast, whose extras buildInstallIntent fills in. Both routes use the same
 * label and drawable resource, and callers get no result either way.
 */
package com.selravel.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.selravel.AppApplication;

/**
 * 往桌面添加快捷方式
 *
 */
public class ShortcutUtils {
    /**
     * 创建快捷方式 的 Intent
     */
    public static Intent buildInstallIntent(Context context, Intent intent, int drawableResId, String name) {
        // Used only by the pre-8.0 route. intent is what the shortcut fires when tapped, and
        // duplicate false asks the launcher not to add a second copy with the same name.
        Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 快捷方式的图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, drawableResId);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        // 设置关联程序
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // 是否允许重复创建
        addShortcutIntent.putExtra("duplicate", false);
        // 快捷方式的标题
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        addShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        return addShortcutIntent;
    }

    /**
     * 创建快捷方式，8.0 及以上使用 ShortcutManager，以下发送安装广播
     */

    public static void addShortcut(Context context,
                                   String name,
                                   Class cls,
                                   int drawableResId) {
        // Any exception thrown below is caught and dropped, so callers never learn whether a
        // shortcut was added.
        try {

            int currentVersion = Build.VERSION.SDK_INT;
            if (currentVersion >= Build.VERSION_CODES.O) {
                ShortcutManager shortcutManager =
                        (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);

                // When the service is absent or the launcher cannot pin, the method returns
                // without adding anything and without falling back to the broadcast.
                if (shortcutManager != null &&
                        shortcutManager.isRequestPinShortcutSupported()) {
                    Intent intent = new Intent(context, cls);
                    intent.setAction(Intent.ACTION_VIEW);

                    // The shortcut id is a fixed literal, so every call targets the same id
                    // whatever cls or name is passed.
                    ShortcutInfo info = new ShortcutInfo.Builder(context, "1195")
                            .setIcon(Icon.createWithResource(context, drawableResId))
                            .setShortLabel(name)
                            .setIntent(intent)
                            .build();
                    // The IntentSender of this broadcast PendingIntent goes to requestPinShortcut
                    // as the callback fired once the pin succeeds.
                    Intent pinnedShortcutCallbackIntent = new Intent(context, BroadcastReceiver.class);
                    int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                    PendingIntent successCallback = PendingIntent.getBroadcast(context, /* request code */ 0,
                            pinnedShortcutCallbackIntent, /* flags */ flags);
                    shortcutManager.requestPinShortcut(info, successCallback.getIntentSender());
                }
            } else {
                Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
                // Built on the application instance rather than the passed context.
                // FLAG_ACTIVITY_NO_ANIMATION takes effect when the launcher starts the activity.
                shortcutIntent.setClassName(AppApplication.getInstance(), cls.getName());
                shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                Intent intent = buildInstallIntent(AppApplication.getInstance(), shortcutIntent, drawableResId, name);
                AppApplication.getInstance().sendBroadcast(intent);
            }
        } catch (Exception e) {
        }
    }
}
