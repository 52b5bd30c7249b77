package android.arch.sdk.core.request;

import android.arch.channel.ChannelHelper;
import android.arch.sdk.core.net.EncryptedRequest;
import android.content.Context;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The daily base post (action "base"): the common fields plus the launch count and the first
 * installed version.
 */
public class BaseRequest extends EncryptedRequest
{
    public BaseRequest(Context context, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        super(context, method, url, listener, errorListener);
    }

    @Override
    protected JSONObject buildJson() throws JSONException
    {
        JSONObject json = super.buildJson();
        json.put("action", "base");
        json.put("launch_number", ChannelHelper.getLaunchNumber());
        json.put("first_install_version", ChannelHelper.getFirstInstallVersion());
        return json;
    }
}
