/*
 * Robolectric tests that start the SDK against a local SdkServer and check what reaches the app.
 * They cover remote config values, ad unit priorities, event upload and removal, channel data from
 * the install referrer, the update dialog, the limit on referrer retries and the refusal of a
 * foreign package. Each test points SdkHosts.baseUrl at the server through startSdk, then uses
 * await to run the main looper until the answer has been handled. setUp saves the base URL and
 * tearDown restores it, clears the SDK's static state and stops the server, so no test sees
 * another test's singletons.
 */
package android.arch.channel;

import static android.arch.channel.SdkTestSupport.await;
import static android.arch.channel.SdkTestSupport.startSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.arch.dialog.MessageDialog;
import android.arch.sdk.core.data.EventDbHelper;
import android.arch.sdk.core.data.PrefsStore;
import android.arch.sdk.core.net.SdkHosts;
import android.arch.sdk.server.SdkServer;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.selravel.main.activity.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kjv.offline.holy.bible.king.james.R;

@RunWith(RobolectricTestRunner.class)
public class SdkTest
{
    /**
     * Filled by the listener; tests compare it to prove which callbacks ran and with which
     * argument.
     */
    private final List<String> calls = new ArrayList<>();
    private final SdkBootstrap.InitListener listener = new SdkBootstrap.InitListener()
    {
        // onInit is not recorded, so calls holds only config and channel notices.
        @Override
        public void onInit()
        {
        }

        @Override
        public void onConfigChanged(boolean changed)
        {
            calls.add("config " + changed);
        }

        @Override
        public void onChannelChanged()
        {
            calls.add("channel");
        }
    };

    private Application app;
    private SdkServer server;
    private String hostsBefore;

