/*
 * Receives the Play Store install-referrer broadcast and forwards the referrer to
 * TrackingSendService twice. It goes once as a "Log Refer" custom event through InstallTracker,
 * and once as an INSTALL_REFER_EVENT with the referrer under custom_event_name. This receiver only
 * reads KEY_REFERRER and never writes it.
 */
package com.bridavik.mobi.tracking.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridavik.mobi.helper.PreferenceHelpers;
import com.bridavik.mobi.tracking.Constants;
import com.bridavik.mobi.tracking.InstallTracker;
import com.bridavik.mobi.tracking.TrackingSendService;
import com.bridavik.mobi.util.Constant;

/**
 * Hands the install referrer to TrackingSendService once; after the tracker has answered,
 * Constant.KEY_REFERRER holds "areTraked" and later referrers are ignored.
 */
public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        // Any one of these conditions ends the call without starting a service: the wrong action,
        // a missing referrer extra, or a referrer that is already marked as tracked.
        if (!"com.android.vending.INSTALL_REFERRER".equals(intent.getAction()) || referrer == null
                || "areTraked".equals(PreferenceHelpers.getPreference(context, Constant.KEY_REFERRER))) {
            return;
        }
        InstallTracker.sendCustomEvent(context, "Log Refer", referrer);
        Intent service = new Intent(context, TrackingSendService.class);
        service.putExtra(Constants.SEND_ACTION, Constants.Actions.INSTALL_REFER_EVENT);
        service.putExtra("custom_event_name", referrer);
        context.startService(service);
    }
}
