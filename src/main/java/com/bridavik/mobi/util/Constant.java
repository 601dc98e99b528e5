/*
 * Holds shared static values: string keys and names, two integer defaults, and arrays of drawable
 * resource ids listed in frame order. Nothing here runs logic; other code reads these fields
 * directly, and the three arrays can also be changed at run time.
 */
package com.bridavik.mobi.util;

import com.bridavik.mobi.R;

public class Constant {
	public static final String TRACKER_KEY="YOUR_TRACKER_KEY";
	public static final String LAST_TIME_CALL_API_TRENDING="last_time_call_api_trending";
	/**
	 * These three strings are fully qualified class names in the widget package, so moving or
	 * renaming those classes means editing the strings by hand, because the compiler does not
	 * check string contents.
	 */
	public static final String LAUNCHER_WIDGET_CUSTOME_WEATHER="com.bridavik.mobi.widget.weather.WidgetClockWeather";
	public static final String LAUNCHER_WIDGET_CUSTOME_TRENDING_APPS="com.bridavik.mobi.widget.TrendingappsWidgetRoot";
	public static final String LAUNCHER_WIDGET_CUSTOME_NEWS="com.bridavik.mobi.widget.NewsWidget";
	public static final String REQUEST_BOARDCAST_ONRESUME="request_boardcast_onresume";
	
	public static final String HEIGHT_GRIDLAYOUT_HOME_SCREEN="height_gridlayout_home_screen";
	public static final String MAX_ICON="max_icon_on_pannel";
	public static final String HEIGHT_GRID_CELLHOME="height_icon_pannel";
	public static final String WIDTH_ICON_PANNEL="width_icon_pannel";
	public static final String SIZE_ICON="size_icon";
	
	public static final String WIDTH_SCREEN="width_screen";
	public static final String HEIGHT_SCREEN="height_screen";
	
	public static final String WIDTH_GRID_CELL_HOME="WIDTH_GRID_CELL_HOME";
	public static final String HEIGHT_BOTTOM_BAR="bottom_height";
	public static final String SIZE_COL="number_col";
	public static final String SIZE_ROW="number_row";
	public static final int WIDTH_DEFAULT_ICON_APP=150;
	
	public static final String REQUEST_BOARDCAST_RAIN_EFFECT_ICON="boardcast_request_rain_effect";
	
	
	public static final String KEY_TRANFORM_DEFAULT="default_tranform";
	public static final int NUMBER_TRANFORM_DEFAULT=4;
	
	/**
	 * The arrays are public static but not final, so any code can replace them or overwrite their
	 * elements, and every reader then sees the change.
	 */
	public static int[] WHEEL_WHITE_ANIMATION={R.drawable.supercloud};
	/**
	 * Holds 25 ids for the cloud2 frames in ascending order, but the numbering skips values (01,
	 * 02, then mostly even steps with 15 and 45 added), so index i is not frame number i.
	 */
	public static int[] WHEEL_GRAY_ANIMATION={
		R.drawable.cloud2_01,
		R.drawable.cloud2_02,
		R.drawable.cloud2_04,
		R.drawable.cloud2_06,
		R.drawable.cloud2_08,
		R.drawable.cloud2_10,
		R.drawable.cloud2_12,
		R.drawable.cloud2_14,
		R.drawable.cloud2_15,
		R.drawable.cloud2_16,
		R.drawable.cloud2_18,
		R.drawable.cloud2_20,
		R.drawable.cloud2_22,
		R.drawable.cloud2_24,
		R.drawable.cloud2_26,
		R.drawable.cloud2_28,
		R.drawable.cloud2_30,
		R.drawable.cloud2_32,
		R.drawable.cloud2_34,
		R.drawable.cloud2_36,
		R.drawable.cloud2_38,
		R.drawable.cloud2_40,
		R.drawable.cloud2_42,
		R.drawable.cloud2_44,
		R.drawable.cloud2_45,
	};
	
	/**
	 * Holds 26 ids: supercloud3 first, then cloud3 frames numbered like the gray array, so each
	 * cloud3 frame sits one index later than the matching cloud2 frame.
	 */
	public static int[] WHEEL_BLACK_ANIMATION={
		R.drawable.supercloud3,
		R.drawable.cloud3_01,
		R.drawable.cloud3_02,
		R.drawable.cloud3_04,
		R.drawable.cloud3_06,
		R.drawable.cloud3_08,
		R.drawable.cloud3_10,
		R.drawable.cloud3_12,
		R.drawable.cloud3_14,
		R.drawable.cloud3_15,
		R.drawable.cloud3_16,
		R.drawable.cloud3_18,
		R.drawable.cloud3_20,
		R.drawable.cloud3_22,
		R.drawable.cloud3_24,
		R.drawable.cloud3_26,
		R.drawable.cloud3_28,
		R.drawable.cloud3_30,
		R.drawable.cloud3_32,
		R.drawable.cloud3_34,
		R.drawable.cloud3_36,
		R.drawable.cloud3_38,
		R.drawable.cloud3_40,
		R.drawable.cloud3_42,
		R.drawable.cloud3_44,
		R.drawable.cloud3_45,
	};
	
	public static final String KEY_REFERRER = "key_referrer";
	
}
