/*
 * Holds a JSON configuration fetched from the parameter service and cached in PrefsStore, with
 * typed getters that fall back to defaults. The singleton loads the cached string and fetches when
 * nothing is cached. It also refreshes on each screen unlock, where it triggers an event send and
 * a channel post too. refreshIfDue limits fetches to one per four hours unless forced. Two atomic
 * flags keep it to one fetch at a time, and a forced request that arrives mid-fetch is replayed 5
 * s after the fetch ends. A response also updates the server time, country code and update info
 * used by other classes.
 */
package android.arch.channel;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import android.arch.sdk.core.data.PrefsStore;
import android.arch.sdk.core.net.EncryptedRequest;
import android.arch.sdk.core.net.SdkHosts;
import android.arch.sdk.core.util.CryptoUtils;

public class RemoteConfig
{
    private static RemoteConfig instance;
    /**
     * Created when the class loads, so it posts to the looper of the thread that first uses
     * RemoteConfig.
     */
    private static final Handler handler = new Handler();

    private RequestQueue requestQueue;
    private JSONObject config;
    private String rawConfig;
    /**
     * Four hours, 14,400,000 ms, between unforced refreshes.
     */
    private long intervalMs = AlarmManager.INTERVAL_HOUR * 4;
    private Context context;
    /**
     * fetching is true while a request is outstanding; refreshPending records a forced refresh
     * that arrived during that request.
     */
    private AtomicBoolean fetching = new AtomicBoolean(false);
    private AtomicBoolean refreshPending = new AtomicBoolean(false);

    /**
     * Reads SdkBootstrap.context, so it must be built after init has set it.
     */
    private RemoteConfig()
    {
        this.context = SdkBootstrap.context;
        registerScreenReceiver();
        loadInitialConfig();
    }

    public static RemoteConfig getInstance()
    {
        if (instance == null)
        {
            synchronized (RemoteConfig.class)
            {
                if (instance == null)
                {
                    instance = new RemoteConfig();
                }
            }
        }

        return instance;
    }

    private void saveConfig(String config) throws JSONException
    {
        // Parsing comes first, so invalid JSON throws before the raw string or the stored copy
        // change.
        this.config = new JSONObject(config);
        this.rawConfig = config;
        PrefsStore.getInstance(context).put("key_server_config_string", config);
    }

