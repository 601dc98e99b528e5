/*
 * Shows the widget's settings from R.xml.preferences. When the custom-colors preference changes,
 * it sends two broadcasts so that both the widget and the custom clock view redraw; the Up button
 * closes the screen.
 */
package com.bridavik.mobi.widget.weather;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.MenuItem;

import com.bridavik.mobi.R;
import com.bridavik.mobi.viewcustom.ClockWidgetCustome;

public class WorldClockPreferenceActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.world_clock_settings);
        addPreferencesFromResource(R.xml.preferences);


        // findPreference returns null if R.xml.preferences lacks this key, so the listener assumes
        // the key is declared there.
        super.findPreference(getString(R.string.use_custom_colors_key)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                Log.d("DEBUG", "CheckBox Checked off - remove data / take action");

                // The target is explicit, and WidgetClockWeather.onReceive matches neither click
                // action, so it redraws.
                Intent intent = new Intent(WorldClockPreferenceActivity.this, WidgetClockWeather.class);
                intent.setAction(UpdateWeatherService.ACTION_WEATHER_CHANGED);
                sendBroadcast(intent);

                // No component: the home clock view hears this through a receiver it registers.
                Intent intentClock = new Intent();
                intentClock.setAction(ClockWidgetCustome.CLOCK_TICK_ACTION_WIDGET_CUSTOM);
                sendBroadcast(intentClock);

                // Returning true accepts the change so the preference saves the new value; false
                // would discard it.
                return true;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up closes the screen and returns to whatever started it, such as a weather tap
                // on the widget.
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
