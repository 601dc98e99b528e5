/*
 * Follows tracking events from the launcher to the stubbed server. The events covered are radar
 * clicks and custom events, device registration and its next scheduled run, install referrer
 * broadcasts, the offline case, the metadata logger and the device info used in requests. Posted
 * events travel through TrackingSendService, so tests run started services before searching
 * Device's stub log for URL-encoded fields. The same ANDROID_ID is set before every test, which
 * lets assertions match androidId in the posted body.
 */
package com.bridavik.mobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.bridavik.mobi.entity.AppRecommend;
import com.bridavik.mobi.entity.Session;
import com.bridavik.mobi.helper.DeviceInfo;
import com.bridavik.mobi.helper.Logger;
import com.bridavik.mobi.helper.PreferenceHelpers;
import com.bridavik.mobi.launcher.BridaVikActivity;
import com.bridavik.mobi.tracking.Constants;
import com.bridavik.mobi.tracking.InstallTracker;
import com.bridavik.mobi.tracking.InstallTrackerHelper;
import com.bridavik.mobi.tracking.TrackingSendService;
import com.bridavik.mobi.util.Constant;
import com.bridavik.mobi.viewcustom.CircleAppView;
import com.bridavik.mobi.viewcustom.CircleLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;

@RunWith(AppTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class TrackingTest {

    @Before
    public void device() {
        Settings.Secure.putString(Device.app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @Test
    public void radarClickOpensTheAppAndItsEventCarriesTheValue() throws Exception {
        Session.setListRecommend(new ArrayList<AppRecommend>());
        BridaVikActivity activity = Robolectric.buildActivity(BridaVikActivity.class).setup().get();
        Device.until(() -> Session.getListRecommend().size() == 6, 20000);
        CircleLayout radar = Device.find(activity.getWindow().getDecorView(), CircleLayout.class);
        // Pausing stops the radar from turning, so the child's bounds stay put while they are
        // tapped.
        radar.onPause();
        Device.run(100);
        CircleAppView app = (CircleAppView) radar.getChildAt(0);
        // This is the centre of the first child's bounds; a DOWN and an UP there with no movement
        // count as a tap.
        float x = (app.getLeft() + app.getRight()) / 2f;
        float y = (app.getTop() + app.getBottom()) / 2f;
        long down = SystemClock.uptimeMillis();
        radar.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        radar.onTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRecommend tapped = (AppRecommend) app.getTag();
        assertEquals(tapped.getAppUrl(), shadowOf(Device.app()).getNextStartedActivity().getDataString());

        // This call passes a value, yet the test expects only the name to be posted: no request
        // may carry "app-999".
        InstallTracker.sendCustomEvent(activity, "Clicked On Trending Widget Apps", "app-999");
        Device.runStartedServices();
        // The radar event carries the tapped entry's id as its value, together with the device's
        // ANDROID_ID.
        assertTrue(Device.stubLogHas("eventName=Clicked%20On%20Radar%20App", "eventValue=" + tapped.getId(), "androidId=a1b2c3d4e5f60718"));
        assertTrue(Device.stubLogHas("eventName=Clicked%20On%20Trending%20Widget%20Apps"));
        assertFalse(Device.stubLogHas("eventValue=app-999"));
    }

    @Test
    public void registrationKeepsTheTrackersIdAndSchedulesTheNextRun() throws Exception {
        // "0" stands for a device that is not yet registered.
        assertEquals("0", InstallTrackerHelper.getSID(Device.app()));
        // Granted at install, like every normal permission the manifest asks for.
        shadowOf(Device.app()).grantPermissions(android.Manifest.permission.GET_TASKS);
        // The DEFAULT action registers the device; the id kept afterwards comes from the stubbed
        // answer, "device-" followed by digits.
        Device.app().startService(new Intent(Device.app(), TrackingSendService.class).putExtra(Constants.SEND_ACTION, Constants.Actions.DEFAULT));
        Device.runStartedServices();
        assertTrue(InstallTrackerHelper.getSID(Device.app()).matches("device-\\d+"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Device.app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        // Integer division floors, so an alarm 9 min 59 s away gives 9; the next run must be 9 to
        // 10 whole minutes ahead.
        long inMinutes = (next.getTriggerAtMs() - System.currentTimeMillis()) / 60000;
        assertTrue(inMinutes >= 9 && inMinutes <= 10);
    }

    private void refer(String referrer) throws Exception {
        // Mimics the store's install-referrer broadcast; the receiver hands off to a service, so
        // the looper and then the started services are run.
        Device.app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        Device.run(100);
        Device.runStartedServices();
    }

    @Test
    public void referrerIsMarkedTrackedOnStatusOneOrZeroOnly() throws Exception {
        refer("utm_source=unknown");
        // The install request goes out with the referrer as its value, but this answer leaves
        // KEY_REFERRER empty.
        assertTrue(Device.stubLogHas("isInstall=true", "eventValue=utm_source=unknown"));
        assertEquals("", PreferenceHelpers.getPreference(Device.app(), Constant.KEY_REFERRER));

        refer("utm_source=duplicate");
        // This answer marks the referrer as tracked with the literal "areTraked".
        assertEquals("areTraked", PreferenceHelpers.getPreference(Device.app(), Constant.KEY_REFERRER));

        // Cleared, so the next referrer is handled as new.
        PreferenceHelpers.setPreference(Device.app(), Constant.KEY_REFERRER, "");
        refer("utm_source=newsletter");
        assertEquals("areTraked", PreferenceHelpers.getPreference(Device.app(), Constant.KEY_REFERRER));
        assertTrue(Device.stubLogHas("eventName=Log%20Refer%20Install%20Request%20Success"));

        // Once a referrer is marked, a further referrer must send no new install request.
        int sent = Device.stubLogCount("isInstall=true");
        refer("utm_source=again");
        assertEquals(sent, Device.stubLogCount("isInstall=true"));
    }

    @Test
    public void withoutNetworkNothingIsSent() throws Exception {
        // With no active network, sendCustomEvent must post nothing.
        shadowOf((ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        InstallTracker.sendCustomEvent(Device.app(), "Offline Event");
        Device.runStartedServices();
        assertFalse(Device.stubLogHas("Offline%20Event"));
    }

    @Test
    public void loggerPostsItsFourFields() throws Exception {
        // Commas and colons in the values appear URL-encoded in the posted form.
        Logger.logSaveMetaDataToServerAsync(Logger.getListNameValuePairForLog(Device.app(), "Maps,Mail", "Work:2"));
        Device.until(() -> Device.stubLogHas("www.host.example POST /api/index.php"), 20000);
        assertTrue(Device.stubLogHas("function=log_save_meta_data", "android_id=a1b2c3d4e5f60718", "app_detail=Maps%2CMail", "folder_detail=Work%3A2"));
    }

    @Test
    public void deviceInfoLooksUpTheCountryAndFallsBackWithoutWifiOrTelephony() throws Exception {
        // The stubbed SIM country decides the code returned, and the location passed in supplies
        // LATITUDE.
        shadowOf((TelephonyManager) Device.app().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("nz");
        assertEquals("64", DeviceInfo.GetCountryZipCode(Device.app()));
        Location location = new Location("network");
        location.setLatitude(1.5);
        JSONObject withLocation = DeviceInfo.getJsonObjectDeviceInfo(Device.app(), location);
        assertEquals(1.5, withLocation.getDouble("LATITUDE"), 0);
        assertEquals("64", withLocation.getString("COUNTRY"));
        assertEquals(java.util.Locale.getDefault().getLanguage(), withLocation.getString("LANGUAGE_CODE"));

        // With both services gone the lookups fall back: an empty country code and carrier, a
        // placeholder MAC, and no LATITUDE when no location is passed.
        shadowOf(Device.app()).setSystemService(Context.WIFI_SERVICE, null);
        shadowOf(Device.app()).setSystemService(Context.TELEPHONY_SERVICE, null);
        assertEquals("", DeviceInfo.GetCountryZipCode(Device.app()));
        JSONObject device = DeviceInfo.getJsonObjectDeviceInfo(Device.app());
        assertEquals("00:00:00:00", device.getString("MAC_ADDRESS"));
        assertEquals("", device.getString("TELEPHONY_CARRIER"));
        assertFalse(device.has("LATITUDE"));
    }
}
