package com.bridavik.mobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bridavik.mobi.launcher.BridaVikActivity;
import com.bridavik.mobi.launcher.Workspace;
import com.bridavik.mobi.viewcustom.Cleaner;
import com.bridavik.mobi.viewcustom.RainGlassEffectView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class CleanUpTest {

    @Test
    public void cleanButtonRunsRainThenBadgeThenCloses() {
        BridaVikActivity activity = Robolectric.buildActivity(BridaVikActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        ViewGroup root = (ViewGroup) Device.find(decor, Workspace.class).getParent();
        ViewGroup home = (ViewGroup) Device.find(decor, Workspace.class).getChildAt(0);
        Button clean = (Button) home.getChildAt(home.getChildCount() - 1);
        assertEquals(activity.getString(R.string.clean_your_phone_memory), clean.getText().toString());

        clean.performClick();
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
        Device.run(700);
        assertEquals(2, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());

        Device.until(() -> overlay.getParent() == null, 20000);
        assertEquals(1, added.size());
        Cleaner cleaner = (Cleaner) added.get(0);
        String badge = ((TextView) cleaner.getChildAt(0)).getText().toString();
        assertTrue(badge, badge.matches("\\d+ MB\\n" + activity.getString(R.string.of_ram) + "\\n" + activity.getString(R.string.released)));
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }
}
