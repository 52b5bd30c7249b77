/*
 * Posts a JSON string of events to the event service through one shared Volley queue and reports
 * the result to an UploadListener. A flag in PrefsStore is set while a post is in flight and
 * cleared in both response callbacks. EventBatcher.scheduleFlush checks that flag to avoid
 * overlapping sends.
 */
package android.arch.channel;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import android.arch.sdk.core.data.PrefsStore;
import android.arch.sdk.core.net.JsonRequest;
import android.arch.sdk.core.net.SdkHosts;

public class EventUploader
{
    private static RequestQueue requestQueue;

    private Context context;
    private UploadListener listener;

    EventUploader(Context context)
    {
        getRequestQueue(context);
        this.context = context;

        // A flag left set by an earlier run whose request never completed would block every send,
        // so it is cleared here.
        if (PrefsStore.getInstance(EventUploader.this.context).getBoolean("key_is_send_20190731", false))
        {
            PrefsStore.getInstance(EventUploader.this.context).put("key_is_send_20190731", false);
        }
    }

    private RequestQueue getRequestQueue(Context context)
    {
        if (requestQueue == null)
        {
            // Double-checked lock on a shared class object. The queue uses the application
            // context, so it does not hold on to an Activity.
            synchronized (RequestQueue.class)
            {
                if (requestQueue == null)
                {
                    requestQueue = Volley.newRequestQueue(context.getApplicationContext());
                }
            }
        }

        return requestQueue;
    }

    public void setListener(UploadListener listener)
    {
        this.listener = listener;
    }

    public void upload(final String events)
    {
        PrefsStore.getInstance(EventUploader.this.context).put("key_is_send_20190731", true);
        JsonRequest request = new JsonRequest(context, events, Request.Method.POST, SdkHosts.url("https://eventsystem.sdkservice.example/XPost.aspx"), new Response.Listener<String>()
        {
            @Override
            public void onResponse(String s)
            {
                try
                {
                    // Only status code 0 counts as success. Any other code, or a parse error,
                    // calls neither listener method, though the flag is still cleared.
                    JSONObject resultJson = new JSONObject(s);
                    JSONObject status = resultJson.getJSONObject("status");
                    if (status.getInt("code") == 0)
                    {
                        long timestamp = status.getLong("timestamp");
                        if (timestamp > 0)
                        {
                            // The server sends seconds; for example, 5 becomes 5000 ms.
                            ChannelHelper.setLastServerTime(timestamp * 1000);
                        }

                        if (listener != null)
                        {
                            listener.onSuccess();
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                PrefsStore.getInstance(EventUploader.this.context).put("key_is_send_20190731", false);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                // Transport errors call onFailure, which leaves the rows in place for the next
                // send.
                if (listener != null)
                {
                    listener.onFailure();
                }

                PrefsStore.getInstance(EventUploader.this.context).put("key_is_send_20190731", false);
            }
        });

        getRequestQueue(context).add(request);
    }

    protected interface UploadListener
    {
        void onSuccess();

        void onFailure();
    }
}
