/*
 * Rotates a page about its top-centre edge like a cube face, the angle scaling with scroll
 * progress.
 */
package com.bridavik.mobi.transformer;

import android.view.View;

public class CubeIn extends EffectTransformer {
	private int count = 0;

	private int current = 0;

	@Override
	public void preTransform(int count, int current) {
		this.count = count;
		this.current = current;
	}

	@Override
	public void onTransform(int position, View view, float scrollProgress,
			boolean isRtl) {
		view.setVisibility(View.VISIBLE);
		view.setPivotX(view.getMeasuredWidth() / 2.0f);
		view.setPivotY(0);
		// With progress -0.5 on a 1000-pixel page this gives -45 degrees and a shift of -250;
		// positive progress only rotates.
		view.setRotationY(90 * scrollProgress);
		view.setTranslationX((scrollProgress > 0 ? 
			0 : view.getMeasuredWidth() / 2.0f) * scrollProgress);
	}
}
