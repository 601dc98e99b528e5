/*
 * Takes a last known location from the network, GPS and passive providers in that order, asks the
 * weather URL for that point, and copies six fields of the JSON answer as strings into the default
 * preferences with the time of the update. A broadcast limited to this package then tells
 * listeners the data changed. With no location nothing is fetched, and any failure after that is
 * logged and leaves the kept values as they were.
 */
package com.bridavik.mobi.widget.weather;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Fetches the weather for the device's last known place, keeps it in the default preferences under
 * the WorldClock.Clocks names and tells WidgetClockWeather and the home clock view. Each start does
 * this once and stops.
 */
public class UpdateWeatherService extends IntentService {
    /**
     * onHandleIntent appends the coordinates to this as lat and lon query parameters.
     */
    public static final String URL_WEATHER = "https://api.weather.example/api/v1/weather/?appKey=YOUR_APP_KEY";
    public static final String ACTION_WEATHER_CHANGED = "com.bridavik.mobi.WIDGET_DATA_WEATHER_CHANGED";
    /**
     * The answer's fields that are kept, under the same names.
     */
    private static final String[] KEPT_COLUMNS = {WorldClock.Clocks.CONDITION_CODE, WorldClock.Clocks.TEMPERATURE,
            WorldClock.Clocks.HUMIDITY, WorldClock.Clocks.WEATHER_CONDITION, WorldClock.Clocks.WIND_SPEED, WorldClock.Clocks.WIND_DIRECTION};
    /**
     * Order of trial in getLastLocation: the first provider with a fix wins.
     */
    private static final String[] PROVIDERS = {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    public UpdateWeatherService() {
        super("UpdateWeatherService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Location location = getLastLocation();
        if (location == null) {
            Log.d("UpdateWeatherService", "no location, no weather");
            return;
        }
        try {
            // Coordinates go in as Java's default double text, e.g. lat=40.7&lon=-74.0.
            String url = URL_WEATHER + "&lat=" + location.getLatitude() + "&lon=" + location.getLongitude();
            HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
            JSONObject weather = new JSONObject(EntityUtils.toString(response.getEntity()));
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            for (String column : KEPT_COLUMNS) {
                // getString throws when a field is missing, which jumps to the catch before
                // commit, so a partial answer is never kept.
                editor.putString(column, weather.getString(column));
            }
            // LAST_UPDATE goes into the same commit; ViewClockWeatherWidget uses its presence to
            // decide that weather is available.
            editor.putLong(WorldClock.Clocks.LAST_UPDATE, System.currentTimeMillis()).commit();
            Intent changed = new Intent(ACTION_WEATHER_CHANGED).setPackage(getPackageName());
            sendBroadcast(changed);
        } catch (Exception e) {
            Log.e("UpdateWeatherService", "weather failed", e);
        }
    }

    private Location getLastLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        for (String provider : PROVIDERS) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Log.d("UpdateWeatherService", provider + ": " + e);
            }
        }
        return null;
    }
}
