/*
 * Keeps the app's attribution channel, sub-channel, launch counters and server-time values in
 * static fields backed by PrefsStore, and posts install data to a server through a shared Volley
 * queue. Getters fill a field from PrefsStore while it is zero or empty, and setters skip
 * non-positive or empty input and then write both the preference and the field. init clears the
 * in-flight flags, builds the queue, starts the install-referrer lookup when online and registers
 * a receiver that reloads the channel fields on "update_ch_action". A fetched referrer is posted
 * once, postChannelIfNeeded posts it again at most once per day index, and postBaseDataIfNeeded
 * posts base data until a success is recorded for the current day index. SdkBootstrap.context must
 * be set before any of these calls.
 */
package android.arch.channel;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import android.arch.sdk.core.data.ChannelInfo;
import android.arch.sdk.core.data.PrefsStore;
import android.arch.sdk.core.net.SdkHosts;
import android.arch.sdk.core.request.BaseRequest;
import android.arch.sdk.core.request.ChannelRequest;
import android.arch.sdk.core.util.AppUtils;
import android.arch.sdk.core.util.CryptoUtils;
import android.arch.sdk.core.util.DateUtils;
import android.arch.sdk.core.util.MetaDataUtils;

public class ChannelHelper {

    /**
     * Created on first use by getRequestQueue and shared by the channel and base posts.
     */
    private static RequestQueue requestQueue;
    /**
     * Built with no Looper argument when the class loads, so it binds to the loading thread's
     * Looper and that thread must have one; channel post retries run on it.
     */
    private static final Handler handler = new Handler();
    private static UpdateReceiver updateReceiver;
    /**
     * Cached copies of persisted values. Zero or an empty string means the value has not been read
     * yet, so the getters go back to PrefsStore while a field holds one of those.
     */
    private static String channel = "";
    private static String subChannel = "";
    private static long firstLaunchTime = 0;
    private static long firstServerTime = 0;
    private static long lastServerTime = 0;
    private static int firstInstallVersion = 0;
    private static long launchNumber = 0;
    /**
     * Seconds between the device clock and the newest server time, as computed in
     * setLastServerTime.
     */
    private static long serverOffset = 0;
    private static String countryCode = "";
    /**
     * Null until a base post is started in this process, then true while it runs and false after
     * it ends, alongside the persisted "is_base_posting_data" flag.
     */
    private static Boolean basePostingFlag = null;
    private static InstallReferrerClient referrerClient = null;
    private static InstallReferrerStateListener referrerListener = null;

