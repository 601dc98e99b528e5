/*
 * Drives the news view inside a fully set-up BridaVikActivity, found in its window's view tree.
 * Each test calls the view's runJson or mTimerTask itself, then waits through Device.until for
 * array to reach the expected size. The tests cover the headline rotation, the timer ending when
 * the activity is destroyed, a changed country in the default preferences, the fallback to cached
 * Volley answers with the parser's limits, and the list on the feed page.
 */
package com.bridavik.mobi.viewcustom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.bridavik.mobi.AppTestRunner;
import com.bridavik.mobi.Device;
import com.bridavik.mobi.R;
import com.bridavik.mobi.WidgetHostShadow;
import com.bridavik.mobi.entity.InfoNews;
import com.bridavik.mobi.entity.Session;
import com.bridavik.mobi.launcher.BridaVikActivity;
import com.bridavik.mobi.launcher.Workspace;
import com.bridavik.mobi.util.LauncherApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.TimerTask;

/**
 * The headline view's timer is stopped and its 12-second ticks are run by hand.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsTest {
    private BridaVikActivity activity;
    private NewsWidgetCustome news;

    @Before
    public void start() {
        // Starts each test from an empty shared list, since changedCountryLoadsThatCountry expects
        // the view to publish its list there.
        Session.setListInfoAds(new ArrayList<InfoNews>());
        activity = Robolectric.buildActivity(BridaVikActivity.class).setup().get();
        news = Device.find(activity.getWindow().getDecorView(), NewsWidgetCustome.class);
        // With the timer cancelled, the headline and array change only at the steps each test
        // runs.
        news.timer.cancel();
    }

    private String headline() {
        return ((TextView) news.findViewById(R.id.textView)).getText().toString();
    }

    private void setCountry(String country) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(activity.getString(R.string.news_country_key), country).commit();
    }

    /** A tick: a changed country reloads, else the next headline shows. */
    private void tick(int expectedCount) {
        news.mTimerTask.run();
        Device.until(() -> news.array.size() == expectedCount, 20000);
    }

    private void load(int expectedCount) {
        // Runs the load itself, without the country check a tick makes first.
        news.runJson.run();
        Device.until(() -> news.array.size() == expectedCount, 20000);
    }

    @Test
    public void showsFirstHeadlineOfStoredCountryThenTheNext() {
        load(3);
        // The stored country is unchanged, so this tick shows the first loaded headline instead of
        // reloading.
        news.mTimerTask.run();
        Device.until(() -> headline().equals("Ocean cleanup passes first milestone"), 20000);
        assertEquals(View.VISIBLE, news.findViewById(R.id.mainview).getVisibility());
        news.mTimerTask.run();
        Device.until(() -> headline().equals("New telescope sends first images"), 20000);
    }

    @Test
    public void closedHomeStopsTheHeadlineTimer() {
        // A second activity taken through its whole lifecycle to destroy; the one from start is
        // not involved.
        NewsWidgetCustome shown = Device.find(Robolectric.buildActivity(BridaVikActivity.class).setup().pause().stop().destroy().get()
                .getWindow().getDecorView(), NewsWidgetCustome.class);
        // java.util.Timer.schedule throws IllegalStateException once the timer is cancelled, so
        // the throw shows destroy cancelled this view's timer.
        assertThrows(IllegalStateException.class, () -> shown.timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 60000));
    }

    @Test
    public void changedCountryLoadsThatCountry() {
        load(3);
        // commit writes before returning, so the next tick reads the new country.
        setCountry("United States");
        // The tick sees the changed country and reloads; that answer holds two articles, the size
        // waited for.
        tick(2);
        assertEquals("City council approves new park", news.array.get(0).title);
        assertEquals(news.array, Session.getListInfoAds());
    }

    private static JSONObject article(int i) throws Exception {
        return new JSONObject().put("headline", "Cached " + i).put("link", "https://news.example/" + i)
                .put("source", new JSONObject().put("publisher", "Archive")).put("image_link", "https://cdn.newsfeed.example/img/" + i + ".png")
                .put("fb_data", new JSONObject().put("like_count", i)).put("tw_data", new JSONObject().put("delta_period", i))
                .put("li_data", new JSONObject().put("delta_period", i));
    }

    /** An expired cached answer for a country the server does not know, so each request fails. */
    private static void cache(String country, JSONArray articles) throws Exception {
        Cache cache = LauncherApplication.getInstance().getRequestQueue().getCache();
        // The second entry is stored under iteration 5, the value the first answer reports.
        put(cache, "https://api.newsfeed.example/api/v1/getLatestIteration/?appKey=YOUR_APP_KEY&trend=news" + country, "{\"latestIteration\":\"5\"}");
        put(cache, "https://cdn.newsfeed.example/json/news/" + country + "/5/news.json", new JSONObject().put("articles", articles).toString());
    }

    private static void put(Cache cache, String url, String body) {
        Cache.Entry entry = new Cache.Entry();
        entry.data = body.getBytes();
        cache.put(url, entry);
    }

    @Test
    public void failedServerFallsBackToCacheAndParserStopsAtFiftyOrAtABadArticle() throws Exception {
        JSONArray sixty = new JSONArray();
        // Sixty articles, ten more than the parser keeps.
        for (int i = 0; i < 60; i++) {
            sixty.put(article(i));
        }
        cache("Atlantis", sixty);
        setCountry("Atlantis");
        tick(50);
        // The last kept article is the 50th in order, so the first 50 are kept.
        assertEquals("Cached 49", news.array.get(49).title);

        // The third article's source has no publisher. Parsing stops there, so article 3 after it
        // is dropped as well and only two remain.
        JSONArray broken = new JSONArray().put(article(0)).put(article(1)).put(article(2).put("source", new JSONObject())).put(article(3));
        cache("Lemuria", broken);
        // A country other than Atlantis, so the next tick reloads again.
        setCountry("Lemuria");
        tick(2);
        assertEquals("Cached 1", news.array.get(1).title);
    }

    @Test
    public void feedPageListsEachArticleWithTitleAndPublisher() {
        load(3);
        Workspace workspace = Device.find(activity.getWindow().getDecorView(), Workspace.class);
        ListView list = Device.find(workspace, ListView.class);
        // Scrolling the workspace to the list's left edge brings the feed page into view.
        workspace.scrollTo(list.getLeft(), 0);
        assertEquals(3, list.getAdapter().getCount());
        // Builds the second row. Its title goes in textView and its publisher in textw.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("New telescope sends first images", ((TextView) row.findViewById(R.id.textView)).getText().toString());
        assertEquals("Science Wire", ((TextView) row.findViewById(R.id.textw)).getText().toString());
    }
}
