/*
 * Tests the home Workspace: its four pages after start, how the page transformer chosen under
 * Constant.KEY_TRANFORM_DEFAULT moves pages during a scroll, the mapping from that preference
 * value to a transformer class, and the ZInterpolator curve. Each transformer test writes the
 * preference first and only then creates the activity or Workspace. The bare Workspace tests
 * measure and lay it out by hand at 100 by 200 px, so one page is 100 px and a scroll of 50 is
 * half a page.
 */
package com.bridavik.mobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bridavik.mobi.launcher.BridaVikActivity;
import com.bridavik.mobi.launcher.Workspace;
import com.bridavik.mobi.util.Constant;
import com.bridavik.mobi.viewcustom.ClockWidgetCustome;
import com.bridavik.mobi.viewcustom.DrawView;
import com.bridavik.mobi.viewcustom.NewsWidgetCustome;
import com.bridavik.mobi.widget.TrendingappsWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class HomeScreenTest {

    @Test
    public void startShowsFourPagesAndFlipScalesTheIncomingPage() {
        // Value 4 picks Flip, as the mapping test below checks.
        PreferenceManager.getDefaultSharedPreferences(Device.app()).edit().putString(Constant.KEY_TRANFORM_DEFAULT, "4").commit();
        ActivityController<BridaVikActivity> controller = Robolectric.buildActivity(BridaVikActivity.class).setup();
        BridaVikActivity activity = controller.get();
        // About 200 ms of looper time so the pages are added.
        Device.run(200);

        View content = activity.findViewById(android.R.id.content);
        Workspace workspace = Device.find(content, Workspace.class);
        // Launch names the four pages home, radar, news-feed and fog-glass, in this order.
        assertEquals(4, workspace.getChildCount());
        LinearLayout home = (LinearLayout) workspace.getChildAt(0);
        assertTrue(home.getChildAt(0) instanceof ClockWidgetCustome);
        assertTrue(home.getChildAt(1) instanceof NewsWidgetCustome);
        assertTrue(home.getChildAt(2) instanceof TrendingappsWidget);
        assertTrue(workspace.getChildAt(2) instanceof ListView);
        assertTrue(workspace.getChildAt(3) instanceof DrawView);

        // Half a page width of scroll leaves page 1 halfway in, so Flip shrinks it below full
        // size, by the same factor on both axes.
        workspace.scrollTo(workspace.getWidth() / 2, 0);
        View incoming = workspace.getChildAt(1);
        assertTrue(incoming.getScaleX() < 1f);
        assertEquals(incoming.getScaleX(), incoming.getScaleY(), 0f);
        // Takes the activity through pause, stop and destroy before the test ends.
        controller.pause().stop().destroy();
    }

    @Test
    public void chosenTransformerGetsSignedProgressClampedToOnePage() {
        // Value 2 picks CubeIn.
        PreferenceManager.getDefaultSharedPreferences(Device.app()).edit().putString(Constant.KEY_TRANFORM_DEFAULT, "2").commit();
        Workspace workspace = new Workspace(Device.app());
        for (int i = 0; i < 3; i++) {
            workspace.addView(new View(Device.app()));
        }
        workspace.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        workspace.layout(0, 0, 100, 200);
        // Half a page: page 0 is half off to the left and page 1 half in from the right.
        workspace.scrollTo(50, 0);
        // CubeIn turns a page by 90 degrees times its progress: left of the screen positive, right negative.
        assertEquals(45f, workspace.getChildAt(0).getRotationY(), 0.01f);
        // Page 1 is half in from the right: progress -0.5, so -45 degrees.
        assertEquals(-45f, workspace.getChildAt(1).getRotationY(), 0.01f);
        // Page 2 is 1.5 pages to the right, but its progress is clamped to -1, giving -90 rather
        // than -135.
        assertEquals(-90f, workspace.getChildAt(2).getRotationY(), 0.01f);
    }

    @Test
    public void plainTransformerLeavesEveryPageUntilted() {
        // Value 1 picks EffectTransformer, which the asserts show leaves a half-shown page with no
        // rotation on either axis.
        PreferenceManager.getDefaultSharedPreferences(Device.app()).edit().putString(Constant.KEY_TRANFORM_DEFAULT, "1").commit();
        Workspace workspace = new Workspace(Device.app());
        workspace.addView(new View(Device.app()));
        workspace.addView(new View(Device.app()));
        workspace.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        workspace.layout(0, 0, 100, 200);
        workspace.scrollTo(50, 0);
        assertEquals(0f, workspace.getChildAt(1).getRotationX(), 0f);
        assertEquals(0f, workspace.getChildAt(1).getRotationY(), 0f);
    }

    @Test
    public void unsetChoiceMeansFlipAndEachValueItsTransformer() throws Exception {
        // createTransformer is not public, so it is reached by reflection; invoking it with a null
        // receiver shows it is static.
        java.lang.reflect.Method create = Workspace.class.getDeclaredMethod("createTransformer", android.content.Context.class);
        create.setAccessible(true);
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Device.app());
        // With no value written yet in this test, the result is Flip.
        assertEquals(com.bridavik.mobi.transformer.Flip.class, create.invoke(null, Device.app()).getClass());
        String[] names = {"EffectTransformer", "CubeIn", "CubeOut", "Flip"};
        for (int i = 0; i < names.length; i++) {
            // Values 1 to 4 are written as strings, matching the names in order.
            prefs.edit().putString(Constant.KEY_TRANFORM_DEFAULT, String.valueOf(i + 1)).commit();
            assertEquals(names[i], create.invoke(null, Device.app()).getClass().getSimpleName());
        }
    }

    @Test
    public void zInterpolatorRunsFromZeroToOneRisingFastestEarly() {
        Workspace.ZInterpolator z = new Workspace.ZInterpolator(0.5f);
        assertEquals(0f, z.getInterpolation(0f), 1e-6f);
        assertEquals(1f, z.getInterpolation(1f), 1e-6f);
        float last = 0f;
        // Ten samples at 0.1 steps must each be strictly higher than the one before.
        for (int i = 1; i <= 10; i++) {
            float value = z.getInterpolation(i / 10f);
            assertTrue(value > last);
            last = value;
        }
        // Above the diagonal at the midpoint, so the curve climbs fastest early.
        assertTrue(z.getInterpolation(0.5f) > 0.5f);
    }
}
