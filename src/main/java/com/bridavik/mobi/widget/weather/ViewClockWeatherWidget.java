package com.bridavik.mobi.widget.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bridavik.mobi.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * Fills weather_widget_item_compat, either inflated (the home view) or as RemoteViews (the
 * home-screen widget), from the weather that UpdateWeatherService keeps in the default
 * preferences.
 */
public class ViewClockWeatherWidget {

    public static void updateItemView(Context context, View view, DateFormat timeFormat) {
        ((TextView) view.findViewById(R.id.time_text)).setText(timeFormat.format(new Date()));
        ((TextView) view.findViewById(R.id.weather_id)).setText(getWeatherText(context));
        view.setBackgroundColor(getBackgroundColor(context));
    }

    public static void updateItemView(Context context, RemoteViews remoteViews, DateFormat timeFormat) {
        remoteViews.setTextViewText(R.id.time_text, timeFormat.format(new Date()));
        remoteViews.setTextViewText(R.id.weather_id, getWeatherText(context));
        remoteViews.setInt(R.id.widget_layout, "setBackgroundColor", getBackgroundColor(context));
    }

    /**
     * The colour kept under background_color_key while custom colours are on, else transparent.
     */
    private static int getBackgroundColor(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.getBoolean(context.getString(R.string.use_custom_colors_key), false)) {
            return Color.TRANSPARENT;
        }
        return Color.parseColor(prefs.getString(context.getString(R.string.background_color_key), "#CC000000"));
    }

    /**
     * "21°C Clear" and a second line with humidity and wind, or the no-data text until the
     * service has kept an answer.
     */
    private static String getWeatherText(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.contains(WorldClock.Clocks.LAST_UPDATE)) {
            return context.getString(R.string.no_data_available);
        }
        return prefs.getString(WorldClock.Clocks.TEMPERATURE, "") + "°C "
                + prefs.getString(WorldClock.Clocks.WEATHER_CONDITION, "") + "\n"
                + context.getString(R.string.humidity) + " " + prefs.getString(WorldClock.Clocks.HUMIDITY, "") + "%  "
                + context.getString(R.string.wind_format, prefs.getString(WorldClock.Clocks.WIND_SPEED, ""),
                prefs.getString(WorldClock.Clocks.WIND_DIRECTION, ""));
    }
}
