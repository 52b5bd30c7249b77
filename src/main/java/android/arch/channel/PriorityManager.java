/*
 * Holds per-placement priority lists (a placement key mapped to an ordered list of strings)
 * fetched from a server, in a ConcurrentHashMap restored from SpUtils when the singleton is built.
 * getPriorityList first calls refresh, which fetches on a background thread only when the saved
 * data is missing or older than 4 hours, and then answers from the current map, so a caller may
 * get the old list while a fetch runs. isFetching keeps one fetch running at a time; a forced
 * request that arrives during a fetch sets pendingRefresh, which the finishing fetch turns into
 * one forced fetch 5 seconds later. Each response also updates ChannelHelper's last server time.
 */
package android.arch.channel;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import android.arch.sdk.core.data.SpUtils;
import android.arch.sdk.core.net.SdkHosts;
import android.arch.sdk.core.util.CryptoUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class PriorityManager {
    /**
     * Created when the class loads, so it binds to that thread's Looper; it runs the delayed
     * forced fetch.
     */
    private static final Handler mainHandler = new Handler();
    /**
     * Replaced as a whole by parsePriorities and never changed in place.
     */
    private Map<String, List<String>> priorities;
    private AtomicBoolean isFetching = new AtomicBoolean(false);
    /**
     * Set by a forced fetch that found another fetch running.
     */
    private AtomicBoolean pendingRefresh = new AtomicBoolean(false);
    private Context context;
    private String androidId = "";
    private String packageName = "";
    private int versionCode;
    private static PriorityManager instance;
    /**
     * The "Priority_Data_Time" value last read in fetchPriorities.
     */
    private long fetchTime;

    /**
     * Takes its context from SdkBootstrap. A failed package lookup leaves versionCode at 0, which
     * is then sent as "ver".
     */
    private PriorityManager() {
        context = SdkBootstrap.context;
        try {
            context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            SpUtils.init(context);
        } catch (Exception ignored) {}
        packageName = context.getPackageName();
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        priorities = new ConcurrentHashMap<>();
        // Restores the last saved data so lists are available before any fetch completes.
        String data = SpUtils.getString("Priority_Data", "");
        if (!TextUtils.isEmpty(data)) {
            parsePriorities(data);
        }
    }

    /**
     * Lazily built singleton with double-checked locking on the class.
     */
    public static PriorityManager getInstance() {
        if (instance == null) {
            synchronized (PriorityManager.class) {
                if (instance == null) {
                    instance = new PriorityManager();
                }
            }
        }
        return instance;
    }

    /**
     * A successful parse replaces the whole map at once, so readers never see it half built. Empty
     * entries are dropped, and a key whose value is not an array aborts the parse. Invalid JSON or
     * an aborted parse leaves the old map untouched.
     */
    private void parsePriorities(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            Iterator<String> iterator = jsonObject.keys();
            String key;
            Map<String, List<String>> parsed = new ConcurrentHashMap<>();
            while (iterator.hasNext()) {
                key = iterator.next();
                // getJSONArray throws for a value that is not an array, which ends the whole
                // parse.
                JSONArray array = jsonObject.getJSONArray(key);
                List<String> list = new CopyOnWriteArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    String item = array.getString(i);
                    if (!TextUtils.isEmpty(item)) {
                        list.add(item);
                    }
                }
                parsed.put(key, list);
            }
            priorities = parsed;
        } catch (Exception ignored) {}
    }

    /**
     * Runs on the fetch thread as it finishes. The flag is cleared before scheduling, so several
     * forced calls during one fetch produce a single follow-up.
     */
    private void retryPendingRefresh() {
        if (pendingRefresh.get()) {
            pendingRefresh.set(false);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchPriorities(true);
                }
            }, 5000);
        }
    }

    /**
     * Falls back to the "DEFAULT" entry only when useDefault is set and the placement is absent;
     * the result can still be null.
     */
    public List<String> getPriorityList(String placement, boolean useDefault) {
        refresh();
        List<String> list = priorities.get(placement);
        if (list == null && useDefault) {
            list = priorities.get("DEFAULT");
        }
        return list;
    }

    /**
     * With force false, nothing is fetched while cached data exists and is under 4 hours
     * old. For example, 4*60*60*1000 = 14,400,000 ms. A forced refresh skips the age check but
     * still yields to a running fetch.
     */
    protected void fetchPriorities(boolean force) {
        if (context == null) return;
        long curTime = new Date().getTime();
        try {
            fetchTime = SpUtils.getLong("Priority_Data_Time", 0);
            // The cache counts as fresh only with a positive saved time and non-empty saved data.
            if (!force && curTime - fetchTime < 4 * 60 * 60 * 1000 &&
                    fetchTime > 0 && !TextUtils.isEmpty(SpUtils.getString("Priority_Data", ""))) {
                return;
            }
        } catch (Exception ignored) {}
        // A non-forced call made during a running fetch is dropped.
        if (isFetching.get()) {
            if (force) {
                pendingRefresh.set(true);
            }
            return;
        }
        isFetching.set(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(SdkHosts.url("https://ads.vendor.example/EncryptPost.aspx"));
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setUseCaches(false);
                    connection.setReadTimeout(5000);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    connection.connect();
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("action", "native_ads_priority");
                    jsonObj.put("android_id", androidId);
                    jsonObj.put("pkg_name", packageName);
                    jsonObj.put("client_id", ChannelHelper.getSdkVersion());
                    jsonObj.put("api_level", Build.VERSION.SDK_INT);
                    jsonObj.put("ver", versionCode);
                    jsonObj.put("first_time", ChannelHelper.getFirstServerTime());
                    jsonObj.put("first_launch", ChannelHelper.getFirstLaunchTime());
                    jsonObj.put("ch", ChannelHelper.getChannel());
                    jsonObj.put("sub_ch", ChannelHelper.getSubChannel());
                    // The form body carries the URL-encoded encrypted JSON as "data" and the SDK
                    // version as "new".
                    String body = "data=" + URLEncoder.encode(CryptoUtils.encrypt(jsonObj.toString()), "UTF-8")
                            + "&new=" + ChannelHelper.getSdkVersion();
                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(body.getBytes());
                    outputStream.flush();
                    outputStream.close();
                    // A non-200 status changes neither the data nor its time, so the next refresh
                    // tries again.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = connection.getInputStream();
                        byte[] buf = new byte[1024];
                        // Reads the whole body in 1024-byte chunks until the stream ends.
                        int length = inputStream.read(buf, 0, buf.length);
                        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                        while (length != -1) {
                            arrayOutputStream.write(buf, 0, length);
                            length = inputStream.read(buf, 0, buf.length);
                        }
                        String response = new String(arrayOutputStream.toByteArray(), "UTF-8");
                        arrayOutputStream.close();
                        JSONObject object = new JSONObject(response);
                        // Seconds from the server, stored in milliseconds by ChannelHelper.
                        long timestamp = object.optLong("timestamp", 0);
                        if (timestamp > 0) {
                            ChannelHelper.setLastServerTime(timestamp * 1000);
                        }
                        if (object.optInt("code", -1) == 0) {
                            String priorityData = object.optString("data", "");
                            try {
                                // If decryption fails, the raw "data" string is used as is.
                                priorityData = CryptoUtils.decrypt(priorityData);
                            } catch (Exception ignored) {}
                            if (context != null) {
                                // Parsing and saving happen only when the data changed, but the
                                // time is saved on every code-0 response, so the 4-hour window
                                // restarts.
                                if (!SpUtils.getString("Priority_Data", "").equals(priorityData)) {
                                    parsePriorities(priorityData);
                                    SpUtils.put("Priority_Data", priorityData);
                                }
                                SpUtils.put("Priority_Data_Time", new Date().getTime());
                                SpUtils.put("has_adjust_special_placement", true);
                            }
                        }
                    }
                } catch (Exception ignored) {
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // Runs on every path so a failed fetch never blocks later ones, then starts
                    // any pending forced fetch.
                    isFetching.set(false);
                    retryPendingRefresh();
                }
            }
        }).start();
    }

    /**
     * A non-forced fetch, limited by the 4-hour age check.
     */
    protected void refresh() {
        fetchPriorities(false);
    }
}
