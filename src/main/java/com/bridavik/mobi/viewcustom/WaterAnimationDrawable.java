/*
 * Copies another AnimationDrawable's frames and durations into a looping animation that holds its
 * current frame while the session has no recommended apps.
 */
package com.bridavik.mobi.viewcustom;

import android.graphics.drawable.AnimationDrawable;

import com.bridavik.mobi.entity.Session;

public class WaterAnimationDrawable extends AnimationDrawable {

	public WaterAnimationDrawable(AnimationDrawable animationDrawable) {
		for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
			this.addFrame(animationDrawable.getFrame(i), animationDrawable.getDuration(i));
		}

		setOneShot(false);
	}

	@Override
	public boolean selectDrawable(int idx) {
		boolean result;
		if (Session.getListRecommend().size() > 0) {
			result = super.selectDrawable(idx);
			// One callback per loop, fired whenever frame 4 is selected.
			if (idx == 4 && onWaterDropInside != null) {
				onWaterDropInside.onInside();
			}
		} else
			result = false;
		return result;
	}

	private OnWaterDropInside onWaterDropInside;

	public void setOnWaterDropInside(OnWaterDropInside onWaterDropInside) {
		this.onWaterDropInside = onWaterDropInside;
	}

	public interface OnWaterDropInside {
		public void onInside();
	}
}
