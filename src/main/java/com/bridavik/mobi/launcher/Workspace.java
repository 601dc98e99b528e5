/*
 * A horizontal pager laid out as a row of full-size pages. onInterceptTouchEvent decides when a
 * sideways drag starts, onTouchEvent moves scrollX within the page range, and a release starts a
 * Scroller animation that computeScroll replays frame by frame. Every scrollX change, whether from
 * a drag or a snap frame, reaches applyTransform through onScrollChanged. The transformer is built
 * once in the constructor, so a changed preference only affects a new Workspace.
 */
package com.bridavik.mobi.launcher;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.bridavik.mobi.transformer.CubeIn;
import com.bridavik.mobi.transformer.CubeOut;
import com.bridavik.mobi.transformer.EffectTransformer;
import com.bridavik.mobi.transformer.Flip;
import com.bridavik.mobi.util.Constant;

/**
 * The home's pager: pages side by side, one screen wide. A horizontal drag scrolls and a release
 * snaps to the nearest page; every scroll change runs the chosen page transformer.
 */
public class Workspace extends ViewGroup {
    /**
     * The snap animation lasts this many milliseconds, however far the page has to travel.
     */
    private static final int SNAP_DURATION = 300;
    private final Scroller mScroller;
    private final int mTouchSlop;
    private final EffectTransformer mTransformer;
    private float mLastMotionX;
    private float mDownMotionX;
    private boolean mIsBeingDragged;

    public Workspace(Context context) {
        super(context);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTransformer = createTransformer(context);
    }

    /**
     * The choice stored under Constant.KEY_TRANFORM_DEFAULT: "1" plain slide, "2" CubeIn,
     * "3" CubeOut, "4" Flip; unset means Constant.NUMBER_TRANFORM_DEFAULT.
     */
    static EffectTransformer createTransformer(Context context) {
        // A value other than "2", "3" or "4", including "1" or anything unexpected, falls through
        // to the plain EffectTransformer.
        String choice = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(Constant.KEY_TRANFORM_DEFAULT, String.valueOf(Constant.NUMBER_TRANFORM_DEFAULT));
        switch (choice) {
            case "2":
                return new CubeIn();
            case "3":
                return new CubeOut();
            case "4":
                return new Flip();
            default:
                return new EffectTransformer();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Every page is forced to exactly the workspace's own size, which is what makes one page
        // equal one screen.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Page i sits at x = i * width. With width 1080, page 2 spans 2160 to 3240, so scrollX
            // 2160 shows it fully.
            child.layout(i * width, 0, (i + 1) * width, b - t);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownMotionX = mLastMotionX = ev.getX();
                // A touch that lands while a snap is still animating starts a drag at once, so the
                // user can catch the moving page.
                mIsBeingDragged = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // The drag starts only once the finger has moved more than the slop from the down
                // point. Resetting mLastMotionX here stops the first scroll step from jumping by
                // the slop distance.
                if (Math.abs(ev.getX() - mDownMotionX) > mTouchSlop) {
                    mIsBeingDragged = true;
                    mLastMotionX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        // Returning true takes the rest of the gesture away from the child views and sends it to
        // onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.abortAnimation();
                mLastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Clamping keeps scrolling inside the pages. With 4 pages of width 1080, maxScroll
                // is 3240; dragging the finger 50 px left raises scrollX by 50.
                int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
                int target = (int) (getScrollX() + mLastMotionX - ev.getX());
                scrollTo(Math.max(0, Math.min(maxScroll, target)), 0);
                mLastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                // Rounds to the nearest page: scrollX 1700 with width 1080 gives 1.57, so the
                // workspace snaps to page 2. The Math.max(1, ...) avoids dividing by zero before
                // layout.
                snapToPage(Math.round(getScrollX() / (float) Math.max(1, getWidth())));
                break;
        }
        return true;
    }

    private void snapToPage(int page) {
        // A negative delta scrolls back to the left; for example, scrollX 1700 snapping to page 1
        // gives 1080 - 1700 = -620.
        int delta = page * getWidth() - getScrollX();
        mScroller.startScroll(getScrollX(), 0, delta, 0, SNAP_DURATION);
        // invalidate leads to a redraw, which calls computeScroll and starts the animation frames.
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's current x and asks for another frame until
        // computeScrollOffset reports the animation finished.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        applyTransform();
    }

    /**
     * Progress is (scrollX - page left) / page width: 0 on screen, negative for a page to the
     * right of the screen, positive for one to the left; pages a screen or more away stay at -1
     * or 1, off screen.
     */
    private void applyTransform() {
        int width = getWidth();
        // Before the first layout the width is 0, and progress would divide by it.
        if (width == 0) {
            return;
        }
        int count = getChildCount();
        // Gives the transformer the page count and the page nearest the screen before the per-page
        // calls.
        mTransformer.preTransform(count, Math.round(getScrollX() / (float) width));
        boolean isRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        for (int i = 0; i < count; i++) {
            View page = getChildAt(i);
            mTransformer.preTransform(page);
            // With width 1080 and scrollX 540, page 1 (left 1080) gets -0.5 and page 0 gets 0.5.
            float progress = (getScrollX() - page.getLeft()) / (float) width;
            mTransformer.onTransform(i, page, Math.max(-1f, Math.min(1f, progress)), isRtl);
        }
    }

    /**
     * Perspective depth for a distance 0..1 from the resting place: 0 at 0, 1 at 1, rising
     * fastest near 0. A smaller focal length bends the curve more.
     */
    public static class ZInterpolator implements TimeInterpolator {
        private final float focalLength;

        public ZInterpolator(float focalLength) {
            this.focalLength = focalLength;
        }

        @Override
        public float getInterpolation(float input) {
            // Normalised so that input 0 maps to 0 and input 1 maps to 1. With focalLength 0.5 and
            // input 0.5 the numerator is 1 - 0.5/1 = 0.5 and the denominator is 1 - 0.5/1.5 ≈
            // 0.667, giving 0.75.
            return (1.0f - focalLength / (focalLength + input)) / (1.0f - focalLength / (focalLength + 1.0f));
        }
    }
}
