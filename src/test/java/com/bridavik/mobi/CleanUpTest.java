/*
 * Robolectric tests of the memory clean-up flow and the fog glass page. The first test taps the
 * home page's last button, watches the overlay that appears on top of the Workspace's parent, and
 * waits in wall-clock time through Device.until for the fog, one Cleaner badge and the overlay's
 * removal. The second lays out a DrawView by hand and reads pixel alpha from renders before and
 * after touches.
 */
package com.bridavik.mobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bridavik.mobi.launcher.BridaVikActivity;
import com.bridavik.mobi.launcher.Workspace;
import com.bridavik.mobi.viewcustom.Cleaner;
import com.bridavik.mobi.viewcustom.DrawView;
import com.bridavik.mobi.viewcustom.RainGlassEffectView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class CleanUpTest {

    @Test
    public void cleanButtonRunsRainThenBadgeThenCloses() {
        BridaVikActivity activity = Robolectric.buildActivity(BridaVikActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // The Workspace's parent is the layout the overlay is added to, and the Workspace's first
        // page is home.
        ViewGroup root = (ViewGroup) Device.find(decor, Workspace.class).getParent();
        ViewGroup home = (ViewGroup) Device.find(decor, Workspace.class).getChildAt(0);
        // The clean button is taken to be the home page's last child; the text check below guards
        // that assumption.
        Button clean = (Button) home.getChildAt(home.getChildCount() - 1);
        assertEquals(activity.getString(R.string.clean_your_phone_memory), clean.getText().toString());

        clean.performClick();
        // The click adds the overlay as the root's last child, and the listener is set before any
        // looper time passes, so a child added later is recorded.
        final ViewGroup overlay = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        final List<View> added = new ArrayList<>();
        overlay.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                added.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        RainGlassEffectView rain = (RainGlassEffectView) overlay.getChildAt(0);
        assertEquals(root.getWidth(), rain.getLayoutParams().width);
        // The rain falls over the content while the fog fades in.
        final ViewGroup content = activity.findViewById(android.R.id.content);
        // Waits up to 20 s of wall time for a second child in the content frame.
        Device.until(() -> content.getChildCount() == 2, 20000);

        // The overlay's parent going null marks the end of the flow.
        Device.until(() -> overlay.getParent() == null, 20000);
        // Exactly one child arrives after the listener was set: the Cleaner badge.
        assertEquals(1, added.size());
        Cleaner cleaner = (Cleaner) added.get(0);
        String badge = ((TextView) cleaner.getChildAt(0)).getText().toString();
        // A whole number of megabytes, then the two string resources on their own lines, e.g. "512
        // MB", newline, the of_ram text, newline, the released text.
        assertTrue(badge, badge.matches("\\d+ MB\\n" + activity.getString(R.string.of_ram) + "\\n" + activity.getString(R.string.released)));
        // Back to one child, so the fog layer added during the flow is gone.
        assertEquals(1, content.getChildCount());
    }

    /**
     * Renders the whole view into a new ARGB bitmap and returns that pixel's alpha; 0 means fully
     * cleared.
     */
    private static int alphaAt(View view, int x, int y) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return Color.alpha(shot.getPixel(x, y));
    }

    /**
     * Only a DOWN event is sent; the asserts after each call show that is enough to clear the
     * spot.
     */
    private static void touch(View view, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /**
     * Native graphics mode makes view.draw paint real pixels for alphaAt to read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fogGlassClearsWhereTouchedAndKeepsEarlierClears() {
        // The activity is built but not set up; it only supplies a context.
        DrawView fog = new DrawView(Robolectric.buildActivity(BridaVikActivity.class).get());
        fog.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        fog.layout(0, 0, 480, 800);
        assertTrue(alphaAt(fog, 200, 300) > 0);
        touch(fog, 200, 300);
        assertEquals(0, alphaAt(fog, 200, 300));
        // A point 45 px below the touch stays fogged, so the cleared spot has a bounded size.
        assertTrue(alphaAt(fog, 200, 345) > 0);
        touch(fog, 100, 600);
        assertEquals(0, alphaAt(fog, 100, 600));
        // The first spot is still clear after the second touch, so clears add up instead of being
        // fogged over again.
        assertEquals(0, alphaAt(fog, 200, 300));
    }
}
