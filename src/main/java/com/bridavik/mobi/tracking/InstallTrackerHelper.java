package com.bridavik.mobi.tracking;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.util.Log;

import com.bridavik.mobi.helper.DeviceInfo;
import com.bridavik.mobi.helper.PreferenceHelpers;
import com.bridavik.mobi.util.Constant;

import java.util.List;

/**
 * Tracker state kept in preferences (the SID the tracker gave this device, the count of
 * rescheduled tries) and the query strings every tracker request starts with.
 */
public class InstallTrackerHelper {
    private static final String KEY_SID = "tracker_sid";
    private static final String KEY_TRY = "tracker_try";

    /**
     * "0" until the tracker has registered this device.
     */
    public static String getSID(Context context) {
        String sid = PreferenceHelpers.getPreference(context, KEY_SID);
        return sid.equals("") ? "0" : sid;
    }

    public static void saveSid(Context context, String sid) {
        PreferenceHelpers.setPreference(context, KEY_SID, sid);
    }

    /**
     * "?key=...&sid=...&androidId=..."; null when the Android id cannot be read.
     */
    public static StringBuilder getBaseUrl(Context context) {
        try {
            StringBuilder builder = new StringBuilder("?key=").append(Uri.encode(Constant.TRACKER_KEY));
            builder.append("&sid=").append(Uri.encode(getSID(context)));
            builder.append("&androidId=").append(Uri.encode(DeviceInfo.getAndroidId(context)));
            return builder;
        } catch (Exception e) {
            Log.e("InstallTracker", "no base url", e);
            return null;
        }
    }

    /**
     * The addDevice query: the tracker key and the device JSON, encoded. Null if the JSON fails.
     */
    public static String getApplicationData(Context context) {
        try {
            return "?key=" + Uri.encode(Constant.TRACKER_KEY)
                    + "&deviceInfo=" + Uri.encode(DeviceInfo.getJsonObjectDeviceInfo(context).toString());
        } catch (Exception e) {
            Log.e("InstallTracker", "no device data", e);
            return null;
        }
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == Process.myPid() || context.getPackageName().equals(process.processName)) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * Whether the app holds GET_TASKS, which the foreground check needs on older systems.
     */
    @SuppressWarnings("deprecation")
    public static boolean isTaskExternalPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.GET_TASKS) == PackageManager.PERMISSION_GRANTED;
    }

    public static void incrementTry(Context context) {
        PreferenceHelpers.setPreference(context, KEY_TRY, PreferenceHelpers.getInt(context, KEY_TRY) + 1);
    }
}
