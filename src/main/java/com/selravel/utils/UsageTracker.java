/*
 * Adds up how long the app is in use each day of the current Sunday-started week and stores it as
 * JSON in the global SharedPrefs. initWeekRecords loads the saved list. startSession marks the
 * start and rebuilds the buckets when the week has rolled over. endSession adds the elapsed time,
 * and a worker thread adds it to today's bucket and saves. All state is static and shared between
 * these calls. The list holds seven single-entry maps, each keyed by a day's midnight millis as a
 * string and valued in milliseconds.
 */
package com.selravel.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.selravel.utils.concurrent.TaskExecutor;
import com.selravel.utils.prefs.SharedPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsageTracker {

    public static long dayMillis = 1000 * 60 * 60 * 24;
    public static long weekStart;
    public static long lastRecordDay;
    public static long sessionStart;
    public static long sessionEnd;
    public static long totalDuration;
    private static List<Map<String,Long>> weekRecords;
    static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Builds local midnight of the present day from a fresh Calendar. time is used only in the
     * check below, so any value under one day, such as 0, yields 0.
     */
    public static long getDayStart(long time){
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (time<dayMillis) {
            return 0l;
        }
        return calendar.getTimeInMillis();
    }
    public static void initWeekRecords(){
        weekStart = getWeekStart();
        weekRecords = readWeekRecords();
        // A missing or unparsable saved value leaves an empty list, which is replaced by seven
        // zeroed buckets.
        if (weekRecords==null||weekRecords.size()==0) {
            resetWeekRecords();
        }
    }

    public static void saveWeekRecords(List<Map<String,Long>>weekRecords){
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < weekRecords.size(); i++) {
            Set<Map.Entry<String, Long>> entries = weekRecords.get(i).entrySet();
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, Long> entry:entries) {
                try {
                    jsonObject.put(String.valueOf(entry.getKey()),entry.getValue());
                } catch (JSONException e) {
                }
            }
            jsonArray.put(jsonObject);
        }
        // Overwrites the whole stored array each time. readWeekRecords reads the same key back
        // into maps of the same shape.
        SharedPrefs.getGlobalPrefs().putString("week_record_json", jsonArray.toString());
    }
    public static void startSession(){
        sessionStart = System.currentTimeMillis();
        totalDuration = 0;
        lastRecordDay = SharedPrefs.getGlobalPrefs().getLong("last_record_day", 0l);
        // After this check lastRecordDay holds today's midnight, so the week test below asks
        // whether today still falls in weekStart's week.
        if (lastRecordDay!=getDayStart(System.currentTimeMillis())) {
            lastRecordDay = getDayStart(System.currentTimeMillis());
        }
        // weekStartItem is the key of the first bucket, the Sunday written by resetWeekRecords.
        // With no records loaded it stays 0, which isInCurrentWeek rejects, so a reset follows.
        long weekStartItem = 0;
        if (weekRecords != null && weekRecords.size() > 0) {
            Map<String, Long> map = weekRecords.get(0);
            ArrayList<Map.Entry<String, Long>> entries = new ArrayList<>(map.entrySet());
            if (entries.size()>0) {
                weekStartItem = Long.valueOf(entries.get(0).getKey());
            }
        }
        // Buckets are rebuilt when weekStart was never set, when today is outside the stored week,
        // or when the saved buckets belong to another week. Otherwise the saved totals carry over.
        if (weekStart == 0 || !isInCurrentWeek(lastRecordDay) || !isInCurrentWeek(weekStartItem)) {
            weekStart = getWeekStart();
            resetWeekRecords();
        }
    }

    public static boolean isInCurrentWeek(long time){
        if (weekStart == 0) {//没初始化
            return false;
        }
        if (time<weekStart) {
            return false;
        }
        // The week is the half-open range from weekStart up to weekStart plus 7 days, so the next
        // Sunday's midnight is already outside it.
        return !(time >= weekStart + dayMillis * 7);

    }

    public static Long getWeekStart() {
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. On a Wednesday (4) this steps back
        // three 24-hour days from today's midnight, landing on Sunday.
        Long aLong = (getDayStart(System.currentTimeMillis()) - dayMillis * (dayOfWeek - 1));
        return aLong;
    }

    public static void endSession(){
        lastRecordDay = getDayStart(System.currentTimeMillis());
        SharedPrefs.getGlobalPrefs().putLong("last_record_day", lastRecordDay);
        sessionEnd = System.currentTimeMillis();
        // totalDuration was zeroed in startSession, so it now holds this session's length. Each
        // endSession must follow a startSession, because sessionStart is zeroed just below.
        totalDuration += (sessionEnd - sessionStart);
        sessionStart = 0;
        sessionEnd = 0;
        // If the current time has left the stored week, the buckets are replaced with zeroed ones
        // for the week containing today before the session is added.
        if (!isInCurrentWeek(System.currentTimeMillis())) {
            resetWeekRecords();
        }
        flushSessionToRecords();
    }
    public static List<Map<String,Long>> readWeekRecords(){
        List<Map<String,Long>> weekRecords = new ArrayList<>();
        String string = SharedPrefs.getGlobalPrefs().getString("week_record_json", "");
        try {
            JSONArray jsonArray = new JSONArray(string);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                Map<String, Long> map = new HashMap<>();
                JSONArray names = json.names();
                if (names != null) {
                    for (int n = 0; n < names.length(); n++) {
                        String s = names.getString(n);
                        map.put(s, json.getLong(s));
                    }
                }
                weekRecords.add(map);
            }
        } catch (JSONException e) {
        }
        return weekRecords;
    }
    private static void resetWeekRecords(){
        weekRecords = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        weekStart = (getDayStart(System.currentTimeMillis()) - dayMillis * (dayOfWeek - 1));
        for (int i = 0; i < 7; i++) {
            Map<String, Long> map = new HashMap<>();
            map.put(String.valueOf(dayMillis * i + weekStart), 0l);
            weekRecords.add(map);
        }

    }
    private static void flushSessionToRecords(){
        // Runs on the shared worker pool. The session's length is taken when the task is queued,
        // and flushes run one at a time, so a new session or a second flush loses nothing.
        final long duration = totalDuration;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (UsageTracker.class) {
                    if (weekRecords != null && weekRecords.size() > 0) {
                        for (int i = 0; i < weekRecords.size(); i++) {
                            // Only the bucket whose key equals today's midnight gets the session
                            // added. If none matches, nothing is added, but the list is still saved.
                            if (weekRecords.get(i).containsKey(String.valueOf(getDayStart(System.currentTimeMillis())))) {
                                weekRecords.get(i).put(String.valueOf(getDayStart(System.currentTimeMillis())),
                                        duration + weekRecords.get(i).get(String.valueOf(getDayStart(System.currentTimeMillis()))));
                            }
                        }
                        saveWeekRecords(weekRecords);
                    }
                }
            }
        });
    }
}
