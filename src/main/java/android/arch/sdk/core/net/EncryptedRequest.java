/*
 * Builds a Volley string POST whose body holds the common device and install fields as JSON. The
 * JSON is encrypted with CryptoUtils, URL-encoded and sent as form field data, next to the SDK
 * version in field new. Volley calls getBody when it sends, and getBody calls buildJson. A
 * subclass therefore overrides buildJson, calls super first and then overwrites action or adds its
 * keys.
 */
package android.arch.sdk.core.net;

import android.arch.channel.ChannelHelper;
import android.arch.sdk.core.util.CryptoUtils;
import android.arch.sdk.core.util.MetaDataUtils;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * POST of the SDK's common fields as form data {@code data=<url-encoded encrypt(json)>&new=<sdk
 * version>}; answers the response text. This class posts action "config"; subclasses add their own
 * action and fields in buildJson.
 */
public class EncryptedRequest extends StringRequest
{
    protected final Context context;

    public EncryptedRequest(Context context, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        super(method, url, listener, errorListener);
        // Keeps the application context, so a queued request does not hold the Activity that
        // created it.
        this.context = context.getApplicationContext();
        // Turns off Volley's response cache, so every post goes to the network.
        setShouldCache(false);
    }

    protected JSONObject buildJson() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("action", "config");
        json.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        json.put("pkg_name", context.getPackageName());
        json.put("client_id", ChannelHelper.getSdkVersion());
        json.put("api_level", Build.VERSION.SDK_INT);
        json.put("ver", MetaDataUtils.getInstallVersion(context));
        json.put("first_time", ChannelHelper.getFirstServerTime());
        json.put("first_launch", ChannelHelper.getFirstLaunchTime());
        json.put("ch", ChannelHelper.getChannel());
        json.put("sub_ch", ChannelHelper.getSubChannel());
        return json;
    }

    @Override
    public String getBodyContentType()
    {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public byte[] getBody()
    {
        try
        {
            // encrypt returns Base64, which can contain '+', '/' and '=', so it is URL-encoded
            // before it joins the form. The version is appended unencoded.
            String body = "data=" + URLEncoder.encode(CryptoUtils.encrypt(buildJson().toString()), "UTF-8")
                    + "&new=" + ChannelHelper.getSdkVersion();
            return body.getBytes("UTF-8");
        }
        catch (JSONException | UnsupportedEncodingException e)
        {
            // On a JSON or encoding failure the body is null, and the POST goes out without one.
            return null;
        }
    }
}