    @Before
    public void setUp() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        server = SdkServer.start();
        hostsBefore = SdkHosts.baseUrl;
    }

    @After
    public void tearDown() throws Exception
    {
        SdkHosts.baseUrl = hostsBefore;
        SdkTestSupport.reset();
        server.stop();
    }

    @Test
    public void configServedByServerReachesGetters() throws Exception
    {
        // Three keys of different types, read back through the matching typed getters.
        server.setConfig("{\"rate_hours\":6,\"show_donate\":true,\"notice\":\"hello\"}");
        startSdk(app, server.baseUrl(), listener);

        await(() -> RemoteConfig.getInstance().getInt("rate_hours", 0) == 6);
        assertTrue(RemoteConfig.getInstance().getBoolean("show_donate", false));
        assertEquals("hello", RemoteConfig.getInstance().getString("notice", ""));
        // Exactly one onConfigChanged call was made during this start, and it passed true.
        assertEquals("[config true]", calls.toString());
        // The server keeps each request body; the first config request must name the app's own
        // package.
        assertEquals(app.getPackageName(), server.received("config").get(0).getString("pkg_name"));
    }

    @Test
    public void adPrioritiesServedByServerReachPriorityList() throws Exception
    {
        server.setPriorities("{\"SPLASH_EX\":[\"unitA\",\"unitB\"],\"DEFAULT\":[\"unitC\"]}");
        startSdk(app, server.baseUrl(), listener);

        // The wait checks for non-null because an unserved placement also gives null.
        await(() -> PriorityManager.getInstance().getPriorityList("SPLASH_EX", false) != null);
        assertEquals("[unitA, unitB]", PriorityManager.getInstance().getPriorityList("SPLASH_EX", false).toString());
        // A placement missing from the answer gives null, even though a DEFAULT list was served.
        assertEquals(null, PriorityManager.getInstance().getPriorityList("BANNER", false));
        assertEquals("native_ads_priority", server.received("native_ads_priority").get(0).getString("action"));
    }

    @Test
    public void storedEventIsUploadedThenRemoved() throws Exception
    {
        startSdk(app, server.baseUrl(), listener);
        // The row is written straight into the event table with type '0', and the test then
        // watches that column change.
        SQLiteDatabase db = new EventDbHelper(app).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("name", "open_bible");
        row.put("param", "{\"book\":\"John\"}");
        row.put("type", "0");
        db.insert("event_data", null, row);

        // The start-up flush runs 5 s after init; the sent row is then marked '1'.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Both conditions must hold together: the server has received the event, and the row is
        // still present, now with type '1'.
        await(() -> server.events().size() == 1
                && "1".equals(DatabaseUtils.stringForQuery(db, "SELECT type FROM event_data", null)));
        assertEquals("open_bible", server.events().get(0).getString("name"));

        // The next unlock's flush deletes it.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Idling another 5 s lets the flush after the unlock broadcast run. The row is then gone
        // while the server count stays at 1, so the marked row was deleted without being sent
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "event_data"));
        assertEquals(1, server.events().size());
    }

    @Test
    public void channelPostFromInstallReferrerUpdatesChannelPrefs() throws Exception
    {
        // Without this, the referrer lookup fails, as in
        // referrerLookupStopsAfterThreeFailedAttempts.
        installPlayStoreReferrer("utm_source=church_ads&utm_medium=banner");
        PrefsStore prefs = PrefsStore.getInstance(app);
        // Left set by a process killed mid-post: the next start clears it.
        prefs.put("key_is_posting_channel", true);
        startSdk(app, server.baseUrl(), listener);

        // utm_source becomes the channel and utm_medium the sub-channel, and the raw referrer
        // string is stored as well.
        await(() -> "church_ads".equals(prefs.getString("key_channel", "")));
        assertEquals("banner", prefs.getString("key_sub_channel", ""));
        assertEquals("utm_source=church_ads&utm_medium=banner", prefs.getString("key_referrer_20190225", ""));
        // The first channel request carries daily false.
        assertEquals(false, server.received("channel").get(0).getBoolean("daily"));
        assertTrue(calls.contains("channel"));
        // ChannelHelper's in-memory channel agrees with the stored pref.
        assertEquals("church_ads", ChannelHelper.getChannel());
    }

    @Test
    public void updateDialogShowsServersTitle() throws Exception
    {
        server.setConfig("{}");
        // The test waits until this answer is stored under key_backup_info, then opens
        // MainActivity, which must show the server's texts.
        server.setBackupInfo(new JSONObject().put("force", false).put("interval", 3600).put("to", "com.example.none")
                .put("title", "A new edition").put("desc", "Get it now").put("btn_1", "Get").put("btn_2", "Later")
                .put("url", "https://example.com/kjv").toString());
        startSdk(app, server.baseUrl(), listener);
        await(() -> !PrefsStore.getInstance(app).getString("key_backup_info", "").isEmpty());

        // setup() runs create, start and resume; after that, the latest dialog must be the showing
        // MessageDialog.
        Robolectric.buildActivity(MainActivity.class).setup();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MessageDialog);
        assertTrue(dialog.isShowing());
        assertEquals("A new edition", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Get", ((TextView) dialog.findViewById(R.id.btn_1)).getText().toString());
    }

    @Test
    public void referrerLookupStopsAfterThreeFailedAttempts() throws Exception
    {
        // No Play Store here: each attempt fails and retries 15 s later, three attempts at most.
        startSdk(app, server.baseUrl(), listener);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // After 61 s, well past three attempts 15 s apart, Duration.ZERO means no task is left on
        // the main looper, so the retries have stopped rather than rescheduling again.
        looper.idleFor(Duration.ofSeconds(61));
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
    }

    @Test
    public void otherPackageNameIsRefused()
    {
        // This wrapper reports a different package name and returns itself as the application
        // context, so code reading the package through getApplicationContext sees
        // com.example.other.
        Context other = new ContextWrapper(app)
        {
            @Override
            public String getPackageName()
            {
                return "com.example.other";
            }

            @Override
            public Context getApplicationContext()
            {
                return this;
            }
        };
        Application foreign = new Application()
        {
            @Override
            public Context getApplicationContext()
            {
                return other;
            }
        };
        // init must reject this application by throwing IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> SdkBootstrap.init(foreign, listener));
    }

    /** A Play Store that answers the install referrer service with this referrer. */
    private void installPlayStoreReferrer(String referrer)
    {
        // Registers a package under the store's name so that the store counts as installed.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        shadowOf(app.getPackageManager()).installPackage(store);

        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = service.getPackageName();
        info.serviceInfo.name = service.getClassName();
        // Resolving the bind intent with its explicit component must find this service entry.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service), info);
        // Binding that component yields a stub whose override answers every request with a Bundle
        // holding the referrer under install_referrer.
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub()
        {
            @Override
            public Bundle c(Bundle request)
            {
                Bundle answer = new Bundle();
                answer.putString("install_referrer", referrer);
                return answer;
            }
        });
    }
}
