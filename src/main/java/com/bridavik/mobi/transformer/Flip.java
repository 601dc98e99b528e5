package com.bridavik.mobi.transformer;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.bridavik.mobi.launcher.Workspace;

public class Flip extends EffectTransformer {
	private static final boolean PERFORM_OVERSCROLL_ROTATION = true;
	/*
	 * Camera distance for the flip
	 */
	private static float CAMERA_DISTANCE = 6500; 

    /*
     * The scale factor (as a % of the page's actual size) that the next
     * page is at (it grows larger as it comes into view)
     */
    private static float TRANSITION_SCALE_FACTOR = 0.74f;

    /*
     * The horizontal pivot (as a fraction of the page's width) used when
     * rotating a page in an overscroll
     */
    private static float TRANSITION_PIVOT = 0.65f;

    /**
     * The degrees that the page is rotated in an overscroll
     */
    private static float TRANSITION_MAX_ROTATION = 22;
    
    /**
     * Maps the distance from the resting position to a depth offset, which drives the scale below.
     */
    Workspace.ZInterpolator mZInterpolator = new Workspace.ZInterpolator(0.5f);
    
    private AccelerateInterpolator mAlphaInterpolator = new AccelerateInterpolator(0.9f);
    private DecelerateInterpolator mLeftScreenAlphaInterpolator = new DecelerateInterpolator(4);

	/**
	 * 
	 * Flip transformer
	 * 
	 * @param position
	 *            : Current page position
	 * @param view
	 *            : Current page view
	 * @param scrollProgress
	 *            : Relative scroll route
	 * @param isRtl
	 *            : Whether the layout is right-to-left
	 * 
	 */
	public void onTransform(int position, View view, float scrollProgress, boolean isRtl) {
	        float offset;
	        float translationX;
	        float alpha;
	        float scale;

	        // We care about screen coordinates here, so we don't want to treat RTL
	        // any differently.
	        float maxScrollProgress = Math.max(0, scrollProgress);
	        float minScrollProgress = Math.min(0, scrollProgress);
	        if (isRtl) {
	            // Only progress on the incoming side moves the page. In LTR, -0.5 on a 1080 px
	            // wide page gives -540 px.
	            translationX = maxScrollProgress * view.getMeasuredWidth();
	            offset = mZInterpolator.getInterpolation(Math.abs(maxScrollProgress));
	        } else {
	            translationX = minScrollProgress * view.getMeasuredWidth();
	            offset = mZInterpolator.getInterpolation(Math.abs(minScrollProgress));
	        }

	        // Scale runs from 1 at offset 0 down to TRANSITION_SCALE_FACTOR (0.74) at offset 1.
	        // For example, offset 0.5 gives 0.87.
	        scale = 1 - offset + offset * TRANSITION_SCALE_FACTOR;

	        if (isRtl && scrollProgress > 0) {
	            alpha = mAlphaInterpolator.getInterpolation(1 - Math.abs(maxScrollProgress));
	        } else if (!isRtl && scrollProgress < 0) {
	            alpha = mAlphaInterpolator.getInterpolation(1 - Math.abs(scrollProgress));
	        } else {
	            // Pages on the other side fade with a decelerating curve. Progress 0 gives full
	            // alpha, and progress 1 gives 0, which hides the page below.
	            alpha = mLeftScreenAlphaInterpolator.getInterpolation(1 - scrollProgress);
	        }

	        float degrees;
	        float pivotX;

	        int width = view.getMeasuredWidth();
	        int height = view.getMeasuredHeight();

	        // The pivot is mirrored in RTL, so it sits at 0.35 of the width instead of 0.65.
	        if (isRtl) pivotX = (1 - TRANSITION_PIVOT);
	        else pivotX = TRANSITION_PIVOT;

	        boolean isInOverscroll;
	        if (isRtl) {
	            isInOverscroll = scrollProgress > 0;
	        } else {
	            isInOverscroll = scrollProgress < 0;
	        }
	        boolean isInOverscrollOnZeroScreen;
	        if (isRtl) {
	            isInOverscrollOnZeroScreen = scrollProgress < 0;
	        } else {
	            isInOverscrollOnZeroScreen = scrollProgress > 0;
	        }

	        // The first page pulled past its start rotates instead of sliding, shrinking or
	        // fading. In LTR, progress -1 gives 22°.
	        if (PERFORM_OVERSCROLL_ROTATION && position == 0 && isInOverscroll) {
	            // Overscroll to the left
	            degrees = -TRANSITION_MAX_ROTATION * scrollProgress;

	            view.setPivotX(pivotX * width);
	            view.setRotationY(degrees);
	            scale = 1;
	            translationX = 0;

	            alpha = 1;
	        } else if (PERFORM_OVERSCROLL_ROTATION && position ==
	                count - 1 && isInOverscrollOnZeroScreen) {
	            // Overscroll to the right
	            degrees = -TRANSITION_MAX_ROTATION * scrollProgress;

	            // The last page pulled past its end uses the mirrored pivot, for example 0.35 of
	            // the width in LTR.
	            view.setPivotX((1 - (pivotX)) * width);
	            view.setRotationY(degrees);
	            scale = 1;
	            translationX = 0;

	            alpha = 1;
	        } else {
	            // Ordinary pages get a centred pivot and zero rotation, which clears any rotation
	            // left over from an overscroll.
	            view.setPivotY(height / 2.0f);
	            view.setPivotX(width / 2.0f);
	            view.setRotationY(0f);
	        }

	        view.setTranslationX(translationX);
	        view.setScaleX(scale);
	        view.setScaleY(scale);
	        view.setAlpha(alpha);

	        // If the view has 0 alpha, we set it to be invisible so as to prevent
	        // it from accepting touches
	        if (alpha == 0) {
	            view.setVisibility(View.INVISIBLE);
	        } else if (view.getVisibility() != View.VISIBLE) {
	            view.setVisibility(View.VISIBLE);
	        }

	}
}
