/*
 * Rotates news headlines with thumbnails inside an inflated layout. A Timer started by the
 * one-argument constructor fires every 12 seconds on the UI thread. Unless the session is paused,
 * each tick reloads when the chosen country changed or the list is empty; otherwise it steps to
 * the next article and asks Picasso for the thumbnail, and the Target shows image and title
 * together. Loading takes two Volley requests, for the latest iteration id and then for its
 * articles, each falling back to the cache on error. A parse schedules an hourly alarm that the
 * attached receiver answers.
 */
package com.bridavik.mobi.viewcustom;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.bridavik.mobi.R;
import com.bridavik.mobi.entity.InfoNews;
import com.bridavik.mobi.entity.Session;
import com.bridavik.mobi.helper.PreferenceHelpers;
import com.bridavik.mobi.tracking.InstallTracker;
import com.bridavik.mobi.util.LauncherApplication;
import com.bridavik.mobi.util.NewAppUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsWidgetCustome extends FrameLayout {
    /**
     * Rebuilt at the start of each load in loadJsonNews, so this initial value is replaced before
     * any request goes out.
     */
    String url = "https://api.newsfeed.example/api/v1/getLatestIteration/?appKey=YOUR_APP_KEY&trend=news";
    /**
     * Country of the last started load; it starts empty, so the first tick, e.g. with "World",
     * always sees a change and triggers a load.
     */
    String currentCountry = "";
    public NewsWidgetCustome(final Context context) {
        super(context);
        mContext = context;
        initView();
        timer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        // While the session is paused, ticks do nothing and the article index
                        // stays where it is.
                        if(!Session.isPause()) {

                            String country = newsCountry();

                            // A country that differs from the last one requested clears the list
                            // and reloads.
                            if(!country.equals(currentCountry)){
                                array.clear();
                                //if change location
                                Log.e("TAG", "currentCountry: " + currentCountry + "  country:  " + country);
                                // Removing before posting keeps at most one pending runJson in the
                                // queue.
                                handler.removeCallbacks(runJson);
                                handler.post(runJson);
                            }else{
                                if(array.size()>0) {
                                    // count starts at -1, so the first tick shows item 0. With 10
                                    // items, the shown order is 0..9, then back to 0.
                                    count++;
                                    // The 50 bound matches the most items parserJsonNews keeps, so
                                    // the list size normally decides the wrap.
                                    if (count >= 50 || count >= array.size()) {
                                        count = 0;
                                    }
                                    // Only starts the image load; the title changes when the
                                    // bitmap arrives, so a failed image leaves the previous
                                    // headline on screen.
                                    updateViewWidget(array.get(count).title, array.get(count).thumb);
                                }else{
                                    // Until articles arrive, each tick posts another load, even
                                    // while an earlier request is still in flight.
                                    handler.removeCallbacks(runJson);
                                    handler.post(runJson);
                                }
                            }
                        }
                    }
                });
            }
        };
        // First tick after 1 s, then every 12 s; a Timer cannot schedule again once cancelled.
        timer.schedule(mTimerTask, 1000, 12000);
    }
    /**
     * Filled by parserJsonNews and read by the timer and the receiver.
     */
    ArrayList<InfoNews> array = new ArrayList<InfoNews>();

    public NewsWidgetCustome(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public NewsWidgetCustome(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    private View view;

    private void initView(){
        // Inflated without a parent and added as the only child.
        view = inflate(getContext(), R.layout.news_widget_layout,null);
        addView(view);

    }

    Context mContext;


    Timer timer;
    TimerTask mTimerTask;
    /**
     * Title waiting for its thumbnail; the Target shows it only when the image loads.
     */
    String titleCurrent;


    private void updateViewWidget(String title, String thumbUrl){
        if(view == null){
            initView();
        }
        titleCurrent = title;
        try {
            // Cancelling first stops a slower earlier image from arriving after this one and being
            // paired with the newer title.
            Picasso.with(getContext()).cancelRequest(target);
            Picasso.with(getContext()).load(thumbUrl).into(target);
        }catch (Exception e){

        }
    }
    /**
     * Index of the article requested last; -1 before the first step.
     */
    private int count = -1;
    /**
     * Static, so it is shared by every instance; it holds the index whose image and title were
     * actually displayed.
     */
    public static int pos = -1;


    /**
     * Bound to the looper of the thread that constructs the view, so runJson runs on that thread.
     */
    Handler handler = new Handler();

    Runnable runJson = new Runnable() {
        @Override
        public void run() {
            // Without a connection nothing is requested and any queued copy is dropped; a later
            // tick with an empty list posts it again.
            if(NewAppUtil.isConnectingToInternet(getContext())){
                loadJsonNews();
            }else{
                handler.removeCallbacks(runJson);
            }
        }
    };
    /**
     * The country whose news is shown. Fallback order: the explicit setting, then the stored
     * "country" preference, then "World"; "Location" is the setting's default meaning no country
     * was chosen.
     */
    private String newsCountry(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String localCountry = prefs.getString(getContext().getString(R.string.news_country_key), "Location");
        if(localCountry.equals("Location")) {
            localCountry = PreferenceHelpers.getPreference(mContext,"country");
            if(localCountry.equals("")){
                localCountry = "World";
            }
        }
        return localCountry;
    }

    private void loadJsonNews(){
        // Stamped when the request starts, not when it succeeds, so the receiver's 20-minute check
        // counts from the last attempt.
        PreferenceHelpers.setPreference(mContext,"last_time_news",System.currentTimeMillis());
        url = "https://api.newsfeed.example/api/v1/getLatestIteration/?appKey=YOUR_APP_KEY&trend=news";
        String localCountry = newsCountry();
        // Spaces become %20, so a name like "United States" stays usable in the query; the country
        // is appended directly after the existing parameters.
        url += localCountry.replace(" ", "%20");
        // Recorded before any response arrives, so the timer stops seeing a change and readJson
        // builds the article URL for the same country.
        currentCountry = localCountry;
        Log.d("linkk api",localCountry);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.e("json",response.toString());
                readJson(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error",error.toString());
                // On failure the body cached under this URL is parsed instead, so the last good
                // iteration can still be shown offline.
                Cache cache = LauncherApplication.getInstance().getRequestQueue().getCache();
                Cache.Entry entry = cache.get(url);
                if (entry != null) {
                    try {
                        String data = new String(entry.data, "UTF-8");
                        readJson(new JSONObject(data));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Caching must be on for the error fallbacks to find anything.
        jsonObjReq.setShouldCache(true);
        LauncherApplication.getInstance().addToRequestQueue(jsonObjReq,url);
    }

    private void readJson(JSONObject data){
        String latestIteration = "";
        try {
            // Without latestIteration there is no article URL to build, so the load stops here.
            latestIteration = data.getString("latestIteration");

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // For country World and iteration 42 the path ends in json/news/World/42/news.json.
        final String urlGetNewsCountry = "https://cdn.newsfeed.example/json/news/"+currentCountry.replace(" ", "%20") +"/"+latestIteration+"/news.json";
        Log.d("linkk api",urlGetNewsCountry);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                urlGetNewsCountry, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                parserJsonNews(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Cache cache = LauncherApplication.getInstance().getRequestQueue().getCache();
                Cache.Entry entry = cache.get(urlGetNewsCountry);
                if (entry != null) {
                    try {
                        String data = new String(entry.data, "UTF-8");
                        parserJsonNews(new JSONObject(data));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        jsonObjReq.setShouldCache(true);
        LauncherApplication.getInstance().addToRequestQueue(jsonObjReq,urlGetNewsCountry);
    }
    private void parserJsonNews(JSONObject data){
        Log.d("JSONObject","parserJsonNews completed: " + data.toString());
        try {
            JSONArray arr = data.getJSONArray("articles");
            // Cleared only after the articles array is found, so a response without one keeps the
            // old list; a failure partway leaves only the items parsed so far.
            array.clear();
            // At most 50 articles are kept, e.g. a feed of 80 yields indexes 0..49.
            int length = arr.length() > 50 ? 50 : arr.length();
            for(int i=0; i<length; i++){
                JSONObject obj = arr.getJSONObject(i);
                InfoNews news = new InfoNews();
                news.title = obj.getString("headline");
                news.link = obj.getString("link");
                news.web = obj.getJSONObject("source").getString("publisher");
                news.thumb = obj.getString("image_link");
                // A missing key or nested object throws JSONException and ends the loop.
                news.fblike = obj.getJSONObject("fb_data").getInt("like_count");
                news.twperiod = obj.getJSONObject("tw_data").getInt("delta_period");
                news.liperiod = obj.getJSONObject("li_data").getInt("delta_period");
                array.add(news);
            }

            Session.setListInfoAds(array);


        } catch (JSONException e) {
            e.printStackTrace();

        }
        // Reached even after a JSONException, so the event and the alarm follow every parse
        // attempt.
        InstallTracker.sendCustomEvent(getContext(), "News Api Pulled Successfully");
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with the same action replaces any earlier hourly alarm rather than
        // stacking another.
        alarmManager.setRepeating(
                AlarmManager.RTC,
                System.currentTimeMillis(),
                AlarmManager.INTERVAL_HOUR,
                createClockTickIntent(getContext())
        );


        // Drops a load that ticks posted while this one was in flight.
        handler.removeCallbacks(runJson);
    }



    public static final  String FILTER_CALL_NEWS_API = "news.com.bridavik.mobi.CLOCK_TICK_WIDGET_CUCTOM";
    private PendingIntent createClockTickIntent(Context context) {
        Log.d("TAG","Clock tick intent");
        Intent intent = new Intent(FILTER_CALL_NEWS_API);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    private boolean mAttached;
    private final android.content.BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(FILTER_CALL_NEWS_API.equals(intent.getAction())){
                Log.d("TAG","Intent receive " + intent.getAction());
                long  current = System.currentTimeMillis();
                // With the last pull 25 minutes ago the alarm reloads; at 10 minutes it reloads
                // only if the list is empty.
                long last = PreferenceHelpers.getLong(mContext, "last_time_news");
                // Reload when the last pull is at least 20 minutes old or nothing is loaded
                if(!(current - last < 20 * 60 * 1000) || array.size() <= 0) {
                    loadJsonNews();
                }
            }
        }

    };
    private Target target =new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if(bitmap!=null) {
                // Swaps the progress bar for the content once the first image arrives; later loads
                // leave both as they are.
                view.findViewById(R.id.mainview).setVisibility(VISIBLE);
                view.findViewById(R.id.progressBar2).setVisibility(GONE);
                ((ImageView) view.findViewById(R.id.imageView)).setImageBitmap(bitmap);
                pos = count;
                TextView tv = ((TextView) view.findViewById(R.id.textView));
                tv.setText(titleCurrent);

            }
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {

        }

        @Override
        public void onPrepareLoad(Drawable drawable) {

        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mAttached) {
            mAttached = true;
            registerReceiver();
        }
    }
    /**
     * The view is detached when its activity goes away, so the headline timer ends here too.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
        }
        if (mAttached) {
            unregisterReceiver();
            mAttached = false;
        }
    }

    private void registerReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(FILTER_CALL_NEWS_API);
        // getHandler() makes onReceive run on the view's UI thread, where loadJsonNews and the
        // list are used.
        getContext().registerReceiver(mIntentReceiver, filter, null, getHandler());
    }

    private void unregisterReceiver() {
        getContext().unregisterReceiver(mIntentReceiver);
    }
}
