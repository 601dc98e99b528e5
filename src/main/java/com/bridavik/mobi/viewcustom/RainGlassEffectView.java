/*
 * Fades a fog bitmap in over the view while rain particles fall from a one-pixel strip at the top,
 * then wipes the fog away strip by strip from the top down, sliding a clean-glass image along with
 * the wipe. The constructor builds the strips, emitter and bitmaps and starts the rain 2700 ms
 * later, and runRainEffect starts the fade-in. Two self-rescheduling runnables share one Handler:
 * runFadeInFog hands over to runClean, and runClean notifies the listener at the end. onDraw reads
 * isAlphaDone to choose between fading and erasing.
 */
package com.bridavik.mobi.viewcustom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import com.plattysoft.leonids.ParticleSystem;
import com.bridavik.mobi.R;

import java.util.ArrayList;
import java.util.List;

public class RainGlassEffectView extends FrameLayout {

	private Context mContext;
	private int widthScreen = 480;
	private int heightScreen = 800;
	private Paint paint;
	private Bitmap bitmap;
	private Canvas bitmapCanvas;
	private int alpha = 10;
	/**
	 * One alpha per 200 ms tick; index 0 is never shown because runFadeInFog increments numCount
	 * before reading.
	 */
	private int[] alphaList = { 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 30, 40, 50, 70, 90, 120, 140, 160, 180, 200,
			220, 240, 255 };
	private boolean isAlphaDone = false;
	private Rect mRect = new Rect();
	private List<Rect> listRect = new ArrayList<Rect>();
	private final Paint eraserPaint = new Paint();
	private View emitterView;
	private View viewimg;
	private float scalex = 1.5376176f;
	private ParticleSystem particleSystem;

	public RainGlassEffectView(Context context, int width, int height) {
		super(context);
		mContext = context;
		initScreenInfo(width, height);
	}

	private RaineffectCompleted raineffectCompleted;

	public void setRaineffectCompleted(RaineffectCompleted raineffectCompleted) {
		this.raineffectCompleted = raineffectCompleted;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only the emitter is placed here; viewimg is laid out by hand in the runnables, so the
		// superclass layout is skipped.
		if (emitterView != null)
			emitterView.layout(0, 0, widthScreen, 1);
	}

	public interface RaineffectCompleted {
		public void onRainEffectCompleted(View v);
	}

	private void initScreenInfo(int widthScreen, int heightScreen) {
		this.widthScreen = widthScreen;
		this.heightScreen = heightScreen;
		// Twenty-six strips of heightScreen / 25, starting one strip above the top: for 800 px the
		// height is 32 and the strips run from -32..0 to 768..800.
		int height = this.heightScreen / 25;

		for (int i = -1; i < 25; i++) {
			Rect rect = new Rect(0, i * height, this.widthScreen, (i + 1) * height);
			this.listRect.add(rect);
		}

		emitterView = new View(mContext);
		emitterView.setBackgroundColor(getResources().getColor(R.color.transparent));
		FrameLayout.LayoutParams emitterParams = new FrameLayout.LayoutParams(this.widthScreen, 1);
		this.addView(emitterView, emitterParams);
		emitterView.layout(0, 0, widthScreen, 1);
		// The handler field is already set here because field initializers run before the
		// constructor body.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The context must be an Activity, or this cast fails when the delayed task runs.
				particleSystem = new ParticleSystem((Activity) mContext, 150, R.drawable.rain01, 3000);
				particleSystem.setAcceleration(0.00013f, 90);
				particleSystem.setSpeedByComponentsRange(0f, 0f, 2f, 4f);
				particleSystem.setFadeOut(200, new AccelerateInterpolator());

				particleSystem.emitWithGravity(emitterView, Gravity.BOTTOM, 50);

			}
		}, 200 + 2500);

		setBackgroundResource(R.drawable.transparent);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fog1).copy(Bitmap.Config.ARGB_4444, true);
		bitmapCanvas = new Canvas();
		bitmapCanvas.setBitmap(bitmap);
		bitmapCanvas.drawColor(Color.TRANSPARENT);

		paint = new Paint();
		paint.setColor(Color.TRANSPARENT);
		paint.setAlpha(0);
		eraserPaint.setColor(Color.TRANSPARENT);
		eraserPaint.setAlpha(0);
		// DST_IN with a fully transparent source multiplies the bitmap's alpha by zero, so a rect
		// drawn with this paint clears that area of fog for good.
		eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		eraserPaint.setAntiAlias(true);

		viewimg = new View(mContext);
		viewimg.setBackgroundResource(R.drawable.glass_clean);
	}

	public void runRainEffect() {
		handler.post(runFadeInFog);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// During the fade-in the whole fog is drawn at the step's alpha. Afterwards paint keeps
		// the last alpha, 255, and each frame erases the current strip.
		if (!isAlphaDone) {
			paint.setAlpha(alpha);
		} else {
			bitmapCanvas.drawRect(mRect, eraserPaint);
		}
		canvas.drawBitmap(bitmap, 0, 0, paint);
	}

	private static final int TIME_INTERVAL_FADE_IN_FOG = 200;
	private static final int TIME_INTERVAL_CLEAN = 15;
	Handler handler = new Handler();
	private int numCount = 0;

	private Runnable runFadeInFog = new Runnable() {

		@Override
		public void run() {
			numCount++;
			// alphaList has 23 entries, so indices 1 to 22 are shown 200 ms apart, about 4.4 s,
			// before the else branch runs.
			if (numCount < alphaList.length) {
				alpha = alphaList[numCount];
				isAlphaDone = false;
				RainGlassEffectView.this.invalidate();
				handler.postDelayed(runFadeInFog, TIME_INTERVAL_FADE_IN_FOG);
			} else {
				RainGlassEffectView.this.removeView(emitterView);
				// The clean image is screen-wide and scalex times as tall, so a width of 480 gives
				// 738.
				int height = (int) (widthScreen * scalex);
				FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(widthScreen, height);
				RainGlassEffectView.this.addView(viewimg, imageParams);
				if (viewimg != null)
					viewimg.layout(0, 0, widthScreen, height);
				if (particleSystem != null)
					particleSystem.stopEmitting();
				// Both runnables run on the same looper, so isAlphaDone is true before runClean
				// first runs.
				handler.post(runClean);
				isAlphaDone = true;
				if (particleSystem != null) {
					particleSystem.cancel();
					particleSystem = null;
				}
			}
		}
	};

	/**
	 * Starts at -1 so the first tick selects strip 0.
	 */
	private int numCountClean = -1;
	private Runnable runClean = new Runnable() {

		@Override
		public void run() {
			numCountClean++;
			if (numCountClean < listRect.size()) {
				mRect = listRect.get(numCountClean);
				if (viewimg != null)
					viewimg.layout(mRect.left, mRect.top, mRect.right, mRect.top + viewimg.getMeasuredHeight());
				RainGlassEffectView.this.invalidate();
				handler.postDelayed(runClean, TIME_INTERVAL_CLEAN);
			} else {
				// Reached after all 26 strips, about 390 ms at 15 ms each.
				if (raineffectCompleted != null)
					raineffectCompleted.onRainEffectCompleted(RainGlassEffectView.this);
				RainGlassEffectView.this.removeView(viewimg);
			}
		}
	};
}
