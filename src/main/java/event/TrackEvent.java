package event;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import apkinfo.ApkInfoUtil;

/**
 * One OplusTrack event: the app code of its context, a log tag, an event id and string params.
 * send() inserts it into the statistics provider.
 */
public final class TrackEvent {
    public static final Uri TRACK_URI = Uri.parse("content://com.oplus.onet.track/events");

    public final Context context;
    public String appId;
    public String logTag;
    public String eventId;
    public final HashMap<String, String> params = new HashMap<>();

    public TrackEvent(Context context) {
        this.context = context;
        this.appId = ApkInfoUtil.getAppCode(context);
    }

    public void put(String key, String value) {
        params.put(key, value);
    }

    /**
     * A null map adds nothing; keys and values are kept as their string form.
     */
    public void addParams(Map map) {
        if (map == null) {
            return;
        }
        for (Object entry : map.entrySet()) {
            Map.Entry param = (Map.Entry) entry;
            params.put(String.valueOf(param.getKey()), String.valueOf(param.getValue()));
        }
    }

    /**
     * Inserts the event; the provider answers null or throws when it refuses it.
     */
    public Uri send() {
        ContentValues values = new ContentValues();
        values.put("appId", appId);
        values.put("logTag", logTag);
        values.put("eventID", eventId);
        values.put("params", new Gson().toJson(params));
        return context.getContentResolver().insert(TRACK_URI, values);
    }
}
