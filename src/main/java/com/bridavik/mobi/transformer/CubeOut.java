/*
 * Same cube turn as CubeIn with the rotation reversed, so progress 0.5 gives -45 degrees and no
 * shift.
 */
package com.bridavik.mobi.transformer;

import android.view.View;

public class CubeOut extends EffectTransformer {
	@Override
	public void onTransform(int position, View view, float scrollProgress,
			boolean isRtl) {
		view.setVisibility(View.VISIBLE);
		view.setPivotX(view.getMeasuredWidth() / 2.0f);
		view.setPivotY(0);
		view.setRotationY(-90 * scrollProgress);
		view.setTranslationX((scrollProgress > 0 ? 
			0 : view.getMeasuredWidth() / 2.0f) * scrollProgress);
	}
}
