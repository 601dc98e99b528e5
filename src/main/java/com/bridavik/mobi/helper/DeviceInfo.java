/*
 * Builds JSON objects describing the device from Build fields, the secure Android id, the Wi-Fi
 * MAC and the network operator name. The first getJsonObjectDeviceInfo overload also adds
 * latitude, longitude, language and a country value. That value is the first field of the entry in
 * the CountryCodes resource array that matches the SIM country. Failures in the Wi-Fi and
 * telephony lookups are caught and replaced by fixed fallback values.
 */
package com.bridavik.mobi.helper;

import android.content.Context;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bridavik.mobi.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
  private final static String DEVICE_OS = "DEVICE_OS";
  private final static String LATITUDE = "LATITUDE";
  private final static String LONGITUDE = "LONGITUDE";
  private final static String LANGUAGE_CODE = "LANGUAGE_CODE";
  private final static String COUNTRY = "COUNTRY";
  private final static String MANUFACTURER = "MANUFACTURER";
  private final static String MODEL = "MODEL";
  private final static String ANDROID_ID = "ANDROID_ID";
  private final static String MAC_ADDRESS = "MAC_ADDRESS";
  private static final String SERIAL = "SERIAL";
  private final static String TELEPHONY_CARRIER = "TELEPHONY_CARRIER";

  /**
   * location must not be null, since getLatitude is called on it unchecked. Each key is the
   * constant's own text, such as "LATITUDE".
   */
  public static JSONObject getJsonObjectDeviceInfo(Context context, Location location)
          throws JSONException {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put(DEVICE_OS, "Android");
    jsonObject.put(LATITUDE, location.getLatitude());
    jsonObject.put(LONGITUDE, location.getLongitude());
    jsonObject.put(LANGUAGE_CODE, Locale.getDefault().getLanguage());

    jsonObject.put(COUNTRY, DeviceInfo.GetCountryZipCode(context));
    jsonObject.put(MANUFACTURER, android.os.Build.MANUFACTURER);
    jsonObject.put(MODEL, android.os.Build.MODEL);
    jsonObject.put(SERIAL, android.os.Build.SERIAL);
    jsonObject.put(ANDROID_ID, Settings.Secure.getString(context.getContentResolver(),
            Settings.Secure.ANDROID_ID));

    String mac = null;
    try {
      WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      WifiInfo wifiInf = wifiMan.getConnectionInfo();
      // A null manager, connection info or MAC throws here and lands in the catch, leaving mac
      // null.
      mac = wifiInf.getMacAddress().toUpperCase();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // org.json drops a key put with a null value, so the fallback keeps MAC_ADDRESS present.
    if (mac == null) {
      mac = "00:00:00:00";
    }
    jsonObject.put(MAC_ADDRESS, mac);

    String carrierName = null;
    try {
      TelephonyManager manager =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      carrierName = manager.getNetworkOperatorName();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Empty rather than null, so the TELEPHONY_CARRIER key stays in the object.
    if (carrierName == null) {
      carrierName = "";
    }
    jsonObject.put(TELEPHONY_CARRIER, carrierName);
    return jsonObject;
  }

  /**
   * Same steps as the overload above but without location, language and country.
   */
  public static JSONObject getJsonObjectDeviceInfo(Context context) throws JSONException {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put(DEVICE_OS, "Android");
    jsonObject.put(MANUFACTURER, android.os.Build.MANUFACTURER);
    jsonObject.put(MODEL, android.os.Build.MODEL);
    jsonObject.put(SERIAL, android.os.Build.SERIAL);

    jsonObject.put(ANDROID_ID, Settings.Secure.getString(context.getContentResolver(),
            Settings.Secure.ANDROID_ID));

    String mac = null;
    try {
      WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      WifiInfo wifiInf = wifiMan.getConnectionInfo();
      mac = wifiInf.getMacAddress().toUpperCase();
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (mac == null) {
      mac = "00:00:00:00";
    }
    jsonObject.put(MAC_ADDRESS, mac);

    String carrierName = null;
    try {
      TelephonyManager manager =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      carrierName = manager.getNetworkOperatorName();
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (carrierName == null) {
      carrierName = "";
    }
    jsonObject.put(TELEPHONY_CARRIER, carrierName);
    return jsonObject;
  }

  public static String getAndroidId(Context context) {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  /**
   * Returns "" when there is no telephony service, no SIM country, no matching entry, or any
   * exception, since the catch is empty. Example: SIM ISO "us" becomes "US", and an entry whose
   * second field trims to "US" yields its first field.
   */
  public static String GetCountryZipCode(Context context) {
    String CountryID = "";
    String CountryZipCode = "";
    try {
      TelephonyManager manager =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      if (manager != null && manager.getSimCountryIso() != null) {
        CountryID = manager.getSimCountryIso().toUpperCase();
      }

      if (CountryID != null && !CountryID.equals("")) {
        // Each entry is "code,ISO": the second field is compared and the first returned. An entry
        // with no comma throws, which ends the search with an empty result.
        String[] countryCodes = context.getResources().getStringArray(R.array.CountryCodes);
        for (int i = 0; i < countryCodes.length; i++) {
          String[] fields = countryCodes[i].split(",");
          // Both sides of the comparison are trimmed, but fields[0] is returned untrimmed, so
          // spaces before the comma stay in the result.
          if (fields[1].trim().equals(CountryID.trim())) {
            CountryZipCode = fields[0];
            break;
          }
        }
      }
    } catch (Exception e) {
    }
    return CountryZipCode;
  }
}
