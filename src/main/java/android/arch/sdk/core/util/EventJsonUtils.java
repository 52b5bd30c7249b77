/*
 * Turns a list of EventRecord rows into one JSON array text for upload, with one object per row in
 * list order.
 */
package android.arch.sdk.core.util;

import android.arch.sdk.core.model.EventRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class EventJsonUtils
{
    /**
     * A JSON array with one object per event, keyed like the event_data columns.
     */
    public static String toJson(ArrayList<EventRecord> events)
    {
        JSONArray array = new JSONArray();
        for (EventRecord event : events)
        {
            // A row that fails to serialize is skipped, so the array can be shorter than the list.
            // An empty list gives "[]".
            try
            {
                JSONObject json = new JSONObject();
                json.put("id", event.getId());
                json.put("name", event.getName());
                json.put("send", event.getSend());
                json.put("start_time", event.getStartTime());
                json.put("timing", event.getTiming());
                // A null name or param leaves that key out, because JSONObject.put drops null
                // values.
                json.put("param", event.getParam());
                json.put("type", event.getType());
                array.put(json);
            }
            catch (JSONException ignored)
            {
            }
        }
        return array.toString();
    }
}
