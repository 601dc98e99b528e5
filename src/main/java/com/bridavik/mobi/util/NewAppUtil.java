/*
 * Network code for the launcher's recommendation data. A singleton bound to one context fetches
 * the recommend list through the shared Volley queue, throttled by a timestamp in preferences. It
 * stores the list in Session and notifies the context if it is an AsyncResponse. The static offer
 * request chains on the offer id already in Session, stores the reply there and may show a popup.
 * initLauncherAppUntil must run before getInstance.
 */
package com.bridavik.mobi.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bridavik.mobi.entity.AppRecommend;
import com.bridavik.mobi.entity.FunnelEntity;
import com.bridavik.mobi.entity.Session;
import com.bridavik.mobi.helper.PreferenceHelpers;
import com.bridavik.mobi.launcher.fragment.PopupDailyFragment;
import com.bridavik.mobi.tracking.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the recommended apps and the offer (funnel) items, and opens their links.
 */
public class NewAppUtil {
    public static final String URL_RECOMMEND_APPS = "https://api.appsfeed.example/api/v1/apps/?appKey=YOUR_APP_KEY";
    public static final String URL_FUNNEL_ITEM = "https://api.appsfeed.example/api/v1/offer/?appKey=YOUR_APP_KEY&lastOfferId=";
    /**
     * 20 minutes expressed in milliseconds: 1,200,000.
     */
    private static final long INTERVAL_CALL_API_TRENDING = 20 * 60 * 1000;
    private static NewAppUtil instance;
    private final Context mContext;

    private NewAppUtil(Context context) {
        mContext = context;
    }

    /**
     * A context that implements AsyncResponse is told after each new list.
     */
    public static void initLauncherAppUntil(Context context) {
        // Each call replaces the previous instance, so the most recent context is the one that
        // gets notified.
        instance = new NewAppUtil(context);
    }

    public static NewAppUtil getInstance() {
        return instance;
    }

    /**
     * Makes no call while the list is not empty and the last call is under 20 minutes old.
     */
    public void getListAppRecomment() {
        long last = PreferenceHelpers.getLong(mContext, Constant.LAST_TIME_CALL_API_TRENDING);
        // With a non-empty list and a last call 10 minutes ago, no request is made. An empty list
        // always triggers a request. An unset timestamp reads as 0, which is always far enough in
        // the past.
        if (!Session.getListRecommend().isEmpty() && System.currentTimeMillis() - last < INTERVAL_CALL_API_TRENDING) {
            return;
        }
        // The time is saved before the reply arrives. If the request fails while an older list is
        // still held, the next try waits out the full 20 minutes.
        PreferenceHelpers.setPreference(mContext, Constant.LAST_TIME_CALL_API_TRENDING, System.currentTimeMillis());
        JsonArrayRequest request = new JsonArrayRequest(URL_RECOMMEND_APPS, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<AppRecommend> list = new ArrayList<AppRecommend>();
                try {
                    // A single malformed entry throws the whole reply away, and Session keeps its
                    // previous list.
                    for (int i = 0; i < response.length(); i++) {
                        list.add(new AppRecommend(response.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    Log.e("NewAppUtil", "bad app list", e);
                    return;
                }
                Session.setListRecommend(list);
                if (mContext instanceof AsyncResponse) {
                    ((AsyncResponse) mContext).processFinish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("NewAppUtil", "app list failed: " + error);
            }
        });
        LauncherApplication.getInstance().addToRequestQueue(request, URL_RECOMMEND_APPS);
    }

    /**
     * Asks for the offer after the one Session holds, stores it in Session and, unless it is
     * empty, shows it in a PopupDailyFragment.
     */
    public static void getFunnelItem(final Activity activity) {
        FunnelEntity current = Session.getFunnelEntity();
        // The offer id is URL-encoded; with no current offer, lastOfferId is sent empty.
        String url = URL_FUNNEL_ITEM + (current == null || current.getOfferId() == null ? "" : Uri.encode(current.getOfferId()));
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                FunnelEntity item = new FunnelEntity();
                item.setHtml(response.optString("html"));
                // Missing keys stay null here rather than "", while html falls back to "". Missing
                // frequency and step read as 0, and a missing isEmpty reads as false, so the popup
                // is shown in that case.
                item.setOfferId(response.optString("offerId", null));
                item.setAndroidPackage(response.optString("androidPackage", null));
                item.setUrlApps(response.optString("urlApps", null));
                item.setAttempts(response.optString("attempts", null));
                item.setFrequency(response.optInt("frequency"));
                item.setStep(response.optInt("step"));
                item.setIsEmpty(response.optBoolean("isEmpty"));
                item.setDayOfYear(response.optString("dayOfYear"));
                Session.setFunnelEntity(item);
                if (!item.isEmpty()) {
                    new PopupDailyFragment().show(activity.getFragmentManager(), "popup_daily");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("NewAppUtil", "offer failed: " + error);
            }
        });
        LauncherApplication.getInstance().addToRequestQueue(request, url);
    }

    /**
     * Opens the link in whatever handles it; outside an Activity it needs a new task.
     */
    public static void openURL(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK; without it, startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Delegates to the NetworkUtils singleton, which treats no active network as offline.
     */
    public static boolean isConnectingToInternet(Context context) {
        return NetworkUtils.INSTANCE.isNetworkAvailable(context);
    }
}
