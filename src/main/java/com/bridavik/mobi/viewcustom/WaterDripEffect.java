/*
 * Shows a looping water-drop animation with a round icon of a recommended app at its centre, and
 * swaps in another random app each time the drop reaches frame 4. nextApp either uses the bitmap
 * cached on the session entry or loads it with Volley and caches it there. isLoadDone stops a new
 * pick while a load is pending. Tapping the icon opens the app's URL and sends a tracking event.
 */
package com.bridavik.mobi.viewcustom;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bridavik.mobi.R;
import com.bridavik.mobi.entity.AppRecommend;
import com.bridavik.mobi.entity.Session;
import com.bridavik.mobi.tracking.InstallTracker;
import com.bridavik.mobi.util.LauncherApplication;
import com.bridavik.mobi.util.NewAppUtil;

import java.util.List;
import java.util.Random;

public class WaterDripEffect extends RelativeLayout implements WaterAnimationDrawable.OnWaterDropInside {
	private static final String TAG = "WaterEffect";

	private RoundedImageView imageView;
	private Context context;
	private ImageLoader imageLoader;

	private int index = 0;
	private AppRecommend currentDisplayApp;
	/**
	 * False only while nextApp is loading; onInside skips ticks until it is true again.
	 */
	private boolean isLoadDone = true;

	public WaterDripEffect(Context context,int widthcell) {
		super(context);
		this.context = context;
		imageLoader = LauncherApplication.getInstance().getImageLoader();

		setUpView(widthcell);
	}

	public void setUpView(int widthcell) {


		// Scales the first frame's bounds by 1.5 * widthcell / 160: widthcell 320 gives 3.0, so a
		// 100 x 100 frame becomes 300 x 300 and the icon 175 x 175.
		double scale = 1.5 * widthcell / 160;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), R.drawable.effect_0, options);
		int width = (int) (options.outWidth * scale);
		int height = (int) (options.outHeight * scale);
		ImageView waterEffect = new ImageView(context);
		ViewGroup.LayoutParams waterEffectParams = LayoutParamsHelper.getLayoutParamsInRelativeCenterParentWithSize(width, height);
		waterEffect.setLayoutParams(waterEffectParams);
		addView(waterEffect);

		WaterAnimationDrawable frameAnimation = new WaterAnimationDrawable(
				(AnimationDrawable) context.getResources().getDrawable(R.drawable.effect));
		waterEffect.setBackgroundDrawable(frameAnimation);

		// Registered before start so the first pass through frame 4 already calls onInside.
		frameAnimation.setOnWaterDropInside(this);
		frameAnimation.start();

		imageView = new RoundedImageView(context);
		ViewGroup.LayoutParams imageViewParams = LayoutParamsHelper
				.getLayoutParamsInRelativeCenterParentWithSize(width *7/ 12, width * 7 / 12);
		imageView.setLayoutParams(imageViewParams);
		imageView.setBorderColor(Color.WHITE);
		imageView.setBorderWidth(1);
		imageView.addShadow();
		addView(imageView);

		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentDisplayApp != null) {
					NewAppUtil.openURL(getContext(), currentDisplayApp.getAppUrl());
					InstallTracker.sendCustomEvent(context, "Clicked On Drip App", currentDisplayApp.getId());
				}
			}
		});

		// Fills the icon or hides the view at once, without waiting for the first drop.
		nextApp();
	}

	private int randomRecommendApp(int size) {
		// Returns 0 to size inclusive; nextApp passes size - 1, so 5 apps give nextInt(5), that is
		// 0 to 4.
		return new Random().nextInt(size + 1);
	}
	int count = 0;
	public void nextApp() {

		final List<AppRecommend> currentList = Session.getListRecommend();
		if (currentList.size() > 0 && NewAppUtil.isConnectingToInternet(context)) {
			isLoadDone = false;
			final int index = randomRecommendApp(currentList.size()-1);

			final AppRecommend app = currentList.get(index);

			if (app != null && app.getRecommendDrawable() != null & app.isDoneBitmap()) {

				imageView.setImageBitmap(Session.getListRecommend().get(index).getRecommendDrawable());
				currentDisplayApp = app;

				if (getVisibility() != View.VISIBLE) {
					setVisibility(View.VISIBLE);
				}
				isLoadDone = true;
			} else
				imageLoader.get(app.getImgUrl(), new ImageLoader.ImageListener() {
					public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
						if (response.getBitmap() != null) {
							imageView.setImageBitmap(response.getBitmap());
							currentDisplayApp = app;
							// Caches the bitmap on the same session entry so later picks of this
							// app skip the network.
							Session.getListRecommend().get(index).setRecommendDrawable(response.getBitmap());
							Session.getListRecommend().get(index).setIsDoneBitmap(true);
							if (getVisibility() != View.VISIBLE) {
								setVisibility(View.VISIBLE);
							}
							isLoadDone = true;
						}
					}

					public void onErrorResponse(VolleyError error) {
						isLoadDone = true;
					}
				});
		} else {
			// With no apps or no connection, this creates the helper if needed, asks it to fetch
			// the list, and hides the view.
			if (NewAppUtil.getInstance() == null)
				NewAppUtil.initLauncherAppUntil(context);
			
			NewAppUtil.getInstance().getListAppRecomment();
			setVisibility(INVISIBLE);
			isLoadDone = true;

		}
	}

	@Override
	public void onInside() {
		Log.d(TAG, "onInside: " + (count++));
		if (isLoadDone)
			nextApp();
	}

}
