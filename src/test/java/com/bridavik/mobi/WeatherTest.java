/*
 * Exercises the clock and weather widget and the home clock view. A widget is placed before each
 * test. Enabling it fetches weather for the last known location and keeps the result in default
 * SharedPreferences under WorldClock.Clocks keys, which both the widget and ClockWidgetCustome
 * draw from. Other tests check that disabling the last widget cancels the clock-tick alarm, what
 * each click starts, and that the settings screen's custom colours redraw the widget and ask
 * UpdateWeatherService for fresh weather. Weather requests are counted in Device's stub log.
 */
package com.bridavik.mobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.widget.TextView;

import com.bridavik.mobi.launcher.BridaVikActivity;
import com.bridavik.mobi.util.Constant;
import com.bridavik.mobi.viewcustom.ClockWidgetCustome;
import com.bridavik.mobi.widget.weather.UpdateWeatherService;
import com.bridavik.mobi.widget.weather.WidgetClockWeather;
import com.bridavik.mobi.widget.weather.WorldClock;
import com.bridavik.mobi.widget.weather.WorldClockPreferenceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(AppTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class WeatherTest {
    /**
     * Shadow of the widget manager, used to inflate the widget's views and click them.
     */
    private ShadowAppWidgetManager widgets;
    private int widgetId;
    private SharedPreferences prefs;

    @Before
    public void placeWidget() {
        // Default preferences are where the weather result is kept and later read.
        prefs = PreferenceManager.getDefaultSharedPreferences(Device.app());
        widgets = shadowOf(AppWidgetManager.getInstance(Device.app()));
        // A fresh widget for each test, inflated from the compat layout.
        widgetId = widgets.createWidget(WidgetClockWeather.class, R.layout.weather_widget_item_compat);
    }

    private String widgetWeather() {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.weather_id)).getText().toString();
    }

    private void enableWidget() throws Exception {
        // The ENABLED broadcast is addressed to the provider, which starts the weather service;
        // the looper runs before and after the services so the result gets drawn.
        Device.app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED)
                .setComponent(new ComponentName(Device.app(), WidgetClockWeather.class)));
        Device.run(100);
        Device.runStartedServices();
        Device.run(200);
    }

    @Test
    public void weatherOfNearestCityIsKeptAndShownByTheWidget() throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-36.9);
        location.setLongitude(174.8);
        // The last GPS fix the service reads; the stubbed weather answer for it is what the
        // asserts below expect.
        shadowOf((LocationManager) Device.app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Before any update the widget shows the no-data text.
        assertEquals(Device.app().getString(R.string.no_data_available), widgetWeather());

        enableWidget();
        assertEquals("17", prefs.getString(WorldClock.Clocks.TEMPERATURE, null));
        assertEquals("Light rain", prefs.getString(WorldClock.Clocks.WEATHER_CONDITION, null));
        // LAST_UPDATE is stamped with the current time, so it must be less than a minute old.
        assertTrue(System.currentTimeMillis() - prefs.getLong(WorldClock.Clocks.LAST_UPDATE, 0) < 60000);
        assertTrue(widgetWeather(), widgetWeather().startsWith("17°C Light rain"));
        // Humidity, then wind speed and direction, are drawn after the temperature and condition.
        assertTrue(widgetWeather(), widgetWeather().contains("81%") && widgetWeather().contains("24 km/h W"));
    }

    @Test
    public void removingTheLastWidgetStopsItsClockTicks() throws Exception {
        enableWidget();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Device.app().getSystemService(Context.ALARM_SERVICE));
        // Enabling schedules a repeating tick, and disabling the last widget must cancel it.
        assertTrue(ticking(alarms));
        Device.app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
                .setComponent(new ComponentName(Device.app(), WidgetClockWeather.class)));
        Device.run(100);
        assertFalse(ticking(alarms));
    }

    private static boolean ticking(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Matches alarms by the action of the PendingIntent they fire.
            if (WidgetClockWeather.CLOCK_TICK_ACTION.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void withoutLocationNothingIsKept() throws Exception {
        int before = Device.stubLogCount("api.weather.example");
        enableWidget();
        // Without a location, no update time is stored and no weather request is made.
        assertFalse(prefs.contains(WorldClock.Clocks.LAST_UPDATE));
        assertEquals(before, Device.stubLogCount("api.weather.example"));
    }

    @Test
    public void weatherClickOpensSettingsAndTimeClickAsksForAlarms() {
        widgets.getViewFor(widgetId).findViewById(R.id.weather_id).performClick();
        Device.run(100);
        Intent settings = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(WorldClockPreferenceActivity.class.getName(), settings.getComponent().getClassName());

        widgets.getViewFor(widgetId).findViewById(R.id.time_text).performClick();
        Device.run(100);
        // The time text opens the alarm list by action rather than by component.
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(Device.app()).getNextStartedActivity().getAction());
    }

    @Test
    public void settingsHoldFourSettingsAndCustomColoursRedrawTheWidget() {
        // Building the launcher first registers the home clock view; clearing started services
        // then leaves only those the settings change starts.
        Robolectric.buildActivity(BridaVikActivity.class).setup();
        shadowOf(Device.app()).clearStartedServices();
        WorldClockPreferenceActivity settings = Robolectric.buildActivity(WorldClockPreferenceActivity.class).setup().get();
        assertEquals(4, settings.getPreferenceScreen().getPreferenceCount());
        assertTrue(settings.findPreference(Constant.KEY_TRANFORM_DEFAULT) != null);
        // The background colour setting stays disabled until custom colours are switched on.
        assertFalse(settings.findPreference(settings.getString(R.string.background_color_key)).isEnabled());

        prefs.edit().putString(settings.getString(R.string.background_color_key), "#CC0D47A1").commit();
        CheckBoxPreference custom = (CheckBoxPreference) settings.findPreference(settings.getString(R.string.use_custom_colors_key));
        // The listener is called by hand because setChecked alone does not run it; the box is
        // checked only if the listener accepts.
        if (custom.getOnPreferenceChangeListener().onPreferenceChange(custom, true)) {
            custom.setChecked(true);
        }
        Device.run(200);
        assertTrue(settings.findPreference(settings.getString(R.string.background_color_key)).isEnabled());
        ColorDrawable background = (ColorDrawable) widgets.getViewFor(widgetId).getBackground();
        assertEquals(Color.parseColor("#CC0D47A1"), background.getColor());
        // The home clock view hears it too (a broadcast naming a component reaches no registered
        // receiver on a device) and asks for fresh weather.
        for (Intent sent : shadowOf(Device.app()).getBroadcastIntents()) {
            // Any other action passes; a custom tick broadcast fails only when it names a
            // component.
            assertTrue(!ClockWidgetCustome.CLOCK_TICK_ACTION_WIDGET_CUSTOM.equals(sent.getAction()) || sent.getComponent() == null);
        }
        boolean asked = false;
        // Drains the queue of started services, looking for one that names UpdateWeatherService.
        for (Intent started; (started = shadowOf(Device.app()).getNextStartedService()) != null; ) {
            asked |= UpdateWeatherService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(asked);
    }

    @Test
    public void homeViewRedrawsOnTimeTick() {
        BridaVikActivity activity = Robolectric.buildActivity(BridaVikActivity.class).setup().get();
        ClockWidgetCustome clock = Device.find(activity.getWindow().getDecorView(), ClockWidgetCustome.class);
        TextView weather = clock.findViewById(R.id.weather_id);
        assertEquals(activity.getString(R.string.no_data_available), weather.getText().toString());
        prefs.edit().putString(WorldClock.Clocks.TEMPERATURE, "9").putString(WorldClock.Clocks.WEATHER_CONDITION, "Fog")
                .putLong(WorldClock.Clocks.LAST_UPDATE, System.currentTimeMillis()).commit();
        // A time tick alone makes the home view reread the stored temperature and condition.
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Device.run(100);
        assertTrue(weather.getText().toString().startsWith("9°C Fog"));
    }
}
