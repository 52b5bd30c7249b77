/*
 * Extends the common encrypted post by replacing action with "channel" and adding the install
 * referrer and a daily flag. Every other field comes from the parent's buildJson.
 */
package android.arch.sdk.core.request;

import android.arch.sdk.core.net.EncryptedRequest;
import android.content.Context;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the install referrer (action "channel"); daily marks the once-a-day re-post.
 */
public class ChannelRequest extends EncryptedRequest
{
    private final String referrer;
    private final boolean daily;

    public ChannelRequest(Context context, String referrer, boolean daily, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        super(context, method, url, listener, errorListener);
        this.referrer = referrer;
        this.daily = daily;
    }

    @Override
    protected JSONObject buildJson() throws JSONException
    {
        JSONObject json = super.buildJson();
        json.put("action", "channel");
        // A null referrer is sent as an empty string so the key is always present. JSONObject.put
        // with null would remove the key instead.
        json.put("referrer", referrer == null ? "" : referrer);
        json.put("daily", daily);
        return json;
    }
}
