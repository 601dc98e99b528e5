/*
 * Builds one app cell for the radar. initView claims a random free slot from the ring tables held
 * as static arrays in CircleLayout and stores its distance and angle, which CircleLayout uses to
 * place the cell. It then lays out an icon container with a two-line label beneath it. initView
 * must run before showRotationAroundIcon or any icon or label setter, because those use the views
 * it creates; showRotationAroundIcon adds two rings spinning in opposite directions around the
 * icon.
 */
package com.bridavik.mobi.viewcustom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridavik.mobi.R;
import com.bridavik.mobi.entity.AppRecommend;
import com.bridavik.mobi.helper.PreferenceHelpers;
import com.bridavik.mobi.util.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CircleAppView extends RelativeLayout {

	/**
	 * Degrees with screen y growing downward; CircleLayout rewrites it on every rotation step.
	 */
	private float angle = 0;
	private int position = 0;
	/**
	 * Pixel distance from the ring centre, not a ring index despite the getter's name; set by
	 * randomPosition.
	 */
	private int distance = 0;
	private int heightCell = 0;
	private boolean isShowRoundRotation = false;
	private String name = "";

	RelativeLayout rlt;
	ImageView appIcon;
	TextView label;
	private Context _context;

	ImageView iconRotation1;
	ImageView iconRotation2;

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDistanceLevel() {
		return distance;
	}

	public void setDistanceLevel(int distanceLevel) {
		this.distance = distanceLevel;
	}

	public CircleAppView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
	}

	public CircleAppView(Context context) {
		this(context, null);
	}

	public CircleAppView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void initView(AppRecommend appRecommend, Drawable drawable,
			int heightCell, int id) {
		// The AppRecommend rides along as the tag, so a click listener receiving this view can
		// read it back.
		setTag(appRecommend);
		int widthIcon = PreferenceHelpers.getInt(_context,
				Constant.WIDTH_ICON_PANNEL);
		// With widthIcon 120, the icon side is (120 - 40) * 0.9 = 72 and the top-left margin is
		// 20.
		int widthAppIcon = (int) ((widthIcon - widthIcon / 3) * 0.9);
		int margin1 = widthIcon / 6;
		// random position
		randomPosition(heightCell);
		rlt = new RelativeLayout(getContext());
		// The container needs an id so the label's BELOW rule can refer to it.
		rlt.setId(id + 100);
		// Params Icon root
		RelativeLayout.LayoutParams paramIcomRoot = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramIcomRoot.setMargins(widthIcon / 4, 0, 0, 0);
		rlt.setLayoutParams(paramIcomRoot);
		// App icon
		appIcon = new ImageView(getContext());
		// Params Icon App
		RelativeLayout.LayoutParams paramicon = new RelativeLayout.LayoutParams(
				widthAppIcon, widthAppIcon);
		paramicon.setMargins(margin1, margin1, 0, 0);
		appIcon.setLayoutParams(paramicon);
		appIcon.setImageDrawable(drawable);
		label = new TextView(getContext());
		label.setMaxLines(2);
		label.setLines(2);
		label.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		label.setTextSize(11f);
		label.setTextColor(getResources().getColor(R.color.white));
		label.setEllipsize(TextUtils.TruncateAt.END);
		// Params Text View
		RelativeLayout.LayoutParams paramText = new RelativeLayout.LayoutParams(
				(int) ((1.5) * widthIcon), widthIcon);
		// The rule is resolved by this RelativeLayout, where the label and the container are
		// siblings.
		paramText.addRule(RelativeLayout.BELOW, rlt.getId());
		label.setLayoutParams(paramText);
		rlt.addView(appIcon);
		label.setText(appRecommend.getName());
		addView(rlt);
		addView(label);
	}

	public void showRotationAroundIcon() {
		int widthIcon = PreferenceHelpers.getInt(_context,
				Constant.WIDTH_ICON_PANNEL);
		// margin2 + widthInnerRing + margin2 equals widthIcon, which centres the inner ring in the
		// outer one. 120 gives 10 + 100 + 10.
		int widthInnerRing = widthIcon - widthIcon / 6;
		int margin2 = widthIcon / 12;
		iconRotation1 = new ImageView(getContext());
		iconRotation1
				.setImageResource(R.drawable.folder_radar_lock_on_1);
		iconRotation2 = new ImageView(getContext());
		iconRotation2
				.setImageResource(R.drawable.folder_radar_lock_on_2);
		RelativeLayout.LayoutParams paramRotation1 = new RelativeLayout.LayoutParams(
				widthInnerRing, widthInnerRing);
		paramRotation1.setMargins(margin2, margin2, 0, 0);
		iconRotation1.setLayoutParams(paramRotation1);
		RelativeLayout.LayoutParams paramRotation2 = new RelativeLayout.LayoutParams(
				widthIcon, widthIcon);
		iconRotation2.setLayoutParams(paramRotation2);
		rlt.addView(iconRotation1);
		rlt.addView(iconRotation2);
		// Each ring covers 1440 degrees, four turns, per 14000 ms, so one turn every 3.5 s;
		// rotateLeft runs the same span backwards, so the two rings spin opposite ways.
		int delayAnimationTime = 14000;
		// A pivot of 0.5 relative to self on both axes spins each ring about its own centre.
		RotateAnimation rotateRight = new RotateAnimation(0, 1440,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		RotateAnimation rotateLeft = new RotateAnimation(1440, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		rotateRight.setDuration(delayAnimationTime);
		rotateRight.setRepeatCount(Animation.INFINITE);
		iconRotation1.setAnimation(rotateRight);

		rotateLeft.setDuration(delayAnimationTime);
		rotateLeft.setRepeatCount(Animation.INFINITE);
		iconRotation2.setAnimation(rotateLeft);
	}

	// ramdom vị trí xuất hiện
	private void randomPosition(int h) {
		// Gathers every (ring, slot) pair still marked false; anglesList and listPosition must
		// have matching row lengths, or the lookup throws ArrayIndexOutOfBoundsException.
		List<Point> listP = new ArrayList<Point>();
		for (int i = 0; i < CircleLayout.anglesList.length; i++) {
			for (int j = 0; j < CircleLayout.anglesList[i].length; j++) {
				if (CircleLayout.listPosition[i][j] == false)
					listP.add(new Point(i, j));
			}
		}
		if (listP.size() != 0) {
			// The list is non-empty here, so the bound passed to nextInt is at least 1.
			int p = randInt(0, listP.size() - 1);
			// Marks the slot taken in the shared static table, so later cells skip it.
			CircleLayout.listPosition[listP.get(p).x][listP.get(p).y] = true;
			// With cell height 100 and ring 2: 100 + 200 + 50 = 350 pixels from the centre.
			distance = h + h * listP.get(p).x + h / 2;
			angle = CircleLayout.anglesList[listP.get(p).x][listP.get(p).y];
		} else {
			// With no free slot, distance and angle keep their earlier values, 0 for a new cell.
			Log.d("TAG", "Full size radar");
		}
	}

	/**
	 * Requires initView first; appIcon is null until then.
	 */
	public void setAppIconBitmap(Bitmap bm) {
		appIcon.setImageBitmap(bm);
	}

	public void setAppIconDrawable(Drawable dra) {
		appIcon.setImageDrawable(dra);
	}

	public void setAppIconDrawable(int res) {
		appIcon.setImageResource(res);
	}

	public void setLabel(String name) {
		label.setText(name);
	}

	/**
	 * For min 0 and max 4, nextInt(5) yields 0 to 4, both ends included.
	 */
	public static int randInt(int min, int max) {
		// nextInt is normally exclusive of the top value,
		// so add 1 to make it inclusive
		return new Random().nextInt((max - min) + 1) + min;
	}

	public boolean isShowRoundRotation() {
		return isShowRoundRotation;
	}

	/**
	 * Only stores the flag; the rings themselves are added by showRotationAroundIcon.
	 */
	public void setIsShowRoundRotation(boolean isShowRoundRotation) {
		this.isShowRoundRotation = isShowRoundRotation;
	}

}
