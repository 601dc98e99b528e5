/*
 * Arranges CircleAppView cells on concentric rings centred on the bottom middle of the screen and
 * turns them. Each cell carries a distance and an angle, which onLayout and setChildAngles turn
 * into positions through the conX/conY offsets. Between onResum and onPause, a Timer posts a -0.15
 * degree step to the UI thread every 40 ms, skipped while a finger is down, and dragging turns the
 * cells by the change in touch angle. Single taps are hit-tested against child bounds and passed
 * to the OnItemClickListener. The static slot tables are shared with every CircleAppView.
 */
package com.bridavik.mobi.viewcustom;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.bridavik.mobi.helper.PreferenceHelpers;
import com.bridavik.mobi.util.Constant;

import java.util.Timer;
import java.util.TimerTask;

public class CircleLayout extends FrameLayout {
	private static final String TAG = "CircleLayout";
	/**
	 * Row i lists the slot angles of ring i, with 4, 6, 6, 8, 8, 10, 12, 12 and 14 entries.
	 * Because screen y grows downward, angles between 180 and 360 put a cell above the centre, on
	 * screen.
	 */
	public static final float[][] anglesList = new float[][] {
			new float[] { 5, 68, 190, 278 },
			new float[] { 31, 105, 136, 230, 300, 324 },
			new float[] { 1, 62, 85, 160, 255, 205 },
			new float[] { 14, 70, 124, 202, 251, 292, 318, 348 },
			new float[] { 29, 48, 106, 140, 182, 225, 280, 335 },
			new float[] { 36, 80, 103, 147, 165, 189, 220, 234, 270, 304 },
			new float[] { 12, 72, 110, 142, 162, 186, 225, 238, 262, 299, 311,
					353 },
			new float[] { 3, 27, 46, 58, 94, 130, 176, 208, 248, 283, 320, 336 },
			new float[] { 24, 42, 55, 83, 99, 133, 170, 197, 218, 248, 283,
					327, 336, 359 } };
	/**
	 * Occupancy flags with the same shape as anglesList; true means a CircleAppView has claimed
	 * that slot. Being static, the marks are shared by every instance.
	 */
	public static boolean[][] listPosition = new boolean[][] {
			new boolean[] { false, false, false, false },
			new boolean[] { false, false, false, false, false, false },
			new boolean[] { false, false, false, false, false, false },
			new boolean[] { false, false, false, false, false, false, false,
					false },
			new boolean[] { false, false, false, false, false, false, false,
					false },
			new boolean[] { false, false, false, false, false, false, false,
					false, false, false },
			new boolean[] { false, false, false, false, false, false, false,
					false, false, false, false, false },
			new boolean[] { false, false, false, false, false, false, false,
					false, false, false, false, false },
			new boolean[] { false, false, false, false, false, false, false,
					false, false, false, false, false, false, false } };
	private OnItemClickListener onItemClickListener = null;
	private ObjectAnimator animator;
	private GestureDetector gestureDetector;
	private int circleWidth = 2000;
	private int circleHeight = 2000;
	private int maxChildWidth = 0;
	private int maxChildHeight = 0;
	private int childWidth = 0;
	private int childHeight = 0;
	private int widthScreen = 480;
	private int heightScreen = 800;
	private Matrix matrix;
	private int speed = 25;
	int widthIcon;
	int conX, conY;

	private double touchStartAngle;
	private float angle = 90;
	private float firstChildPos = 90;
	private boolean isRotating = true;
	private View tappedView = null;

	Timer timer = new Timer();
	TimerTask mTimerTask;
	/**
	 * Created with the view on the UI thread; the timer task runs on the Timer's own thread and
	 * posts here so children move only on the UI thread.
	 */
	final Handler handler = new Handler();

	private boolean didMove = false;
	/**
	 * Set from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; the timer step is skipped while it is
	 * true.
	 */
	private boolean isTouch = false;

