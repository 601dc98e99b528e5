/*
 * Drives the whole app through one scripted session under Robolectric, printing the texts on
 * screen and saving PNGs under target/launch. It first plays the device's part: a fixed network
 * location, a device id, a granted permission, and two home-screen widgets placed by sending the
 * ENABLED broadcast and creating them on the shadow widget manager. It then starts the activity
 * and alternates scripted input with live, which advances the looper, runs the services the app
 * started and fires due alarms; drag swipes between pages, touch taps the fog, and shoot renders a
 * view to a file. It ends with a store referrer broadcast and a summary of the request log that
 * Device.stubLog reads.
 */
package com.bridavik.mobi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bridavik.mobi.helper.PreferenceHelpers;
import com.bridavik.mobi.launcher.BridaVikActivity;
import com.bridavik.mobi.launcher.Workspace;
import com.bridavik.mobi.tracking.InstallTrackerHelper;
import com.bridavik.mobi.util.Constant;
import com.bridavik.mobi.widget.TrendingappsWidgetRoot;
import com.bridavik.mobi.widget.weather.WidgetClockWeather;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start example, not a test: starts the app the way Android does, does the device's part (a
 * last known location, the services the app starts, the two placed home-screen widgets, due
 * alarms), prints the texts on screen and writes PNG screenshots under target/launch/.
 * Run it with the README's start command.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = WidgetHostShadow.class, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    /**
     * Relative to the working directory; start creates it and shoot writes every screenshot into
     * it.
     */
    private final File out = new File("target/launch");

    @Test
    public void start() throws Exception {
        out.mkdirs();
        Context app = Device.app();
        // UpdateWeatherService tries the network provider first, so this is the location it uses.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(40.7);
        location.setLongitude(-74.0);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e21b47d68");
        shadowOf(Device.app()).grantPermissions(android.Manifest.permission.GET_TASKS);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The ids are kept so the widgets' views can be fetched and shot at the end.
        int trendingId = placeWidget(widgets, TrendingappsWidgetRoot.class, R.layout.trending_apps_widget_root);
        int weatherId = placeWidget(widgets, WidgetClockWeather.class, R.layout.weather_widget_item_compat);

        BridaVikActivity activity = Robolectric.buildActivity(BridaVikActivity.class).setup().get();
        // About 12 s of wall time so start-up work, started services and due alarms run before
        // anything is looked at.
        live(12000);

        System.out.println("== Offer popup");
        // The offer popup may be absent; it is shot and accepted only when its dialog exists.
        DialogFragment popup = (DialogFragment) activity.getFragmentManager().findFragmentByTag("popup_daily");
        if (popup != null && popup.getDialog() != null) {
            shoot(popup.getDialog().getWindow().getDecorView(), "offer-popup");
            popup.getView().findViewById(R.id.btnok).performClick();
            printOpened(activity);
            live(1000);
        }

        Workspace workspace = Device.find(activity.getWindow().getDecorView(), Workspace.class);
        String[] pages = {"home", "radar", "news-feed", "fog-glass"};
        // Each page after the first is reached by a leftward swipe from 80% to 20% of the width,
        // shot halfway through.
        for (int page = 0; page < pages.length; page++) {
            if (page > 0) {
                drag(workspace, workspace.getWidth() * 0.8f, workspace.getWidth() * 0.2f, "between-" + pages[page - 1] + "-and-" + pages[page]);
            }
            live(1500);
            System.out.println("== Page " + (page + 1) + ": " + pages[page]);
            printTexts(workspace.getChildAt(page));
            shoot(activity.getWindow().getDecorView(), "page-" + (page + 1) + "-" + pages[page]);
        }

        // Page 4 is the fog glass; a DOWN and UP in its centre clear a spot there.
        View fog = workspace.getChildAt(3);
        touch(fog, MotionEvent.ACTION_DOWN, fog.getWidth() / 2f, fog.getHeight() / 2f);
        touch(fog, MotionEvent.ACTION_UP, fog.getWidth() / 2f, fog.getHeight() / 2f);
        live(300);
        shoot(activity.getWindow().getDecorView(), "fog-glass-touched");

        // Three rightward swipes from 20% to 80% of the width lead back to the home page, without
        // shots.
        for (int page = 3; page > 0; page--) {
            drag(workspace, workspace.getWidth() * 0.2f, workspace.getWidth() * 0.8f, null);
        }
        live(500);
        ViewGroup home = (ViewGroup) workspace.getChildAt(0);
        // R.id.ad1 is taken as the first trending app slot; whatever activity its click starts is
        // printed next.
        View trendingSlot = home.findViewById(R.id.ad1);
        trendingSlot.performClick();
        System.out.println("== Clicked the first trending app");
        printOpened(activity);

        // As in CleanUpTest, the clean button is the home page's last child.
        Button clean = (Button) home.getChildAt(home.getChildCount() - 1);
        clean.performClick();
        ViewGroup root = (ViewGroup) workspace.getParent();
        // The click has just added the overlay as the root's last child.
        final ViewGroup overlay = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        overlay.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // The badge's whole animation can pass between two looks, so it is shot as it comes.
                overlay.measure(View.MeasureSpec.makeMeasureSpec(overlay.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(overlay.getHeight(), View.MeasureSpec.EXACTLY));
                // With the fresh measure above, the new badge gets its bounds before it is drawn.
                overlay.layout(overlay.getLeft(), overlay.getTop(), overlay.getRight(), overlay.getBottom());
                System.out.println("== Clean-up badge");
                printTexts(child);
                try {
                    shoot(activity.getWindow().getDecorView(), "clean-up-badge");
                } catch (Exception e) {
                    // shoot throws checked exceptions, which this listener method cannot declare.
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // About 0.8 s in, the rain is shot while it is still falling.
        Device.run(800);
        shoot(activity.getWindow().getDecorView(), "clean-up-rain");
        // Waits up to 20 s for the overlay to take itself off the screen.
        Device.until(() -> overlay.getParent() == null, 20000);
        System.out.println("== Clean-up done, overlay closed");
        live(1000);

        System.out.println("== Home-screen widget: trending apps");
        printTexts(widgets.getViewFor(trendingId));
        shoot(widgets.getViewFor(trendingId), "widget-trending-apps");
        System.out.println("== Home-screen widget: clock and weather");
        printTexts(widgets.getViewFor(weatherId));
        shoot(widgets.getViewFor(weatherId), "widget-clock-weather");

        System.out.println("== Install referrer from the store");
        // The store's install referrer action with a referrer extra; after a second, the tracker
        // id and the kept referrer are read back.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=launch"));
        live(1000);
        System.out.println("   tracker id " + InstallTrackerHelper.getSID(app) + ", referrer " + PreferenceHelpers.getPreference(app, Constant.KEY_REFERRER));

        System.out.println("== Requests the stand-in servers saw: " + Device.stubLog().size());
        for (String line : Device.stubLog()) {
            // Only tracker requests are listed, with the deviceInfo value up to the next space cut
            // to "...".
            if (line.startsWith("api.tracker.example")) {
                System.out.println("   " + line.replaceAll("deviceInfo=[^ ]*", "deviceInfo=..."));
            }
        }
        System.out.println("Screenshots in " + out.getAbsolutePath());
    }

    /**
     * ACTION_APPWIDGET_ENABLED goes to the provider first, as the system sends it for a provider's
     * first instance, then the widget is created with that layout and its id returned.
     */
    private int placeWidget(ShadowAppWidgetManager widgets, Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) {
        Context app = Device.app();
        Intent enabled = new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(new ComponentName(app, provider));
        app.sendBroadcast(enabled);
        Device.run(100);
        return widgets.createWidget(provider, layout);
    }

    /** The device going on: looper time, started services, due alarms. */
    private void live(long millis) throws Exception {
        // Runs in 200 ms slices so services and alarms get a turn between looper runs; the total
        // can overshoot millis by up to one slice plus that work.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Device.run(200);
            Device.runStartedServices();
            Device.fireDueAlarms();
        }
        // A final minute tick lets receivers of ACTION_TIME_TICK refresh after the wait.
        Device.app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Device.run(100);
    }

    private void drag(Workspace workspace, float fromX, float toX, String midShot) throws Exception {
        float y = workspace.getHeight() / 2f;
        // Every event shares this DOWN time, which marks them as one gesture.
        long down = SystemClock.uptimeMillis();
        workspace.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten evenly spaced moves 16 ms apart; from 0.8 to 0.2 of a width w, each step is
            // 0.06w.
            float x = fromX + (toX - fromX) * i / 10f;
            workspace.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == 5 && midShot != null) {
                shoot(workspace.getRootView(), midShot);
            }
        }
        // The UP lands on the end point 200 ms after the DOWN.
        workspace.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, toX, y, 0));
        // The display's frames: each draw moves the snap on.
        View screen = workspace.getRootView();
        Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Thirty runs of about 20 ms, each followed by a draw, give the snap roughly 0.6 s to
        // settle.
        for (int i = 0; i < 30; i++) {
            Device.run(20);
            screen.draw(frame);
        }
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void printOpened(Activity activity) {
        Intent opened = shadowOf(Device.app()).getNextStartedActivity();
        // Each call takes the next started activity off the shadow's queue, so a start is reported
        // only once.
        System.out.println("   opened: " + (opened == null ? "nothing" : opened.getAction() + " " + opened.getDataString()));
    }

    private void printTexts(View view) {
        // Hidden views and their whole subtrees are skipped.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Line breaks become " | " so each text prints on one line.
            System.out.println("   " + ((TextView) view).getText().toString().replace("\n", " | "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void shoot(View view, String name) throws Exception {
        // A view that was never laid out, such as a widget view, is measured at most 1080 by 800
        // px so it has a size.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // At least 1x1, since Bitmap.createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Dark grey shows behind the view's transparent areas.
        canvas.drawColor(Color.DKGRAY);
        view.draw(canvas);
        try (FileOutputStream file = new FileOutputStream(new File(out, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
    }
}
