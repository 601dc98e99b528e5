package com.bridavik.mobi.tracking;

import android.content.Context;
import android.content.Intent;

/**
 * Entry point for custom events: each call hands the event to TrackingSendService, which sends it
 * off the UI thread.
 */
public class InstallTracker {

    public static void sendCustomEvent(Context context, String event, String value) {
        Intent intent = new Intent(context, TrackingSendService.class);
        intent.putExtra(Constants.SEND_ACTION, Constants.Actions.CUSTOM_EVENT);
        intent.putExtra("custom_event_name", event);
        intent.putExtra("custom_event_value", value);
        context.startService(intent);
    }

    public static void sendCustomEvent(Context context, String event) {
        sendCustomEvent(context, event, null);
    }
}
