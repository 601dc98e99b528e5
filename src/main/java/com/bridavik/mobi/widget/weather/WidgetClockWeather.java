/*
 * Runs a home-screen widget that shows time and weather. onEnabled starts UpdateWeatherService and
 * sets two alarms: an inexact fifteen-minute alarm that restarts that service, and a repeating
 * clock tick aligned to the next minute or hour. onDisabled cancels both alarms by rebuilding
 * equal PendingIntents. onReceive sends taps on the time to the system alarms screen, taps on the
 * weather to WorldClockPreferenceActivity, and every other action to updateWidget. updateWidget
 * builds fresh RemoteViews, wires both taps, lets ViewClockWeatherWidget fill in the content and
 * pushes the result to all instances.
 */
package com.bridavik.mobi.widget.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.AlarmClock;
import android.util.Log;
import android.widget.RemoteViews;

import com.bridavik.mobi.R;

import java.text.DateFormat;
import java.util.Calendar;

public class WidgetClockWeather extends AppWidgetProvider {

    public static final String WIDGET_TIME_CLICK = "com.bridavik.mobi.UPDATE_TIME_CLICK";
    public static final String WIDGET_WEATHER_CLICK = "com.bridavik.mobi.UPDATE_WEATHER_CLICK";

    /**
     * These are reassigned on every updateWidget call and read nowhere else in this class.
     */
    PendingIntent pendingIntentWeather;
    PendingIntent pendingIntentTime;
    RemoteViews remoteViews;
    DateFormat timeFormat;
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        Log.d("TAG", "Action: onUpdate");
        updateWidget(context);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds,
                           int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);

        // Redraws at once after a restore has mapped the old widget ids to new ones.
        updateWidget(context);
    }
    @Override
    public void onEnabled(Context context) {
        Log.d("TAG", "Action: onEnabled");
        // Starts a weather fetch right away; the alarm set in enableUpdateService also fires
        // immediately because its first trigger is the current time.
        Intent intentWeather = new Intent(context, UpdateWeatherService.class);
        context.startService(intentWeather);
        super.onEnabled(context);
        enableUpdateService(context);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.setTimeInMillis(System.currentTimeMillis());

        // Before API 17 tick at the start of every minute, otherwise at the start of every hour
        long millisecondPeriod = AlarmManager.INTERVAL_HOUR;
        // Before API 17, 10:15:42.300 becomes 10:15:42.000, then 10:16:42, then 10:16:00.
        // Otherwise it becomes 10:15:00, then 11:15:00, then 11:00:00. Adding before zeroing is
        // what moves the start into the next minute or hour instead of a past one.
        if (SANS_JELLY_BEAN_MR1) {
            alarmTime.set(Calendar.MILLISECOND, 0);
            alarmTime.add(Calendar.SECOND, 60);
            alarmTime.set(Calendar.SECOND, 0);
            millisecondPeriod = 60 * 1000;
        } else {
            alarmTime.set(Calendar.MILLISECOND, 0);
            alarmTime.set(Calendar.SECOND, 0);
            alarmTime.add(Calendar.MINUTE, 60);
            alarmTime.set(Calendar.MINUTE, 0);
        }
        am.setRepeating(
                AlarmManager.RTC,
                alarmTime.getTimeInMillis(),
                millisecondPeriod,
                createClockTickIntent(context));

    }

    /**
     * Request code 0 and an action-only Intent make each call return a PendingIntent equal to the
     * one scheduled, which is what lets onDisabled cancel it.
     */
    private PendingIntent createClockTickIntent(Context context) {
        Log.d("TAG", "Clock tick intent");
        Intent intent = new Intent(CLOCK_TICK_ACTION);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    public static final String CLOCK_TICK_ACTION = "com.bridavik.mobi.CLOCK_TICK";

    private static final boolean SANS_JELLY_BEAN_MR1 = (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1);

    @Override
    public void onDisabled(Context context) {
        Log.d("TAG", "Action: onDisabled");
        super.onDisabled(context);
        // Cancels the weather alarm; the clock tick alarm is cancelled the same way right after.
        disableUpdateService(context);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(createClockTickIntent(context));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        Log.d("TAG", "Action: " + intent.getAction());
        // Both click actions open an activity, and FLAG_ACTIVITY_NEW_TASK is needed because a
        // receiver context has no task of its own.
        if (intent.getAction().equals(WIDGET_TIME_CLICK)){
            Intent i = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else if (intent.getAction().equals(WIDGET_WEATHER_CLICK)){
            Intent i = new Intent(context,WorldClockPreferenceActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }else {
            // Every other action redraws the widget, including the explicit ACTION_WEATHER_CHANGED
            // broadcast from WorldClockPreferenceActivity.
            updateWidget(context);
        }

    }
    private static void enableUpdateService(Context context) {
        AlarmManager alarm = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        // The alarm is inexact, so the system may shift or batch firings; each firing starts
        // UpdateWeatherService.
        alarm.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(),
                AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                createWeatherUpdateIntent(context));

    }

    private static void disableUpdateService(Context context) {
        AlarmManager alarm = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(createWeatherUpdateIntent(context));

    }
    /**
     * FLAG_UPDATE_CURRENT with the same component and request code returns the same PendingIntent,
     * so enable and disable refer to one alarm.
     */
    private static PendingIntent createWeatherUpdateIntent(Context context) {
        Intent intent = new Intent(context, UpdateWeatherService.class);
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
    /**
     * Both button intents use request code 0 but differ in action, so they stay separate
     * PendingIntents rather than one replacing the other.
     */
    public PendingIntent buildButtonWeatherPendingIntent(Context context) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(WIDGET_WEATHER_CLICK);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
    public PendingIntent buildButtonTimePendingIntent(Context context) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(WIDGET_TIME_CLICK);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void updateWidget(Context context){
       remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.weather_widget_item_compat);
         pendingIntentTime = buildButtonTimePendingIntent(context);
        pendingIntentWeather = buildButtonWeatherPendingIntent(context);

        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        remoteViews.setOnClickPendingIntent(R.id.time_text,pendingIntentTime);
        remoteViews.setOnClickPendingIntent(R.id.weather_id,pendingIntentWeather);
        ViewClockWeatherWidget.updateItemView(context, remoteViews, timeFormat);
        pushWidgetUpdate(context, remoteViews);
    }
    public static void pushWidgetUpdate(Context context,
                                        RemoteViews remoteViews) {

        ComponentName myWidget = new ComponentName(context,
                WidgetClockWeather.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Updating by ComponentName sends the same views to every placed instance of this widget.
        manager.updateAppWidget(myWidget, remoteViews);
    }
}
