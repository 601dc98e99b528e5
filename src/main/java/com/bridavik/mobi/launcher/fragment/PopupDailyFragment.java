/*
 * A dialog fragment that shows the funnel entity held in Session as HTML inside a web view, with
 * decline and accept buttons. onCreate captures the entity, and onCreateView either builds an
 * untitled, centred, animated dialog around it or dismisses when nothing was captured. Decline
 * logs an event, then either fetches the next funnel item or advances a stored step counter.
 * Accept opens the entity's apps URL and logs an event. Both click handlers read Session again at
 * click time rather than using mItem.
 */
package com.bridavik.mobi.launcher.fragment;

import android.app.DialogFragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bridavik.mobi.R;
import com.bridavik.mobi.entity.FunnelEntity;
import com.bridavik.mobi.entity.Session;
import com.bridavik.mobi.helper.PreferenceHelpers;
import com.bridavik.mobi.tracking.InstallTracker;
import com.bridavik.mobi.util.NewAppUtil;

public class PopupDailyFragment extends DialogFragment  {
	WebView webView;

	/**
	 * Captured only once, in onCreate; it stays null when Session has no entity, and onCreateView
	 * then dismisses the dialog.
	 */
	private FunnelEntity mItem;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if(Session.getFunnelEntity()!=null)
		    mItem = Session.getFunnelEntity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Recreated without an entity (the process was restarted), there is nothing to offer: no
		// dialog is shown and the fragment is removed.
		if (mItem == null) {
			setShowsDialog(false);
			dismiss();
			return null;
		}
		View rootView;
        rootView = inflater.inflate(
                    R.layout.fragment_alert_new_app_install, container, false);

		Rect displayRectangle = new Rect();
		Window window = getActivity().getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

		// The window feature has to be requested before the dialog's content is attached, which
		// happens after this method returns the view.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().getAttributes().windowAnimations = R.style.Daily_Popup_DialogAnimation;
		getDialog().getWindow().setGravity(Gravity.CENTER);
		webView = (WebView) rootView.findViewById(R.id.webView1);
		LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(webViewParams);
		// The entity's HTML string is loaded directly as UTF-8 text/html, without a base URL.
		webView.loadData(mItem.getHtml(), "text/html", "UTF-8");

		((ImageButton) rootView.findViewById(R.id.btnnothanks)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 InstallTracker.sendCustomEvent(v.getContext(), "User Clicked No To Welcome Funnel", Session.getFunnelEntity().getOfferId());
                // Fetch the next funnel item once the step count is reached, otherwise advance the count
                int nextCount = PreferenceHelpers.getInt(v.getContext(), "nextStepCount");
                // With a stored count of 2 and an entity step of 2, the next item is fetched and
                // the count is left as it is; with a stored count of 1, the pre-increment stores
                // 2.
                if(nextCount==Session.getFunnelEntity().getStep())
                    NewAppUtil.getFunnelItem(getActivity());
                else
                    PreferenceHelpers.setPreference(v.getContext(), "nextStepCount", ++nextCount);

                dismiss();
            }

		});

		((ImageButton) rootView.findViewById(R.id.btnok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                NewAppUtil.openURL(v.getContext(), Session.getFunnelEntity().getUrlApps());
                InstallTracker.sendCustomEvent(v.getContext(), "User Clicked Ok To Welcome Funnel", Session.getFunnelEntity().getOfferId());

                dismiss();
            }
        });


		return rootView;
	}


}
