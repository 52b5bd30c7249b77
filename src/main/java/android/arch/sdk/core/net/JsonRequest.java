package android.arch.sdk.core.net;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * POST of a JSON text as the body; answers the response text.
 */
public class JsonRequest extends Request<String>
{
    private final Context context;
    private final String body;
    private final Response.Listener<String> listener;

    public JsonRequest(Context context, String body, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        super(method, url, errorListener);
        this.context = context.getApplicationContext();
        this.body = body;
        this.listener = listener;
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
            return body == null ? null : body.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return null;
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response)
    {
        String text;
        try
        {
            text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            text = new String(response.data);
        }
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response)
    {
        if (listener != null)
        {
            listener.onResponse(response);
        }
    }
}
