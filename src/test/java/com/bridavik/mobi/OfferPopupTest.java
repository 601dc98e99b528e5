/*
 * Drives the launcher's daily offer popup end to end under Robolectric. Each test starts from a
 * fresh activity whose first funnel fetch has put "offer-1" into the shared Session and shown the
 * "popup_daily" dialog. The test then presses the dialog's buttons or replays restoration, and
 * checks the started intent, the stored step count, the next fetched offer and the event log that
 * Device records. Session is static, so the setup clears it before building the activity.
 */
package com.bridavik.mobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.webkit.WebView;

import com.bridavik.mobi.entity.FunnelEntity;
import com.bridavik.mobi.entity.Session;
import com.bridavik.mobi.helper.PreferenceHelpers;
import com.bridavik.mobi.launcher.BridaVikActivity;
import com.bridavik.mobi.util.NewAppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class OfferPopupTest {
    private BridaVikActivity activity;

    @Before
    public void startWithFirstOffer() {
        Session.setFunnelEntity(null);
        activity = Robolectric.buildActivity(BridaVikActivity.class).setup().get();
        // Both conditions are needed: the dialog can be added before the session holds the fetched
        // offer, and the tests below read both.
        Device.until(() -> popup() != null && "offer-1".equals(Session.getFunnelEntity().getOfferId()), 20000);
    }

    private DialogFragment popup() {
        // Pending fragment transactions are flushed first, so an add or dismiss that a click has
        // just made is visible to the tag lookup.
        activity.getFragmentManager().executePendingTransactions();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("popup_daily");
    }

    private String shownHtml() {
        // Reads the HTML last handed to the popup's WebView through loadData, which is how the
        // offer text is checked.
        return shadowOf((WebView) popup().getView().findViewById(R.id.webView1)).getLastLoadData().data;
    }

    @Test
    public void startShowsFirstOfferAndOkOpensItsLinkAndTracks() throws Exception {
        assertTrue(shownHtml().contains("Try Star Notes"));
        // Clearing earlier starts makes the next started activity the one the OK click launches.
        shadowOf(Device.app()).clearNextStartedActivities();
        popup().getView().findViewById(R.id.btnok).performClick();
        Intent opened = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals("https://play.example/store/apps/details?id=com.example.starnotes", opened.getDataString());
        // The click event is sent by a started service, so that service must run before the log is
        // checked.
        Device.runStartedServices();
        assertTrue(Device.stubLogHas("eventName=User%20Clicked%20Ok%20To%20Welcome%20Funnel"));
        assertNull(popup());
    }

    @Test
    public void popupRestoredWithoutItsOfferClosesInsteadOfCrashing() {
        ActivityController<BridaVikActivity> controller = Robolectric.buildActivity(BridaVikActivity.class).setup();
        Device.until(() -> controller.get().getFragmentManager().findFragmentByTag("popup_daily") != null, 20000);
        // With the offer gone from Session, the recreated activity restores a popup with nothing
        // to show; it must either be removed or still build its view.
        Session.setFunnelEntity(null);
        controller.recreate();
        controller.get().getFragmentManager().executePendingTransactions();
        DialogFragment shown = (DialogFragment) controller.get().getFragmentManager().findFragmentByTag("popup_daily");
        assertTrue(shown == null || shown.getView() != null);
    }

    @Test
    public void noThanksBelowStepCountsAndCloses() {
        PreferenceHelpers.setPreference(activity, "nextStepCount", 1);
        popup().getView().findViewById(R.id.btnnothanks).performClick();
        // Below the step, "No thanks" only bumps the counter: 1 becomes 2.
        assertEquals(2, PreferenceHelpers.getInt(activity, "nextStepCount"));
        assertNull(popup());
        // Waiting lets any fetch the click might have started finish; the offer must still be
        // offer-1.
        Device.run(500);
        assertEquals("offer-1", Session.getFunnelEntity().getOfferId());
    }

    @Test
    public void noThanksAtStepFetchesAndShowsNextOffer() {
        // With the counter already at 2, the click reaches the step and triggers a fetch of the
        // next offer.
        PreferenceHelpers.setPreference(activity, "nextStepCount", 2);
        popup().getView().findViewById(R.id.btnnothanks).performClick();
        Device.until(() -> popup() != null && "offer-2".equals(Session.getFunnelEntity().getOfferId()), 20000);
        assertTrue(shownHtml().contains("Try Pocket Chef"));
    }

    @Test
    public void emptyAnswerShowsNoPopup() {
        popup().dismiss();
        FunnelEntity last = new FunnelEntity();
        last.setOfferId("offer-2");
        Session.setFunnelEntity(last);
        NewAppUtil.getFunnelItem(activity);
        // The stubbed answer for the request after offer-2 is empty, so Session ends up with a
        // new, empty entity rather than the one set here.
        Device.until(() -> Session.getFunnelEntity().isEmpty(), 20000);
        assertNull(popup());
        assertFalse(Session.getFunnelEntity() == last);
    }
}
