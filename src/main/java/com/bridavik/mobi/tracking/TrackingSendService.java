/*
 * Runs tracking work on an IntentService worker thread, where each incoming intent carries a
 * Constants.Actions value choosing whether to register the device, report a named event, request a
 * given link, or report an install referral. Every request goes through
 * InstallTrackerUrlConnection.connectToURL and is skipped when NetworkUtils reports no network.
 * The DEFAULT action re-arms itself through AlarmManager every ten minutes while the app is in the
 * foreground. The referral path stores a marker under KEY_REFERRER once the server gives a
 * recognised status. An install-referrer receiver stays registered from onStart until onDestroy.
 */
package com.bridavik.mobi.tracking;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.bridavik.mobi.helper.PreferenceHelpers;
import com.bridavik.mobi.tracking.receivers.InstallReceiver;
import com.bridavik.mobi.util.Constant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingSendService extends IntentService {

    private BroadcastReceiver receiver = new InstallReceiver();

    public TrackingSendService() {
        super("sendservice");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // The receiver is registered here and removed in onDestroy, which IntentService reaches
        // after its queue of intents is handled.
        registerReceiver(receiver, new IntentFilter("com.android.vending.INSTALL_REFERRER"));
        Log.d("TAG", "TrackingSendService BroadcastReceiver");
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without the action extra, or with a null value in it, are ignored.
        if (intent.hasExtra(Constants.SEND_ACTION)) {
            Constants.Actions action = (Constants.Actions) intent.getSerializableExtra(Constants.SEND_ACTION);
            if (action != null) {
            	// Fallback version, sent when the package's own info cannot be read.
            	String app_ver = "1.0.3";
            	try {
            	    app_ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            	} catch (PackageManager.NameNotFoundException e) {
            	    Log.e("Tag", e.getMessage());
            	}
                switch (action) {
                    case DEFAULT: {
                        Log.d("InstallTracker", "send default");
                        // Both sending and rescheduling need the foreground check, so a DEFAULT
                        // run while backgrounded sets no new alarm and the ten-minute chain stops.
                        if (InstallTrackerHelper.isAppInForeground(this)) {
                            // Registration runs only while getSID returns "0"; the reschedule
                            // below happens whether or not it ran or succeeded.
                            if (InstallTrackerHelper.getSID(this).equals("0")) {
                                send();
                            }
                            scheduleNextUpdate(Constants.Actions.DEFAULT, null);
                        }
                        break;
                    }
                    case CUSTOM_EVENT: {
                        String event = intent.getStringExtra("custom_event_name");
                        String value = intent.getStringExtra("custom_event_value");                   
                        sendEvent(event, value, app_ver);
                        break;
                    }
                    case REST_LINK_EVENT: {
                        // Here the custom_event_name extra holds a full URL, which is requested as
                        // given.
                        String event = intent.getStringExtra("custom_event_name");                   
                        sendEventRestApps(event);
                        break;
                    }
                    case CUSTOM_EVENT_BAD_LINK: {
                        String event = intent.getStringExtra("custom_event_name");
                        String value = intent.getStringExtra("custom_event_value");
                        sendEventBadLink(event, value, app_ver);
                        break;
                    }
                    case INSTALL_REFER_EVENT: {
                        String event = intent.getStringExtra("custom_event_name");                   
                        sendEventTrackingAppsInstall(event, app_ver);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Only CUSTOM_EVENT copies the event name into the rescheduled intent; the one caller shown
     * passes DEFAULT with null.
     */
    private void scheduleNextUpdate(Constants.Actions action, String event) {
        // Unless this helper check passes, no alarm is set and the try counter is not incremented.
        if (InstallTrackerHelper.isTaskExternalPermission(this)) {
            InstallTrackerHelper.incrementTry(this);
            Intent intent = new Intent(this, getClass());
            intent.putExtra(Constants.SEND_ACTION, action);
            if (action == Constants.Actions.CUSTOM_EVENT) {
                intent.putExtra("custom_event_name", event);
            }
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this service
            // and replaces its extras; AlarmManager.set with an equal PendingIntent replaces the
            // earlier alarm, so repeated calls keep a single pending update.
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // 600000 ms is ten minutes; the Time round trip gives back the same instant, and RTC
            // does not wake a sleeping device.
            long nextUpdateTimeMillis = System.currentTimeMillis() + 600000;
            Time nextUpdateTime = new Time();
            nextUpdateTime.set(nextUpdateTimeMillis);
            long triggerAtMillis = nextUpdateTime.toMillis(false);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC, triggerAtMillis, pendingIntent);
        }
    }

    /**
     * Builds the addEvent query from the helper's base parameters plus the encoded event name and
     * version; nothing is sent when the base is null or there is no network.
     */
    private void sendEvent(String event, String value, String app_ver) {

    	StringBuilder urlParameters = InstallTrackerHelper.getBaseUrl(this);
    	String valueUrl = null;
        if (urlParameters != null && NetworkUtils.INSTANCE.isNetworkAvailable(this)){
            urlParameters.append("&eventName=");
            urlParameters.append(Uri.encode(event));
            urlParameters.append("&version=").append(app_ver);
            // Only these names carry an eventValue, and for others the value argument is dropped.
            // The two "Log Refer Install" names are the ones sendEventTrackingAppsInstall reports,
            // so their URL and result text gets attached.
            if (event.equals("Clicked On All Apps Footer App") || 
            	event.equals("Clicked On Drip App") || 
    			event.equals("Clicked On Groups Footer App") || 
    			event.equals("Clicked On App In News Feed") ||
    			event.equals("Log Refer") ||
    			event.equals("Log Refer Install Requets") ||
    			event.equals("Log Refer Install Request Success") ||
    			event.equals("Clicked On Radar App")) {
            	
            	try {
					// URLEncoder turns spaces into "+", so the value passes through connectToURL's
					// space replacement unchanged, while Uri.encode above produces "%20".
					valueUrl = URLEncoder.encode(value, "UTF-8");					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
    			 urlParameters.append("&eventValue=").append(valueUrl);
            }
            // The server's reply is not used.
            InstallTrackerUrlConnection.connectToURL("https://api.tracker.example/api/v1/addEvent/", urlParameters.toString());
            Log.d("InstallTracker", "send to https://api.tracker.example/api/v1/addEvent/" + urlParameters.toString());
        } else {
            Log.d("InstallTracker", "did not send");
        }
    }
    
    /**
     * Builds the same request as sendEvent, except that the value is always appended and is not
     * encoded here, so only connectToURL's space replacement applies to it.
     */
    private void sendEventBadLink(String event, String value, String app_ver) {
    	StringBuilder urlParameters = InstallTrackerHelper.getBaseUrl(this);
        if (urlParameters != null && NetworkUtils.INSTANCE.isNetworkAvailable(this)){
            urlParameters.append("&eventName=");
            urlParameters.append(Uri.encode(event)).append("&eventValue=").append(value).append("&version=").append(app_ver);                      
            InstallTrackerUrlConnection.connectToURL("https://api.tracker.example/api/v1/addEvent/", urlParameters.toString());
            Log.d("InstallTracker", "send to https://api.tracker.example/api/v1/addEvent/" + urlParameters.toString());
            
        } else {
            Log.d("InstallTracker", "did not send");
        }
    }

    /**
     * The argument is the whole URL; no base parameters or version are added and the reply is
     * ignored.
     */
    private void sendEventRestApps(String url) {
    	if(NetworkUtils.INSTANCE.isNetworkAvailable(this)){
    		InstallTrackerUrlConnection.connectToURL(url, "");
    		Log.d("InstallTracker", "send to " + url);
    	}else{
    		Log.d("InstallTracker", "did not send");
    	}
    }
    
    /**
     * Reports an install with the referral id as eventValue and isInstall=true, then sends the
     * request URL and the raw reply as a custom event.
     */
    private void sendEventTrackingAppsInstall(String referID, String app_ver) {
    	StringBuilder urlParameters = InstallTrackerHelper.getBaseUrl(this);
    	if (urlParameters != null && NetworkUtils.INSTANCE.isNetworkAvailable(this)){
            urlParameters.append("&eventName=").append(Uri.encode("Install")).append("&eventValue=").append(referID).append("&isInstall=true").append("&version=").append(app_ver);
            String result = InstallTrackerUrlConnection.connectToURL("https://api.tracker.example/api/v1/addEvent/", urlParameters.toString());
            // A failed or non-200 request becomes "", which the JSONObject constructor rejects
            // with JSONException, so the preference stays as it was.
            if (result == null)
            	result = "";
            InstallTracker.sendCustomEvent(this, "Log Refer Install Requets","Refer run link: https://api.tracker.example/api/v1/addEvent/" + urlParameters.toString() + ".    Result:    " + result);
            try {
            	
            	JSONObject jObj = new JSONObject(result);
            	String status = jObj.getString("status");
            	// Status "1" and status "0" both store "areTraked" under KEY_REFERRER; any other
            	// status, or a reply without a status key, leaves it unchanged.
            	if (status.equals("1")){
            		PreferenceHelpers.setPreference(this, Constant.KEY_REFERRER, "areTraked");
            		InstallTracker.sendCustomEvent(this, "Log Refer Install Request Success","Refer run link success: https://api.tracker.example/api/v1/addEvent/"
                			+ urlParameters.toString());
            	}
            	else {
            		if (status.equals("0")) {
            			// The error is read first, so a "0" reply without an error field throws
            			// before the preference is set.
            			String err = jObj.getString("error");
            			InstallTracker.sendCustomEvent(this, "Log Refer Install Request Success","Refer run link: " + err + ". Url: https://api.tracker.example/api/v1/addEvent/"
                			+ urlParameters.toString());
            			PreferenceHelpers.setPreference(this, Constant.KEY_REFERRER, "areTraked");
            		}
            	}
            	
            } catch (JSONException e) {
            	e.printStackTrace();
            }
            Log.d("InstallTracker", "send to https://api.tracker.example/api/v1/addEvent/" + urlParameters.toString());
    	}
    	else{
    		Log.d("InstallTracker", "did not send");
    	}
    }

    /**
     * Registers the device with addDevice using the helper's application data and stores the
     * uniqueId from the reply as the SID.
     */
    private boolean send() {
        boolean sent = false;
        String urlParameters = InstallTrackerHelper.getApplicationData(this);
        if (urlParameters != null && NetworkUtils.INSTANCE.isNetworkAvailable(this)) {
            Log.d("InstallTracker", "Add deceive send to https://api.tracker.example/api/v1/addDevice/" + urlParameters);
            String result = InstallTrackerUrlConnection.connectToURL("https://api.tracker.example/api/v1/addDevice/", urlParameters);
            // A null or empty reply skips parsing; parse errors, including a missing status or
            // uniqueId key, are caught and ignored.
            if (!TextUtils.isEmpty(result)) {
            	try {
            	JSONObject jObj = new JSONObject(result);
            	String status = jObj.getString("status");
            	// Any non-empty status, not only a success code, leads to saving uniqueId.
            	if (!status.equals(""))
            	{
            		String sid = jObj.getString("uniqueId");
            		InstallTrackerHelper.saveSid(this, sid);
            	}
            	} catch (Exception e) {}
                Log.d("result", result);
            }
            // True for any 200 reply, even one that failed to parse or gave no SID.
            if (result != null) {
                sent = true;
            }
        }
        return sent;
    }
}
