/*
 * Checks the recommended-app list from its server fetch into the shared Session and through each
 * view that shows it. Those views are the trending row inside the launcher, the home-screen widget
 * filled on the resume broadcast, the drip bubble and the rotating radar of CircleAppView
 * children; the throttle on list calls and the icon cache are checked too.
 * Session.getListRecommend is static state, so every test begins by emptying it, and tests that
 * wait for six entries rely on the stubbed list answer served through Device. Requests are counted
 * by matching path text in Device's stub log.
 */
package com.bridavik.mobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridavik.mobi.entity.AppRecommend;
import com.bridavik.mobi.entity.Session;
import com.bridavik.mobi.helper.ImageLoader;
import com.bridavik.mobi.helper.ImageMeta;
import com.bridavik.mobi.helper.PreferenceHelpers;
import com.bridavik.mobi.launcher.BridaVikActivity;
import com.bridavik.mobi.launcher.Workspace;
import com.bridavik.mobi.util.Constant;
import com.bridavik.mobi.util.NewAppUtil;
import com.bridavik.mobi.viewcustom.CircleAppView;
import com.bridavik.mobi.viewcustom.CircleLayout;
import com.bridavik.mobi.viewcustom.WaterDripEffect;
import com.bridavik.mobi.widget.TrendingappsWidget;
import com.bridavik.mobi.widget.TrendingappsWidgetRoot;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(AppTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class RecommendedAppsTest {

    @Before
    public void emptyList() {
        // Starting empty makes each activity fetch the list again instead of reusing one left by
        // an earlier test.
        Session.setListRecommend(new ArrayList<AppRecommend>());
    }

    /**
     * Builds count entries from the same JSON keys the server uses, numbered from 1, so names run
     * "App 1" to "App <count>" and each entry has its own id, icon and store link.
     */
    static List<AppRecommend> apps(int count) throws Exception {
        List<AppRecommend> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            list.add(new AppRecommend(new JSONObject().put("ID_App", "id" + i).put("title", "App " + i)
                    .put("urlImg", "https://api.appsfeed.example/img/app" + i + ".png").put("urlApps", "https://play.example/app" + i)));
        }
        return list;
    }

    private static int appListCalls() throws Exception {
        // Counts logged requests whose line contains the list endpoint path; tests compare this
        // count before and after an action.
        return Device.stubLogCount("/api/v1/apps/");
    }

    @Test
    public void serverListReachesTrendingViewAndClickOpensAndTracks() throws Exception {
        BridaVikActivity activity = Robolectric.buildActivity(BridaVikActivity.class).setup().get();
        Device.until(() -> Session.getListRecommend().size() == 6, 20000);
        assertEquals("Star Notes", Session.getListRecommend().get(0).getName());

        // Finds the trending row in the live view tree; a slot's tag is the entry it shows, which
        // is what the click must open.
        TrendingappsWidget trending = Device.find(activity.getWindow().getDecorView(), TrendingappsWidget.class);
        View slot = trending.findViewById(R.id.ad1);
        AppRecommend shown = (AppRecommend) slot.getTag();
        assertEquals(shown.getName(), ((TextView) trending.findViewById(R.id.name1)).getText().toString());
        shadowOf(Device.app()).clearNextStartedActivities();
        slot.performClick();
        Intent opened = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(shown.getAppUrl(), opened.getDataString());
        // The click event goes out from a started service, which must run before the log is
        // searched.
        Device.runStartedServices();
        assertTrue(Device.stubLogHas("/api/v1/addEvent/", "eventName=Clicked%20On%20Trending%20Widget%20Apps"));
    }

    @Test
    public void homeScreenWidgetFillsOnResumeBroadcastAndSlotOpensItsApp() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(Device.app()));
        // Robolectric hosts the widget provider here, so its RemoteViews can be inflated and
        // clicked.
        int id = widgets.createWidget(TrendingappsWidgetRoot.class, R.layout.trending_apps_widget_root);
        Session.setListRecommend(apps(3));
        // The resume broadcast is what makes the provider redraw from Session's list.
        Device.app().sendBroadcast(new Intent(Constant.REQUEST_BOARDCAST_ONRESUME));
        Device.until(() -> "App 2".contentEquals(((TextView) widgets.getViewFor(id).findViewById(R.id.name2)).getText()), 10000);
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.ad3).getVisibility());

        widgets.getViewFor(id).findViewById(R.id.ad2).performClick();
        Device.run(100);
        Intent opened = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals("https://play.example/app2", opened.getDataString());
        // The start comes from outside an activity, so the intent needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Icons that never load still leave names and working slots.
        Session.setListRecommend(Arrays.asList(new AppRecommend(new JSONObject().put("ID_App", "gone").put("title", "No Icon")
                .put("urlImg", "https://api.appsfeed.example/gone.png").put("urlApps", "https://play.example/gone"))));
        Device.app().sendBroadcast(new Intent(Constant.REQUEST_BOARDCAST_ONRESUME));
        Device.run(500);
        assertEquals("No Icon", ((TextView) widgets.getViewFor(id).findViewById(R.id.name1)).getText().toString());
        widgets.getViewFor(id).findViewById(R.id.ad1).performClick();
        Device.run(100);
        assertEquals("https://play.example/gone", shadowOf(Device.app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void trendingViewFillsPresentSlotsOrFourDistinctPicks() throws Exception {
        BridaVikActivity activity = Robolectric.buildActivity(BridaVikActivity.class).setup().get();
        // Built directly, so showAds can be called with lists that the test sets.
        TrendingappsWidget trending = new TrendingappsWidget(activity, 50, 12, 4);
        Session.setListRecommend(apps(2));
        trending.showAds();
        assertEquals("App 2", ((TextView) trending.findViewById(R.id.name2)).getText().toString());
        // With two entries only slots 1 and 2 are filled; slot 3 is hidden but keeps its space.
        assertEquals(View.INVISIBLE, trending.findViewById(R.id.ad3).getVisibility());

        Session.setListRecommend(apps(9));
        trending.showAds();
        Set<String> names = new HashSet<>();
        for (int slot : new int[] {R.id.name1, R.id.name2, R.id.name3, R.id.name4}) {
            names.add(((TextView) trending.findViewById(slot)).getText().toString());
        }
        // With nine entries the four slots pick distinct apps, and picking them must leave
        // Session's list at all nine.
        assertEquals(4, names.size());
        assertEquals(9, Session.getListRecommend().size());
    }

    @Test
    public void dripBubbleWithEmptyListAsksForAppsAndHides() throws Exception {
        // Not set up: the bubble is built on a bare activity, so its own request is the only list
        // call counted.
        BridaVikActivity activity = Robolectric.buildActivity(BridaVikActivity.class).get();
        int before = appListCalls();
        WaterDripEffect drip = new WaterDripEffect(activity, 160);
        // With no apps the bubble hides itself and asks for the list once; the list then arrives
        // with six entries.
        assertEquals(View.INVISIBLE, drip.getVisibility());
        Device.until(() -> Session.getListRecommend().size() == 6, 20000);
        assertEquals(before + 1, appListCalls());
    }

    @Test
    public void noNewListCallWithinTwentyMinutesOfTheLast() throws Exception {
        NewAppUtil.initLauncherAppUntil(Device.app());
        Session.setListRecommend(apps(2));
        // 19 minutes since the last call is inside the window, so getListAppRecomment must not
        // make a request.
        PreferenceHelpers.setPreference(Device.app(), Constant.LAST_TIME_CALL_API_TRENDING, System.currentTimeMillis() - 19 * 60 * 1000);
        int before = appListCalls();
        NewAppUtil.getInstance().getListAppRecomment();
        Device.run(500);
        assertEquals(before, appListCalls());

        // 21 minutes is outside the window, so exactly one request is made and the list grows to
        // six.
        PreferenceHelpers.setPreference(Device.app(), Constant.LAST_TIME_CALL_API_TRENDING, System.currentTimeMillis() - 21 * 60 * 1000);
        NewAppUtil.getInstance().getListAppRecomment();
        Device.until(() -> Session.getListRecommend().size() == 6, 20000);
        assertEquals(before + 1, appListCalls());
    }

    @Test
    public void radarTurnsWithinOneCircleAndFollowsTheFingerAroundItsCentre() throws Exception {
        BridaVikActivity activity = Robolectric.buildActivity(BridaVikActivity.class).setup().get();
        Device.until(() -> Session.getListRecommend().size() == 6, 20000);
        CircleLayout radar = Device.find(activity.getWindow().getDecorView(), CircleLayout.class);
        CircleAppView app = (CircleAppView) radar.getChildAt(0);
        // After the animation runs for 1.5 s and is then paused, the angle must still be
        // normalised to [0, 360).
        Device.run(1500);
        radar.onPause();
        assertTrue(String.valueOf(app.getAngle()), app.getAngle() >= 0 && app.getAngle() < 360);

        // From right of the ring's centre (bottom middle) to above it: a quarter turn.
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        // The radius r is half the screen width minus 10, so both touch points fall on a circle
        // around (width/2, height).
        float r = screen.x / 2f - 10;
        float before = app.getAngle();
        long down = SystemClock.uptimeMillis();
        radar.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, screen.x / 2f + r, screen.y, 0));
        radar.onTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, screen.x / 2f, screen.y - r, 0));
        // The finger moves from angle 0 to straight up, which is 270 degrees when y points down.
        // The modulo pair folds a negative difference into [0, 360): -90 gives (-90 + 360) % 360 =
        // 270. The check allows 0.5 degrees of slack.
        assertEquals(270f, ((app.getAngle() - before) % 360 + 360) % 360, 0.5f);
    }

    @Test
    public void radarViewClaimsAFreeSlot() throws Exception {
        BridaVikActivity activity = Robolectric.buildActivity(BridaVikActivity.class).get();
        // listPosition is static; marking every slot taken except ring 2 slot 3 forces the new
        // view into that one.
        for (boolean[] ring : CircleLayout.listPosition) {
            Arrays.fill(ring, true);
        }
        CircleLayout.listPosition[2][3] = false;
        CircleAppView view = new CircleAppView(activity);
        view.initView(apps(1).get(0), null, 100, 1);
        assertTrue(CircleLayout.listPosition[2][3]);
        // The view then takes that slot's angle from anglesList and distance level 350.
        assertEquals(350, view.getDistanceLevel());
        assertEquals(CircleLayout.anglesList[2][3], view.getAngle(), 0f);
        // Frees every slot again, so views created by later tests in this JVM still find room.
        for (boolean[] ring : CircleLayout.listPosition) {
            Arrays.fill(ring, false);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageLoaderCachesUnderItsMetaAndDropsAnExpiredLimitedEntry() throws Exception {
        int before = Device.stubLogCount("/img/cache-test.png");
        JSONObject feed = new JSONObject().put("ID_App", "cache-test").put("title", "Cached").put("urlImg", "https://api.appsfeed.example/img/cache-test.png");
        // Two loads of the same meta must fetch the image once; the second load comes from the
        // cache.
        assertNotNull(ImageLoader.getDrawableWithImageMetaSync(Device.app(), ImageMeta.imageMetaFromJsonDefault(feed)));
        assertNotNull(ImageLoader.getDrawableWithImageMetaSync(Device.app(), ImageMeta.imageMetaFromJsonDefault(feed)));
        assertEquals(before + 1, Device.stubLogCount("/img/cache-test.png"));

        // A copy with another id, so the limited entry is cached apart from the default one.
        JSONObject limited = new JSONObject(feed.toString()).put("ID_App", "cache-limited");
        // A limit of 0 makes a cached entry already expired, so each of these two loads fetches
        // again, for a total of before + 1 + 2.
        ImageLoader.getDrawableWithImageMetaSync(Device.app(), ImageMeta.imageMetaFromJsonLimit(limited, 0));
        ImageLoader.getDrawableWithImageMetaSync(Device.app(), ImageMeta.imageMetaFromJsonLimit(limited, 0));
        assertEquals(before + 3, Device.stubLogCount("/img/cache-test.png"));

        // Cache hits close the files they decode; an afternoon time comes back as the afternoon.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 40; i++) {
            ImageLoader.getDrawableWithImageMetaSync(Device.app(), ImageMeta.imageMetaFromJsonDefault(feed));
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 20);

        ImageMeta afternoon = ImageMeta.imageMetaFromJsonLimit(feed, 1);
        Calendar time = Calendar.getInstance();
        time.set(2026, 2, 1, 15, 30);
        afternoon.setTime(time.getTime());
        Calendar back = Calendar.getInstance();
        // The meta's time goes out through its JSON form and back in via imageMetaFromJsonPref;
        // the hour must still read 15.
        back.setTime(ImageMeta.imageMetaFromJsonPref(new JSONObject(afternoon.getJsonObject().toString())).getTime());
        assertEquals(15, back.get(Calendar.HOUR_OF_DAY));
    }
}
