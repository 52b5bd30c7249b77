package android.arch.sdk.server;

import android.arch.sdk.core.util.CryptoUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the SDK's servers (the real ones can't be had), on 127.0.0.1. Point the SDK at it
 * with SdkHosts.baseUrl = server.baseUrl() (or -Dsdk.server.base=...): each post then arrives as
 * /HOST/PATH. It decrypts the posts with the protocol's own CryptoUtils, keeps what it receives and
 * answers like the real hosts:
 * users.vendor.example (channel: ch/sub_ch from the referrer's utm_source/utm_medium; base),
 * paramsystem.sdkservice.example (the config, country and update info it is given),
 * ads.vendor.example (the ad priorities it is given), eventsystem.sdkservice.example (events).
 */
public class SdkServer
{
    private final HttpServer server;
    private final List<JSONObject> posts = new CopyOnWriteArrayList<>();
    private final List<JSONObject> events = new CopyOnWriteArrayList<>();

    private volatile String config;
    private volatile String backupInfo;
    private volatile String countryCode = "US";
    private volatile String priorities;

    private SdkServer() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public static SdkServer start() throws IOException
    {
        SdkServer s = new SdkServer();
        s.server.start();
        return s;
    }

    public void stop()
    {
        server.stop(0);
    }

    public String baseUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The config JSON served by paramsystem; none given answers code 1 (no data). */
    public void setConfig(String configJson)
    {
        this.config = configJson;
    }

    /** The update info JSON sent as status.backup_info with the config. */
    public void setBackupInfo(String backupInfoJson)
    {
        this.backupInfo = backupInfoJson;
    }

    public void setCountryCode(String countryCode)
    {
        this.countryCode = countryCode;
    }

    /** The placement → ad unit lists JSON served by the ads host; none given answers code 1. */
    public void setPriorities(String prioritiesJson)
    {
        this.priorities = prioritiesJson;
    }

    /** The decrypted posts received so far with this action ("channel", "base", "config", "native_ads_priority"). */
    public List<JSONObject> received(String action)
    {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject post : posts)
        {
            if (action.equals(post.optString("action")))
            {
                out.add(post);
            }
        }
        return out;
    }

    /** The events uploaded so far. */
    public List<JSONObject> events()
    {
        return new ArrayList<>(events);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String answer;
        int status = 200;
        try
        {
            String path = exchange.getRequestURI().getPath();
            String body = readAll(exchange.getRequestBody());
            long now = System.currentTimeMillis() / 1000;
            if (path.endsWith("/XPost.aspx"))
            {
                JSONArray array = new JSONArray(body);
                for (int i = 0; i < array.length(); i++)
                {
                    events.add(array.getJSONObject(i));
                }
                answer = new JSONObject().put("status", new JSONObject().put("code", 0).put("timestamp", now)).toString();
            }
            else
            {
                JSONObject post = new JSONObject(CryptoUtils.decrypt(formValue(body, "data")));
                posts.add(post);
                answer = answerPost(path, post, now);
            }
        }
        catch (Exception e)
        {
            status = 400;
            answer = "{\"code\":-1,\"msg\":\"bad request\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    private String answerPost(String path, JSONObject post, long now) throws Exception
    {
        if (path.startsWith("/users."))
        {
            JSONObject answer = new JSONObject().put("code", 0).put("timestamp", now);
            if ("channel".equals(post.optString("action")))
            {
                String referrer = post.optString("referrer", "");
                JSONObject channel = new JSONObject()
                        .put("ch", referrerParam(referrer, "utm_source", "gp_new"))
                        .put("sub_ch", referrerParam(referrer, "utm_medium", "empty"));
                answer.put("msg", CryptoUtils.encrypt(channel.toString()));
            }
            return answer.toString();
        }
        if (path.startsWith("/paramsystem."))
        {
            JSONObject status = new JSONObject().put("timestamp", now).put("country_code", countryCode);
            if (backupInfo != null)
            {
                status.put("backup_info", backupInfo);
            }
            JSONObject answer = new JSONObject().put("status", status);
            if (config != null)
            {
                status.put("code", 0).put("encrypt", 1);
                answer.put("data", CryptoUtils.encrypt(config));
            }
            else
            {
                status.put("code", 1);
            }
            return answer.toString();
        }
        if (path.startsWith("/ads."))
        {
            JSONObject answer = new JSONObject().put("timestamp", now);
            if (priorities != null)
            {
                answer.put("code", 0).put("data", CryptoUtils.encrypt(priorities));
            }
            else
            {
                answer.put("code", 1);
            }
            return answer.toString();
        }
        return new JSONObject().put("code", 1).put("timestamp", now).toString();
    }

    private static String referrerParam(String referrer, String name, String def) throws Exception
    {
        for (String pair : referrer.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name) && eq < pair.length() - 1)
            {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return def;
    }

    private static String formValue(String form, String name) throws Exception
    {
        for (String pair : form.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name))
            {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        throw new IllegalArgumentException("no " + name);
    }

    private static String readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1)
        {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
