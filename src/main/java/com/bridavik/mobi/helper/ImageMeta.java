/*
 * Holds the metadata of one cached image: id, title, URL, file path, save time, save type and
 * expiry interval. It converts that data to and from JSON. ImageLoader stores the output of
 * getJsonObject in SharedPreferences and reads it back through imageMetaFromJsonPref, which
 * expects exactly the keys getJsonObject writes. The Default and Limit factories instead build a
 * fresh entry from a smaller JSON object, stamped with the current time and an empty path.
 */
package com.bridavik.mobi.helper;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageMeta{

    private static final String TAG = "ImageMeta";
    /**
     * JSON keys shared by getJsonObject and imageMetaFromJsonPref; renaming one makes every
     * already stored entry fail to parse.
     */
    private static final String KEY_PATH = "PATH";
    private static final String KEY_SAVE_TYPE = "SAVE_TYPE";
    private static final String KEY_ID = "ID_App";
    private static final String KEY_TIME = "TIM";
    private static final String KEY_TITLE = "title";
    private static final String KEY_URL = "urlImg";
    private static final String KEY_CACHE_INTERVAL = "CACHE_TIME";
    /**
     * Minute resolution on the 24-hour clock, so a time written through getJsonObject loses only
     * its seconds when read back.
     */
    private static final String DATE_FORMAT = "yyy-MM-dd-HH-mm";

    /**
     * Values of saveType; ImageLoader checks expiry only for LIMITED, so FOREVER entries stay
     * until their file disappears.
     */
    public static final int FOREVER = 0;
    public static final int LIMITED = 10;
    /**
     * Package-private, and ImageLoader reads id and url directly.
     */
    String path;
    int saveType;
    String id;
    Date time;
    String url;
    int cacheInterval;
    String name;

    /**
     * A missing key throws JSONException, while an unparseable time makes the method return null
     * instead of throwing.
     */
    public static ImageMeta imageMetaFromJsonPref(JSONObject jsonObject) throws JSONException {
        Log.d(TAG, " imageMetaFromJson " + jsonObject.toString());
        ImageMeta result = new ImageMeta();
        result.id = jsonObject.getString(KEY_ID);
        result.name = jsonObject.getString(KEY_TITLE);
        result.path = jsonObject.getString(KEY_PATH);
        result.url = jsonObject.getString(KEY_URL);
        result.cacheInterval = jsonObject.getInt(KEY_CACHE_INTERVAL);
        try {
            result.time = dateFromString(jsonObject.getString(KEY_TIME));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        result.saveType = jsonObject.getInt(KEY_SAVE_TYPE);

        return result;
    }

    /**
     * Reads only id, title and URL from the input. The time is now, the path stays empty until
     * ImageLoader sets it, and the entry never expires.
     */
    public static ImageMeta imageMetaFromJsonDefault(JSONObject jsonObject) throws JSONException {
        Log.d(TAG, " imageMetaFromJson " + jsonObject.toString());
        ImageMeta result = new ImageMeta();
        result.id = jsonObject.getString(KEY_ID);
        result.name = jsonObject.getString(KEY_TITLE);
        result.path = "";
        result.url = jsonObject.getString(KEY_URL);
        result.cacheInterval = 0;
        result.time = Calendar.getInstance().getTime();
        result.saveType = FOREVER;

        return result;
    }

    /**
     * Like imageMetaFromJsonDefault but LIMITED, expiring once day calendar days have passed since
     * now.
     */
    public static ImageMeta imageMetaFromJsonLimit(JSONObject jsonObject, int day) throws JSONException {
        Log.d(TAG, " imageMetaFromJson " + jsonObject.toString());
        ImageMeta result = new ImageMeta();
        result.id = jsonObject.getString(KEY_ID);
        result.name = jsonObject.getString(KEY_TITLE);
        result.path = "";
        result.url = jsonObject.getString(KEY_URL);
        result.cacheInterval = day;
        result.time = Calendar.getInstance().getTime();
        result.saveType = LIMITED;

        return result;
    }

    /**
     * Each call builds its own formatter, so no SimpleDateFormat instance, which is not
     * thread-safe, is shared between threads. Parsing and formatting both use the default locale
     * and time zone.
     */
    private static Date dateFromString(String s) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        return sdf.parse(s);
    }

    private static String stringFromDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        return sdf.format(date);
    }

    /**
     * Writes the seven keys that imageMetaFromJsonPref reads, so a stored entry round-trips apart
     * from the seconds of its time.
     */
    public JSONObject getJsonObject() throws JSONException {
        JSONObject object = new JSONObject();

        object.put(KEY_ID, id);
        object.put(KEY_TITLE, name);
        object.put(KEY_PATH, path);
        object.put(KEY_URL, url);
        object.put(KEY_TIME, stringFromDate(time));
        object.put(KEY_SAVE_TYPE, saveType);
        object.put(KEY_CACHE_INTERVAL, cacheInterval);

        return  object;
    }

    public int getCacheInterval() {
        return cacheInterval;
    }

    public void setCacheInterval(int cacheInterval) {
        this.cacheInterval = cacheInterval;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSaveType() {
        return saveType;
    }

    public void setSaveType(int saveType) {
        this.saveType = saveType;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
