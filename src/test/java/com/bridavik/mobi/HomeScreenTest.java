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
        PreferenceManager.getDefaultSharedPreferences(Device.app()).edit().putString(Constant.KEY_TRANFORM_DEFAULT, "4").commit();
        ActivityController<BridaVikActivity> controller = Robolectric.buildActivity(BridaVikActivity.class).setup();
        BridaVikActivity activity = controller.get();
        Device.run(200);

        View content = activity.findViewById(android.R.id.content);
        Workspace workspace = find(content, Workspace.class);
        assertEquals(4, workspace.getChildCount());
        LinearLayout home = (LinearLayout) workspace.getChildAt(0);
        assertTrue(home.getChildAt(0) instanceof ClockWidgetCustome);
        assertTrue(home.getChildAt(1) instanceof NewsWidgetCustome);
        assertTrue(home.getChildAt(2) instanceof TrendingappsWidget);
        assertTrue(workspace.getChildAt(2) instanceof ListView);
        assertTrue(workspace.getChildAt(3) instanceof DrawView);

        workspace.scrollTo(workspace.getWidth() / 2, 0);
        View incoming = workspace.getChildAt(1);
        assertTrue(incoming.getScaleX() < 1f);
        assertEquals(incoming.getScaleX(), incoming.getScaleY(), 0f);
        controller.pause().stop().destroy();
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
