/*
 * Sends a caller-built JSON text as a UTF-8 Volley POST body with the JSON content type and no
 * response caching, and passes the reply text to the listener.
 */
package android.arch.sdk.core.net;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

/**
 * POST of a JSON text as the body; answers the response text.
 */
public class JsonRequest extends StringRequest
{
    private final Context context;
    private final String body;

    public JsonRequest(Context context, String body, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        super(method, url, listener, errorListener);
        this.context = context.getApplicationContext();
        this.body = body;
        setShouldCache(false);
    }

    @Override
    public String getBodyContentType()
    {
        return "application/json; charset=UTF-8";
    }

    @Override
    public byte[] getBody()
    {
        try
        {
            // A null body gives a null array, so Volley sends no body. UTF-8 is always supported
            // by the platform, so the catch below does not fire in practice.
            return body == null ? null : body.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return null;
        }
    }
}