    /**
     * setChannel and setSubChannel broadcast "update_ch_action" when a value changes, and each
     * registered receiver then reloads both fields from PrefsStore.
     */
    private static class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("update_ch_action".equals(intent.getAction())) {
                reloadChannels();
            }
        }
    }

    /**
     * Each call registers a new UpdateReceiver and overwrites the field, so calling it twice
     * leaves two receivers that both reload on every broadcast.
     */
    protected static void init() {
        // A new process has no post in flight, so flags left by a killed one are cleared.
        PrefsStore.getInstance(SdkBootstrap.context).put("key_is_posting_channel", false);
        PrefsStore.getInstance(SdkBootstrap.context).put("is_base_posting_data", false);
        getRequestQueue();
        // Without a network at this point the referrer lookup is not started here.
        if (AppUtils.isNetworkAvailable(SdkBootstrap.context)) {
            checkReferrerStart();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_ch_action");
        updateReceiver = new UpdateReceiver();
        SdkBootstrap.context.registerReceiver(updateReceiver, intentFilter);
    }

    /**
     * Zero or negative values are ignored, so a lookup that yields 0 cannot overwrite a stored
     * version.
     */
    protected static void setFirstInstallVersion(int firstInstallVersion) {
        if (firstInstallVersion > 0) {
            PrefsStore.getInstance(SdkBootstrap.context).
                    put("key_first_install_version", firstInstallVersion);
            ChannelHelper.firstInstallVersion = firstInstallVersion;
        }
    }

    protected static void setFirstLaunchTime(long firstLaunchTime) {
        if (firstLaunchTime > 0) {
            PrefsStore.getInstance(SdkBootstrap.context).
                    put("key_firstLaunch_time", firstLaunchTime);
            ChannelHelper.firstLaunchTime = firstLaunchTime;
        }
    }

    /**
     * The first resume records the launch time and install version, and every resume adds one to
     * the launch count (for example, a stored 4 becomes 5) before UpdateManager gets the activity.
     */
    public static void onActivityResume(Activity activity) {
        if (getFirstLaunchTime() == 0) {
            setFirstLaunchTime(System.currentTimeMillis());
        }
        if (getFirstInstallVersion() == 0) {
            setFirstInstallVersion(MetaDataUtils.getInstallVersion(SdkBootstrap.context));
        }
        setLaunchNumber(getLaunchNumber() + 1);
        UpdateManager.getInstance().openTargetApp(activity);
    }

    public static void showUpdateDialog(Activity activity, int layoutId) {
        WeakReference<Activity> weakReference = new WeakReference<>(activity);
        UpdateManager.getInstance().showUpdateDialog(weakReference.get(), layoutId);
    }

    /**
     * Empty values and "empty" in any letter case are ignored. A valid value is always written to
     * PrefsStore, but the broadcast goes out only when it differs from the cached field.
     */
    protected static void setChannel(String channel) {
        if (!TextUtils.isEmpty(channel) && !"empty".equalsIgnoreCase(channel)) {
            PrefsStore.getInstance(SdkBootstrap.context).put("key_channel", channel);
            if (!channel.equals(ChannelHelper.channel)) {
                ChannelHelper.channel = channel;
                SdkBootstrap.context.sendBroadcast(new Intent("update_ch_action"));
            }
        }
    }



    private static void postChannel(String referrer, boolean isDaily) {
        postChannelData(referrer, isDaily, 0);
    }

    /**
     * The "msg" string is decrypted and must parse as JSON holding both "ch" and "sub_ch"; a
     * missing key throws JSONException to the caller.
     */
    private static ChannelInfo parseChannelResponse(JSONObject response) throws JSONException {
        JSONObject json = new JSONObject(CryptoUtils.decrypt(response.getString("msg")));
        String ch = json.getString("ch");
        String subCh = json.getString("sub_ch");
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.setChannel(ch);
        channelInfo.setSubChannel(subCh);
        return channelInfo;
    }

    /**
     * The first-launch fields are filled on the calling thread. The post runs on a new thread only
     * when "used_day_base" differs from today's index, and that index is stored only on a code-0
     * response, so a failed day is retried on the next call.
     */
    public static void postBaseDataIfNeeded() {
        if (getFirstLaunchTime() == 0) {
            setFirstLaunchTime(System.currentTimeMillis());
        }
        if (getFirstInstallVersion() == 0) {
            setFirstInstallVersion(MetaDataUtils.getInstallVersion(SdkBootstrap.context));
        }
        int usedDay = PrefsStore.getInstance(SdkBootstrap.context).
                getInt("used_day_base", 0);
        int curDay = DateUtils.getDayIndex();
        if (usedDay != curDay) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    postBaseData();
                }
            }).start();
        }

    }

    /**
     * Entry point for the referrer retry callbacks; init starts counting at 0.
     */
    static void startReferrerCheck(int attempt) {
        fetchReferrer(attempt);
    }

    /**
     * Writes any positive value; the response handlers check for 0 first, so the first server time
     * is set once.
     */
    protected static void setFirstServerTime(long firstServerTime) {
        if (firstServerTime > 0) {
            PrefsStore.getInstance(SdkBootstrap.context).
                    put("key_first_server_time", firstServerTime);
            ChannelHelper.firstServerTime = firstServerTime;
        }
    }

    protected static void setSubChannel(String subChannel) {
        if (!TextUtils.isEmpty(subChannel) && !"empty".equalsIgnoreCase(subChannel)) {
            PrefsStore.getInstance(SdkBootstrap.context).put("key_sub_channel", subChannel);
            if (!subChannel.equals(ChannelHelper.subChannel)) {
                ChannelHelper.subChannel = subChannel;
                SdkBootstrap.context.sendBroadcast(new Intent("update_ch_action"));
            }
        }
    }

    /**
     * The "key_is_posting_channel" flag is persisted, so only one request is in flight across the
     * process. Every response or error path resets it. A process killed mid-request leaves it true
     * until init resets it in the next process.
     */
    private static void postChannelData(final String referrer, final boolean isDaily, final int retryCount) {
		if (!PrefsStore.getInstance(SdkBootstrap.context).getBoolean("key_is_posting_channel", false)) {
			PrefsStore.getInstance(SdkBootstrap.context).put("key_is_posting_channel", true);
			// Each request carries the referrer and the isDaily flag through ChannelRequest.
			ChannelRequest req = new ChannelRequest(SdkBootstrap.context, referrer, isDaily, Request.Method.POST, SdkHosts.url("https://users.vendor.example/EncryptPost.aspx"), new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						try {
							JSONObject json = new JSONObject(s);
							// The server sends seconds, which are stored in milliseconds: a
							// timestamp of 100 is saved as 100000.
							long timestamp = json.getLong("timestamp");
							if (timestamp > 0) {
								if (ChannelHelper.getFirstServerTime() == 0) {
									ChannelHelper.setFirstServerTime(timestamp * 1000);
								}
								ChannelHelper.setLastServerTime(timestamp * 1000);
							}
							// Only code 0 carries an encrypted channel payload; any other code
							// still updates server times but leaves the channel alone.
							if (json.getInt("code") == 0) {
								ChannelInfo channelInfo = ChannelHelper.parseChannelResponse(json);
								String c = ChannelHelper.getChannel();
								String subCh = ChannelHelper.getSubChannel();
								String digest = CryptoUtils.digest(channelInfo.getChannel());
								// A response whose channel digest equals this fixed value is
								// ignored and leaves the stored channel as it is.
								if (!"b9cfa4908a3166afa335ac1c6b1b4fa7".equalsIgnoreCase(digest)) {
									// The update runs only when the returned channel or
									// sub-channel differs from the current one; setChannel and
									// setSubChannel may still reject empty or "empty" values.
									if (!((channelInfo.getChannel() != null && !channelInfo.getChannel().equals(c)) ||
									(channelInfo.getSubChannel() != null && !channelInfo.getSubChannel().equals(subCh)))) {
									} else {
										ChannelHelper.setChannel(channelInfo.getChannel());
										ChannelHelper.setSubChannel(channelInfo.getSubChannel());
										if (SdkBootstrap.listener != null) {
											SdkBootstrap.listener.onChannelChanged();
										}
										// The listener hears of the change before SdkBootstrap
										// refreshes.
										SdkBootstrap.refreshAfterChannelChange();
									}
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							// Runs after success, a parse error or an ignored response alike, so
							// the next post is never blocked by this one.
							PrefsStore.getInstance(SdkBootstrap.context).put("key_is_posting_channel", false);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Cleared before the retry is scheduled so the retried call passes the
						// flag check. retryCount runs 0, 1, 2, 3, which gives at most three
						// retries and four requests in all.
						PrefsStore.getInstance(SdkBootstrap.context).put("key_is_posting_channel", false);
						// Errors retry after 5 seconds while retryCount is below 3. Retries reuse the
						// same referrer and isDaily.
						if (retryCount < 3) {
							handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										postChannelData(referrer, isDaily, retryCount + 1);
									}
								}, 5 * 1000);
						}
					}
				});
			getRequestQueue().add(req);
		}
    }

    /**
     * Acts only when a base post has been started before ("base_post_success" exists) and has not
     * succeeded, and only when no base post is running in this process. The persisted flag is then
     * cleared, since a true value could only be left from an earlier process; the day check in
     * postBaseDataIfNeeded still applies.
     */
    public static void retryBasePostIfNeeded() {
        if (AppUtils.isNetworkAvailable(SdkBootstrap.context)) {
            if (PrefsStore.getInstance(SdkBootstrap.context).contains("base_post_success")) {
                if (!PrefsStore.getInstance(SdkBootstrap.context).getBoolean("base_post_success", false)) {
                    if (basePostingFlag == null || !basePostingFlag) {
                        PrefsStore.getInstance(SdkBootstrap.context).put("is_base_posting_data", false);
                        basePostingFlag = false;
                        postBaseDataIfNeeded();
                    }
                }

            }
        }
    }

    /**
     * Attempts 0, 1 and 2 try to connect; attempt 3 ends the connection and stops. Nothing is done
     * once a referrer has been stored.
     */
    private static void fetchReferrer(final int attempt) {
        if (attempt >= 3) {
            if (referrerClient != null) {
                referrerClient.endConnection();
            }
            return;
        }
        try {
            if (!PrefsStore.getInstance(SdkBootstrap.context).
                    contains("key_referrer_20190225")) {
                if (referrerClient == null) {
                    referrerClient = InstallReferrerClient.newBuilder(SdkBootstrap.context).build();
                }

                // A new listener per attempt, so the attempt + 1 inside counts up to the cap.
                referrerListener = new InstallReferrerStateListener() {
                    @Override
                    public void onInstallReferrerServiceDisconnected() {
                        // A dropped service connection retries 15 seconds later with the next
                        // attempt number.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startReferrerCheck(attempt + 1);
                            }
                        }, 15 * 1000);
                    }

                    @Override
                    public void onInstallReferrerSetupFinished(int responseCode) {
                        switch (responseCode) {
                            case InstallReferrerClient.InstallReferrerResponse.OK:
                                try {
                                    // The referrer is stored before it is posted, so later calls
                                    // skip the lookup and postChannelIfNeeded can reuse it even if
                                    // this post fails.
                                    String referrer = referrerClient.getInstallReferrer().getInstallReferrer();
                                    PrefsStore.getInstance(SdkBootstrap.context).
                                            put("key_referrer_20190225", referrer);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Waits one second on a background thread before the
                                            // first post.
                                            SystemClock.sleep(1 * 1000);
                                            postReferrer(referrer);
                                        }
                                    }).start();
                                } catch (Exception e) {
                                }
                                // The connection is ended after an OK result whether or not
                                // reading the referrer succeeded.
                                referrerClient.endConnection();
                                break;
                            // Any response code other than OK retries after 15 seconds, up to the
                            // attempt cap.
                            default:
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startReferrerCheck(attempt + 1);
                                    }
                                }, 15 * 1000);
                        }
                    }
                };
                referrerClient.startConnection(referrerListener);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Only a newer time is kept. The offset is in seconds: with a clock of 10,000,000 ms and a
     * server time of 9,940,000 ms it becomes (10,000,000 - 9,940,000) / 1000 = 60.
     */
    protected static void setLastServerTime(long lastServerTime) {
        if (lastServerTime > getLastServerTime()) {
            PrefsStore.getInstance(SdkBootstrap.context).
                    put("key_last_server_time", lastServerTime);
            ChannelHelper.lastServerTime = lastServerTime;
            setServerOffset((System.currentTimeMillis() - ChannelHelper.lastServerTime) / 1000);
        }
    }

    protected static void setCountryCode(String countryCode) {
        if (!TextUtils.isEmpty(countryCode)) {
            PrefsStore.getInstance(SdkBootstrap.context).
                    put("key_country_code", countryCode);
            ChannelHelper.countryCode = countryCode;
        }
    }

    /**
     * The daily post needs a stored referrer, a day index not yet used, and at least
     * AlarmManager.INTERVAL_DAY (86,400,000 ms) between the first and last server times. The day
     * is marked before posting, so after the request's own retries fail there is no second try
     * that day.
     */
    protected static void postChannelIfNeeded() {
        int usedDayChannel = PrefsStore.getInstance(SdkBootstrap.context).
                getInt("used_day_channel", 0);
        String referrer = PrefsStore.getInstance(SdkBootstrap.context).
                getString("key_referrer_20190225", "");
        long total = getLastServerTime() - getFirstServerTime();
        if (!TextUtils.isEmpty(referrer) && usedDayChannel != DateUtils.getDayIndex() &&
                total >= AlarmManager.INTERVAL_DAY) {
            PrefsStore.getInstance(SdkBootstrap.context).
                    put("used_day_channel", DateUtils.getDayIndex());
            postChannel(referrer, true);
        }

    }

    /**
     * Zero and negative counts are ignored.
     */
    protected static void setLaunchNumber(long launchNumber) {
        if (launchNumber > 0) {
            PrefsStore.getInstance(SdkBootstrap.context).
                    put("key_launch_number", launchNumber);
            ChannelHelper.launchNumber = launchNumber;
        }
    }

    /**
     * PriorityManager sends this value as "client_id" and as the "new" form field.
     */
    public static int getSdkVersion() {
        return 136;
    }

    /**
     * Written unconditionally, in seconds.
     */
    private static void setServerOffset(long serverOffset) {
        PrefsStore.getInstance(SdkBootstrap.context).
                put("key_offset", serverOffset);
        ChannelHelper.serverOffset = serverOffset;
    }

    private static void postReferrer(String referrer) {
        postChannel(referrer, false);
    }

    /**
     * An empty or "empty" field is reloaded each call, with "gp_new" as the stored default.
     */
    public static String getChannel() {
        if (TextUtils.isEmpty(channel) || "empty".equals(channel)) {
            channel = PrefsStore.getInstance(SdkBootstrap.context).
                    getString("key_channel", "gp_new");
        }
        return channel;
    }

    /**
     * Only an empty string triggers a reload; "empty" is the stored default and is returned as is,
     * which is why the setters refuse it.
     */
    public static String getSubChannel() {
        if (TextUtils.isEmpty(subChannel)) {
            subChannel = PrefsStore.getInstance(SdkBootstrap.context).
                    getString("key_sub_channel", "empty");
        }
        return subChannel;
    }

    /**
     * A stored value of 0 means unset, so this getter and the ones below re-read PrefsStore on
     * every call until a positive value is saved.
     */
    public static long getFirstLaunchTime() {
        if (firstLaunchTime == 0) {
            firstLaunchTime = PrefsStore.getInstance(SdkBootstrap.context).
                    getLong("key_firstLaunch_time", 0);
        }
        return firstLaunchTime;
    }

    public static long getFirstServerTime() {
        if (firstServerTime == 0) {
            firstServerTime = PrefsStore.getInstance(SdkBootstrap.context).
                    getLong("key_first_server_time", 0);
        }
        return firstServerTime;
    }

    public static long getLastServerTime() {
        if (lastServerTime == 0) {
            lastServerTime = PrefsStore.getInstance(SdkBootstrap.context).
                    getLong("key_last_server_time", 0);
        }
        return lastServerTime;
    }

    public static int getFirstInstallVersion() {
        if (firstInstallVersion == 0) {
            firstInstallVersion = PrefsStore.getInstance(SdkBootstrap.context).
                    getInt("key_first_install_version", 0);
        }
        return firstInstallVersion;
    }

    public static long getLaunchNumber() {
        if (launchNumber == 0) {
            launchNumber = PrefsStore.getInstance(SdkBootstrap.context).
                    getLong("key_launch_number", 0);
        }
        return launchNumber;
    }

    /**
     * Called by UpdateReceiver; it overwrites both cached fields with the stored values, unlike
     * the getters, which reload only when a field is empty.
     */
    static void reloadChannels() {
        loadChannels();
    }

    /**
     * Double-checked creation on RequestQueue.class; the application context is passed so the
     * queue holds no activity.
     */
    private static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            synchronized (RequestQueue.class) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(SdkBootstrap.context.getApplicationContext());
                }
            }
        }
        return requestQueue;
    }

    /**
     * synchronized so two threads started by postBaseDataIfNeeded cannot both pass the persisted
     * flag check. "base_post_success" is set to false before sending, so a process that dies
     * mid-request leaves a state that retryBasePostIfNeeded will retry.
     */
    private static synchronized void postBaseData() {
        final PrefsStore prefs = PrefsStore.getInstance(SdkBootstrap.context);
        boolean isPostingData = prefs.getBoolean("is_base_posting_data", false);
        if (!isPostingData) {
            prefs.put("is_base_posting_data", true);
            basePostingFlag = true;
            PrefsStore.getInstance(SdkBootstrap.context).put("base_post_success", false);
            BaseRequest req = new BaseRequest(SdkBootstrap.context, Request.Method.POST,
                    SdkHosts.url("https://users.vendor.example/EncryptPost.aspx"),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                long timestamp = object.getLong("timestamp");
                                if (timestamp > 0) {
                                    if (ChannelHelper.getFirstServerTime() == 0) {
                                        ChannelHelper.setFirstServerTime(timestamp * 1000);
                                    }
                                    ChannelHelper.setLastServerTime(timestamp * 1000);
                                }
                                int code = object.getInt("code");
                                // Only code 0 records today's index and success; other codes leave
                                // the day open for another post.
                                if (code == 0) {
                                    PrefsStore.getInstance(SdkBootstrap.context).
                                            put("used_day_base", DateUtils.getDayIndex());
                                    PrefsStore.getInstance(SdkBootstrap.context).
                                            put("base_post_success", true);
                                }
                                // Every path, including parse errors and network errors, clears
                                // both flags so a later call can post again.
                                prefs.put("is_base_posting_data", false);
                                basePostingFlag = false;
                            } catch (Exception rte) {
                                prefs.put("is_base_posting_data", false);
                                basePostingFlag = false;
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            prefs.put("is_base_posting_data", false);
                            basePostingFlag = false;
                        }
                    });
            getRequestQueue().add(req);
        }
    }

    /**
     * Starts the referrer lookup at attempt 0.
     */
    private static void checkReferrerStart() {
        fetchReferrer(0);
    }


    /**
     * Reads both values from PrefsStore, falling back to "gp_new" and "empty".
     */
    private static void loadChannels() {
        channel = PrefsStore.getInstance(SdkBootstrap.context).
                getString("key_channel", "gp_new");
        subChannel = PrefsStore.getInstance(SdkBootstrap.context).
                getString("key_sub_channel", "empty");
    }
}
