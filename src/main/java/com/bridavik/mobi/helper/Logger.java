/*
 * Sends device log data to a remote endpoint. getListNameValuePairForLog builds the parameter
 * list. logSaveMetaDataToServerAsync then passes that list with LOG_URL to
 * EndPointHelper.executeEndPointCheckSync on a new thread, only logging the reply.
 */
package com.bridavik.mobi.helper;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Logger {
    public static final String KEY_FUNC = "function";
    public static final String LOG_URL = "http://www.host.example/api/index.php";
    public static final String KEY_FUNC_NAME = "log_save_meta_data";
    public static final String KEY_ID = "android_id";
    public static final String KEY_APP_DETAIL = "app_detail";
    public static final String KEY_APP_FOLDER = "folder_detail";
    private static final String TAG = "Logger";

    /**
     * Returns immediately and reports nothing back to the caller: the reply and any exception only
     * reach the log. Each call starts its own thread.
     */
    public static void logSaveMetaDataToServerAsync(final List<NameValuePair> listNameValuePair) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.w(TAG, "do logSaveMetaDataToServerAsync");
                    String result = EndPointHelper.executeEndPointCheckSync(LOG_URL, listNameValuePair);
                    Log.w(TAG, "result log meta = " + result);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds the list in a fixed order: the function pair, the Android id from DeviceInfo, then
     * the app and folder detail strings, ready to hand to logSaveMetaDataToServerAsync.
     */
    public static List<NameValuePair> getListNameValuePairForLog(Context mContext, String appDetail, String folderDetail) {
        List<NameValuePair> result = new ArrayList<>();
        result.add(new BasicNameValuePair(Logger.KEY_FUNC, Logger.KEY_FUNC_NAME));
        result.add(new BasicNameValuePair(Logger.KEY_ID, DeviceInfo.getAndroidId(mContext)));
        result.add(new BasicNameValuePair(Logger.KEY_APP_DETAIL, appDetail));
        result.add(new BasicNameValuePair(Logger.KEY_APP_FOLDER, folderDetail));

        return result;
    }
}
