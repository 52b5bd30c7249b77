/*
 * Resolves ad unit IDs for a placement and floor. Defaults come from a bundled JSON asset, parsed
 * once into a lazily created singleton, and AdSettings can override them per floor, placement and
 * new-or-old user group. getAdUnitId obtains the singleton and reads config[placement][floor]
 * through getValue. It then passes that default to getAdUnitOverride, which returns a non-empty
 * override when one exists.
 */
package com.selravel.manger.ad;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.selravel.AppApplication;
import com.selravel.manger.AdSettings;
import com.selravel.utils.AppPackageUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;

import org.json.JSONObject;

public class AdConfig {

    private static volatile AdConfig instance;
    private JSONObject config;

    /**
     * Any read or parse failure leaves config null, after which getValue returns null for every
     * lookup. The replace strips literal backslash-n character pairs from the text before parsing.
     */
    private AdConfig(Context appContext) {
        try {
            String text = readAssetConfig(appContext);
            text = text.replace("\\n", "");
            config = new JSONObject(text);
        } catch (Exception e) {
        }
    }

    /**
     * Double-checked locking on the volatile field. Only the first caller's context is used;
     * contexts passed later are ignored.
     */
    public static AdConfig getInstance(Context appContext) {
        if (instance == null) {
            synchronized (AdConfig.class) {
                if (instance == null) {
                    instance = new AdConfig(appContext);
                }
            }
        }
        return instance;
    }

    // Users who installed longer ago than the configured number of days count as "old".
    private static String getUserAgeGroup() {
        long firstInstallTime = AppPackageUtils.getFirstInstallTime(AppApplication.getInstance().getApplicationContext());
        // For example, a setting of 7 days gives 7 * 86,400,000 = 604,800,000 ms.
        boolean isOld = System.currentTimeMillis() - firstInstallTime > AdSettings.getInstance().getDistanceDays() * 24 * 60 * 60 * 1000;
        return isOld ? "old" : "new";
    }

    /**
     * The age group is recomputed on every call, so the chosen ID can change once the install age
     * crosses the configured threshold.
     */
    public static String getAdUnitOverride(String defaultId, String placementId, String floorId) {
        String overrideId = AdSettings.getInstance().getAdId(floorId, placementId, getUserAgeGroup());
        if (overrideId != null && !TextUtils.isEmpty(overrideId)) {
            return overrideId;
        }
        return defaultId;
    }

    private void closeQuietly(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * On an IOException the bytes read so far are returned, possibly an empty string, which the
     * constructor's JSON parse then rejects. toString() decodes with the platform default charset.
     */
    private String readAssetConfig(Context appContext) {
        String path = "default_adid.json";
        AssetManager assets = appContext.getAssets();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        BufferedInputStream input = null;
        try {
            input = new BufferedInputStream(assets.open(path));
            byte[] data = new byte[4 * 1024];
            int length;
            while ((length = input.read(data)) > 0) {
                buffer.write(data, 0, length);
            }
        } catch (IOException ignored) {
        } finally {
            closeQuietly(input);
        }
        return buffer.toString();
    }

    public static String getAdUnitId(String placementId, String floorId) {
        AdConfig instance = getInstance(AppApplication.getInstance().getApplicationContext());
        String defaultId = instance.getValue(placementId, floorId);
        return getAdUnitOverride(defaultId, placementId, floorId);
    }

    /**
     * A missing placement object or floor key returns null instead of throwing.
     */
    public String getValue(String placement, String floor) {
        if (config == null) {
            return null;
        }
        try {
            JSONObject placementConfig = config.getJSONObject(placement);
            return placementConfig.getString(floor);
        } catch (Exception e) {
            return null;
        }
    }
}