	public CircleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScreenInfo(context);
	}

	public CircleLayout(Context context) {
		this(context, null);
	}

	public CircleLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initScreenInfo(Context context) {
		gestureDetector = new GestureDetector(getContext(),
				new MyGestureListener());
		Point size = new Point();
		WindowManager w = ((Activity) context).getWindowManager();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			w.getDefaultDisplay().getSize(size);
			this.widthScreen = size.x;
			this.heightScreen = size.y;
		} else {
			Display d = w.getDefaultDisplay();
			this.widthScreen = d.getWidth();
			this.heightScreen = d.getHeight();
		}

		// The layout is a square twice the screen height, matching the size onMeasure reports.
		circleHeight = heightScreen * 2;
		circleWidth = heightScreen * 2;

		widthIcon = PreferenceHelpers
				.getInt(context, Constant.WIDTH_ICON_PANNEL);
		
		// childWidth equals the label width CircleAppView uses, 1.5 × widthIcon.
		childWidth = widthIcon + widthIcon / 2;
		childHeight = widthIcon * 2;
		
		// Top-left offset that puts a child's centre on the bottom-centre point. With width 480,
		// height 800 and widthIcon 120, a child is 180 x 240, so conX is 150 and conY is 680.
		conX = widthScreen / 2 - childWidth / 2;
		conY = heightScreen - childHeight/2;
	}

	public void onPause() {
		timer.cancel();
	}

	/**
	 * A cancelled Timer cannot be rescheduled, hence a new one. The earlier timer, including the
	 * idle one made with the view, is cancelled first.
	 */
	public void onResum() {
		timer.cancel();
		timer = new Timer();
		mTimerTask = new TimerTask() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						if (!isTouch)
							setChildAngles(-0.15f);
					}
				});
			}
		};
		// The first step comes after 500 ms and then every 40 ms: 25 steps a second at 0.15
		// degrees is 3.75 degrees per second, a full turn in 96 s.
		timer.schedule(mTimerTask, 500, 40);
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		// Java's % keeps the sign, so 370 becomes 10 but -30 stays -30.
		this.angle = angle % 360f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The first pass lets each visible child size itself up to the layout's size; the second
		// forces every child to the largest width and height found, so all cells measure alike.
		maxChildWidth = 0;
		maxChildHeight = 0;
		int i;
		int count = getChildCount();

		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
				MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.AT_MOST);
		int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
				MeasureSpec.getSize(heightMeasureSpec),
				MeasureSpec.AT_MOST);
		for (i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

				maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth());
				maxChildHeight = Math.max(maxChildHeight,
						child.getMeasuredHeight());
			}
		}

		childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(maxChildWidth,
				MeasureSpec.EXACTLY);
		childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxChildHeight,
				MeasureSpec.EXACTLY);
		for (i = 0; i < count; i++) {
			final View child = getChildAt(i);

			if (child.getVisibility() != View.GONE) {
				child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
			}
		}

		// The parent's specs are ignored: the result is a square twice the screen height.
		setMeasuredDimension(heightScreen * 2, heightScreen * 2);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int childCount = getChildCount();

		// angle
		for (int i = 0; i < childCount; i++) {
			// Every child must be a CircleAppView, or this cast throws. Bounds use childWidth and
			// childHeight, not the measured size.
			CircleAppView child = (CircleAppView) getChildAt(i);

			// With distance 100, angle 180, conX 150 and conY 680: cos is -1 and sin about 0, so
			// left is -100 + 150 = 50 and top is 680.
			int left = (int) ((child.getDistanceLevel() * Math.cos(Math
					.toRadians(child.getAngle()))) + conX);
			int top = (int) ((child.getDistanceLevel() * Math.sin(Math
					.toRadians(child.getAngle()))))
					+ conY;

			child.layout(left, top, left + childWidth, top + childHeight);
		}
	}

	private void rotateButtons(float degrees) {
		setChildAngles(degrees);
	}

	private void animateTo(float endDegree, long duration) {
		// Nothing starts while an animation is running or when the target is within 1 degree of
		// the current angle.
		if ((animator != null && animator.isRunning())
				|| (Math.abs(angle - endDegree) < 1)) {
			return;
		}

		// ObjectAnimator finds setAngle and getAngle through the "angle" property name, so
		// renaming them breaks this animation.
		animator = ObjectAnimator.ofFloat(this, "angle", angle, endDegree);
		animator.setDuration(duration);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.start();
	}

	private void stopAnimation() {
		if (animator != null && animator.isRunning()) {
			animator.cancel();
			animator = null;
		}
	}

	/**
	 * Adds degrees to each child's stored angle and repositions the child directly, without a
	 * layout pass. Child angles are wrapped to below 360 so that small steps keep their precision.
	 */
	private void setChildAngles(float degrees) {
		int childCount = getChildCount();

		// A step of -0.15 becomes 359.85, so a child at 300 moves to (300 + 359.85) % 360 =
		// 299.85.
		float localAngle = degrees;
		for (int i = 0; i < childCount; i++) {
			if (localAngle > 360)
				localAngle = localAngle - 360;
			else if (localAngle < 0)
				localAngle = localAngle + 360;

			CircleAppView child = (CircleAppView) getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				float childAngle = (child.getAngle() + localAngle) % 360;
				int left = (int) ((child.getDistanceLevel() * Math.cos(Math
						.toRadians(childAngle))) + conX);
				int top = (int) ((child.getDistanceLevel() * Math.sin(Math
						.toRadians(childAngle))))
						+ conY;

				child.setAngle(childAngle);
				// Calling layout directly moves the child without a requestLayout pass on each 40
				// ms step.
				child.layout(left, top, left + childWidth, top + childHeight);
			}
		}
	}

	/**
	 * Returns the counter-clockwise angle in [0, 360) of the touch around the ring centre (bottom
	 * middle of the screen), with y flipped to point up. Right of centre is 0 and above is 90. The
	 * exact centre gives NaN.
	 */
	private double getPositionAngle(double xTouch, double yTouch) {
		// circleHeight is twice heightScreen, so y reduces to heightScreen - yTouch, the height
		// above the bottom edge. A touch 100 right of centre and 100 above the edge gives 45
		// degrees; 100 right and 100 below gives 360 - 45 = 315.
		double x = xTouch - (widthScreen / 2d);
		double y = circleHeight - yTouch - (circleHeight / 2d);

		switch (getPositionQuadrant(x, y)) {
		case 1:
			return Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;

		case 2:
		case 3:
			// Mirrors the asin result about 90 degrees: x -100 and y 100 give 180 - 45 = 135.
			return 180 - (Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);

		case 4:
			return 360 + (Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);

		default:
			return 0;
		}
	}

	private static int getPositionQuadrant(double x, double y) {
		if (x >= 0) {
			// A point on an axis counts toward the positive side, so x 0 with negative y falls in
			// quadrant 4.
			return y >= 0 ? 1 : 4;
		} else {
			return y >= 0 ? 2 : 3;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Fed first and every time, so taps reach onSingleTapUp even when rotation is off.
		gestureDetector.onTouchEvent(event);

		if (!isRotating) {
			return true;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			stopAnimation();
			touchStartAngle = getPositionAngle(event.getX(), event.getY());
			didMove = false;
			isTouch = true;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Clearing isTouch lets the timer resume turning on its next tick.
			isTouch = false;
			break;

		case MotionEvent.ACTION_MOVE:
			double currentAngle = getPositionAngle(event.getX(), event.getY());
			// The touch angle runs counter-clockwise with y up, while child angles have y down, so
			// subtracting makes the cells follow the finger. Across the 0/360 seam, moving from 1
			// to 359 gives -358, which setChildAngles wraps to +2, the same 2-degree move.
			rotateButtons((float) (touchStartAngle - currentAngle));
			touchStartAngle = currentAngle;
			didMove = true;
			break;
		}

		return true;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListener {
		public void onItemClick(View view);
	}

	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (!isRotating) {
				return false;
			}
			// Only reports the fling; no momentum rotation follows.
			Log.d(TAG, "Smooth true");
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			tappedView = pointToPosition(e.getX(), e.getY());
			if (tappedView != null) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(tappedView);
					Log.d("TAG", "Click to item");
				}
				return true;
			}

			return super.onSingleTapUp(e);
		}

		/**
		 * Child bounds and tap coordinates are both in this layout's space. The first child in
		 * index order whose bounds contain the point wins, with edges excluded.
		 */
		private View pointToPosition(float x, float y) {
			View frame = null;
			for (int i = 0; i < getChildCount(); i++) {
				frame = getChildAt(i);

				if ((frame.getLeft() < x) & (frame.getRight() > x) & (frame.getTop() < y) & (frame.getBottom() > y)) {
					return frame;
				}
			}
			return null;
		}
	}
}
