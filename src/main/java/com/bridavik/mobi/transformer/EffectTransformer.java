package com.bridavik.mobi.transformer;

import android.view.View;

public class EffectTransformer {

	/**
	 * Count of pages
	 */
	int count = 0;

	/**
	 * Current page
	 */
	int current = 0;

	/**
	 * Subclasses read count to find the last page. Flip uses count - 1 for its right-edge
	 * overscroll.
	 */
	public void preTransform(int count, int current) {
		this.count = count;
		this.current = current;
	}

	/**
	 * Resets a page before the next effect, so no scale, alpha or offset carries over from an
	 * earlier transform.
	 */
	public void preTransform(View view) {
		view.setVisibility(View.VISIBLE);
		view.setTranslationX(0f);
		view.setRotationX(0);
		view.setRotationY(0);

		view.setScaleY(1);
		view.setScaleX(1);
		view.setAlpha(1f);
	}
	
	
	/**
	 * 
	 * @param position : Current page position
	 * @param view : Current page view
	 * @param scrollProgress : Relative scroll
	 * @param isRtl : Whether the layout is right-to-left
	 *
	 */ 
	public void onTransform(int position, View view, float scrollProgress, boolean isRtl) {
		view.setVisibility(View.VISIBLE);
	}
}