    /**
     * The receiver is not kept in a field, so it stays registered for the life of the context.
     */
    private void registerScreenReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);

        BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent.getAction().equals(Intent.ACTION_USER_PRESENT))
                {
                    // Unlock refreshes are unforced, so they obey the four-hour limit and the
                    // minute-based skip.
                    refresh();

                    EventBatcher.getInstance(context).scheduleFlush(context);

                    ChannelHelper.postChannelIfNeeded();
                }
            }
        };

        context.registerReceiver(broadcastReceiver, intentFilter);
    }

    private void loadInitialConfig()
    {
        // getConfigString also loads config from the cached string, so a cached config is usable
        // without any network call.
        if (TextUtils.isEmpty(getConfigString()))
        {
            refresh();
        }
    }

    private void fetchConfig()
    {
        if (requestQueue == null)
        {
            requestQueue = Volley.newRequestQueue(this.context.getApplicationContext());
        }

        this.fetching.set(true);

        final EncryptedRequest request = new EncryptedRequest(this.context, Request.Method.POST, SdkHosts.url("https://paramsystem.sdkservice.example/EncryptPost.aspx"), new Response.Listener<String>()
        {
            @Override
            public void onResponse(String s)
            {
                try
                {
                    JSONObject resultJson = new JSONObject(s);
                    JSONObject status = resultJson.getJSONObject("status");
                    // A missing timestamp or country_code throws, and the catch then skips every
                    // later step, including saving the data.
                    long timestamp = status.getLong("timestamp");
                    if (timestamp > 0)
                    {
                        ChannelHelper.setLastServerTime(timestamp * 1000);
                    }

                    String countryCode = status.getString("country_code");
                    if (!TextUtils.isEmpty(countryCode))
                    {
                        ChannelHelper.setCountryCode(countryCode);
                    }

                    if (status.has("backup_info"))
                    {
                        String updateInfo = status.getString("backup_info");
                        if (!TextUtils.isEmpty(updateInfo))
                        {
                            UpdateManager.getInstance().saveUpdateInfo(updateInfo);
                        }
                    }

                    if (status.getInt("code") == 0)
                    {
                        String data = resultJson.getString("data");
                        // Data is decrypted only when encrypt is present and equals 1; otherwise
                        // it is used as received.
                        if (status.has("encrypt") && status.getInt("encrypt") == 1)
                        {
                            data = CryptoUtils.decrypt(data);
                        }

                        // The comparison happens before saving, because getConfigString rereads
                        // the stored string; the listener learns whether the content changed.
                        boolean changed = !data.equals(getConfigString());

                        saveConfig(data);

                        if (SdkBootstrap.listener != null)
                        {
                            SdkBootstrap.listener.onConfigChanged(changed);
                        }

                        // Only a successful save records the fetch time, so failed fetches do not
                        // delay the next unforced refresh.
                        PrefsStore.getInstance(context).put("key_server_config_last_time", System.currentTimeMillis());
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // Runs after success, parse failures and exceptions alike, so the flag does
                    // not stay set after any response.
                    fetching.set(false);
                    runPendingRefresh();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                fetching.set(false);
                runPendingRefresh();
            }
        });

        fetching.set(true);
        requestQueue.add(request);
    }

    private void runPendingRefresh()
    {
        // At most one replay is queued per finished fetch. It is forced, so the time checks cannot
        // suppress it.
        if (refreshPending.get())
        {
            refreshPending.set(false);
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    refreshIfDue(true);
                }
            }, 5 * 1000);
        }
    }

    public int getInt(String key, int defValue)
    {
        try
        {
            // Any failure returns defValue, including a missing key, a wrong type or no config
            // loaded yet; the other getters behave the same way.
            return this.config.getInt(key);
        }
        catch (Throwable e)
        {
            return defValue;
        }
    }

    public long getLong(String key, long defValue)
    {
        try
        {
            return this.config.getLong(key);
        }
        catch (Throwable e)
        {
            return defValue;
        }
    }

    public String getString(String key, String defValue)
    {
        try
        {
            return this.config.getString(key);
        }
        catch (Throwable e)
        {
            return defValue;
        }
    }

    protected void refreshIfDue(boolean force)
    {
        if (!force)
        {
            long lastUpdate = PrefsStore.getInstance(context).getLong("key_server_config_last_time", 0);
            // Math.abs treats a clock moved backwards like a recent update. For example, a last
            // update 3 hours ago gives 10,800,000 ms, which is under 14,400,000, so nothing is
            // fetched.
            if (Math.abs(System.currentTimeMillis() - lastUpdate) < intervalMs)
            {
                return;
            }

            // With a cached config, skip about half of the refreshes at minute 0 or 30
            if (!TextUtils.isEmpty(getConfigString()))
            {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                if (calendar.get(Calendar.MINUTE) == 0 || calendar.get(Calendar.MINUTE) == 30)
                {
                    if ((Math.random() > 0.5))
                    {
                        return;
                    }
                }
            }
        }

        if (fetching.get())
        {
            // While a fetch runs, an unforced request is dropped and a forced one is remembered
            // for runPendingRefresh.
            if (force)
            {
                refreshPending.set(true);
            }
            return;
        }

        fetchConfig();
    }

    public boolean getBoolean(String key, boolean defValue)
    {
        try
        {
            return this.config.getBoolean(key);
        }
        catch (Throwable e)
        {
            return defValue;
        }
    }

    protected void refresh()
    {
        refreshIfDue(false);
    }

    public String getConfigString()
    {
        // Rereads the stored string on every call; if it does not parse, the previous config
        // object stays in place.
        this.rawConfig = PrefsStore.getInstance(context).getString("key_server_config_string", "");

        try
        {
            this.config = new JSONObject(this.rawConfig);
        }
        catch (Exception ignored)
        {
        }

        return this.rawConfig;
    }
}
