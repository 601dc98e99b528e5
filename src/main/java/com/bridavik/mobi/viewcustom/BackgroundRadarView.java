/*
 * Paints a radar backdrop centred on the bottom middle of the screen: seven filled circles drawn
 * from largest to smallest, each smaller one covering the middle of the last, then a bitmap scaled
 * to the innermost circle. Screen size and the scaled bitmap are computed once in initScreenInfo
 * at construction and reused by every onDraw.
 */
package com.bridavik.mobi.viewcustom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.bridavik.mobi.R;

public class BackgroundRadarView extends View {

	private int widthScreen = 480;
	private int heightScreen = 800;

	/**
	 * Index i is the fill for radius(i), so the first colour fills the outer circle and the last
	 * the innermost.
	 */
	private String[] color = new String[] { "#263028", "#2a3a2d", "#325038",
			"#386642", "#417c4c", "#469055", "#58a668"

	};

	private Bitmap bmpBackground;
	private Matrix matrix;

	public BackgroundRadarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScreenInfo(context);
	}

	public BackgroundRadarView(Context context) {
		this(context, null);
		initScreenInfo(context);
	}

	public BackgroundRadarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	// lấy thông tin về màn hình điện thoại
	private void initScreenInfo(Context context) {
		int Measuredwidth = 0;
		int Measuredheight = 0;

		Point size = new Point();

		// The context must be an Activity; any other context makes this cast throw
		// ClassCastException.
		WindowManager w = ((Activity) context).getWindowManager();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			w.getDefaultDisplay().getSize(size);
			Measuredwidth = size.x;
			Measuredheight = size.y;
		} else {
			Display d = w.getDefaultDisplay();
			Measuredwidth = d.getWidth();
			Measuredheight = d.getHeight();
		}
		this.widthScreen = Measuredwidth;
		this.heightScreen = Measuredheight;

		int id = R.drawable.folder_radar_center_meter;
		Bitmap bmtemp = BitmapFactory.decodeResource(getResources(), id);
		Bitmap.Config conf = Bitmap.Config.ARGB_4444;

		// Twice radius(6), the innermost circle's diameter; with height 800 that is 2 × 115 = 230,
		// so the bitmap is scaled to 230 × 230.
		int r = radius(6) * 2;
		float sx = (float) r / bmtemp.getWidth();
		float sy = (float) r / bmtemp.getHeight();
		bmpBackground = Bitmap.createBitmap(bmtemp.getWidth(),
				bmtemp.getHeight(), conf);
		Canvas canvas = new Canvas(bmpBackground);
		matrix = new Matrix();
		matrix.postScale(sx, sy);
		if (bmtemp != null) {
			bmpBackground = Bitmap.createBitmap(bmtemp, 0, 0,
					bmtemp.getWidth(), bmtemp.getHeight(), matrix, false);
			canvas.drawBitmap(bmpBackground,
					(widthScreen - bmpBackground.getWidth()) / 2,
					heightScreen - bmpBackground.getHeight() / 2, null);
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// định nghĩa paint
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		// vẽ background của view
		canvas.drawPaint(paint);
		for (int i = 0; i < color.length; i++) {
			int radius = radius(i);
			paint.setColor(Color.parseColor(color[i]));
			canvas.drawCircle(widthScreen / 2, heightScreen, radius, paint);
		}
		// y is heightScreen minus half the bitmap height, so the bitmap's centre lands on the
		// circles' shared centre at the bottom edge, where only the upper half shows.
		canvas.drawBitmap(bmpBackground,
				(widthScreen - bmpBackground.getWidth()) / 2, heightScreen
						- bmpBackground.getHeight() / 2, null);
	}

	// hàm dùng để tính bán kính của vòng tròn
	private int radius(int level) {
		// Multiplying before dividing keeps integer precision: height 800 and level 6 give 800 -
		// 4800/7 = 800 - 685 = 115, while level 0 gives the full 800.
		return heightScreen - heightScreen * level / 7;
	}

}
