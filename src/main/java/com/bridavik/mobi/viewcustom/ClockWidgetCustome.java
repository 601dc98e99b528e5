/*
 * Hosts an inflated clock-and-weather layout and keeps it current from broadcasts. The
 * one-argument constructor inflates the layout, starts UpdateWeatherService, schedules a repeating
 * alarm and draws once; the attribute-set constructors only call the superclass. While the view is
 * attached, a receiver redraws on each minute tick or weather-changed broadcast. It restarts the
 * weather service when the alarm's custom action arrives, because the alarm's PendingIntent
 * carries that same action.
 */
package com.bridavik.mobi.viewcustom;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.bridavik.mobi.R;
import com.bridavik.mobi.widget.weather.UpdateWeatherService;
import com.bridavik.mobi.widget.weather.ViewClockWeatherWidget;

import java.text.DateFormat;

public class ClockWidgetCustome extends FrameLayout {
    public ClockWidgetCustome(Context context) {
        super(context);
        initView();
        initConfig();
        updateViewWidget();
    }


    public ClockWidgetCustome(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public ClockWidgetCustome(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Null until initView runs; updateViewWidget inflates lazily while it is still null.
     */
    private View view;
    private DateFormat timeFormat;
    private void initView(){
        // Follows the device's 12- or 24-hour setting.
        timeFormat = android.text.format.DateFormat.getTimeFormat(getContext());
        // Inflating with no parent drops the root's layout attributes; addView then gives the view
        // default FrameLayout params.
        view = View.inflate(getContext(), R.layout.weather_widget_item_compat,null);
        addView(view);
    }
    private void initConfig(){
        // Fetches weather at once instead of waiting for the first alarm.
        Intent inten = new Intent(getContext(), UpdateWeatherService.class);
        getContext().startService(inten);
        // RTC alarms follow wall-clock time and do not wake a sleeping device; the first trigger
        // is now.
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        // Refresh the weather every five minutes
        alarmManager.setRepeating(
                AlarmManager.RTC,
                System.currentTimeMillis(),
                300000L,
                createClockTickIntent(getContext())
        );
    }





    private void updateViewWidget(){
        if(view == null){
            initView();
        }
        ViewClockWeatherWidget.updateItemView(getContext(),view, timeFormat);
    }

    public static final  String CLOCK_TICK_ACTION_WIDGET_CUSTOM = "clock.com.bridavik.mobi.CLOCK_TICK_WIDGET_CUSTOM";
    private PendingIntent createClockTickIntent(Context context) {
        Log.d("TAG","Clock tick intent");
        Intent intent = new Intent(CLOCK_TICK_ACTION_WIDGET_CUSTOM);
        // Request code 0 and flags 0 return the same PendingIntent for an equal intent, so a later
        // setRepeating replaces the alarm instead of adding a second one.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }


    /**
     * Keeps register and unregister paired across repeated attach and detach calls.
     */
    private boolean mAttached;
    private final android.content.BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (UpdateWeatherService.ACTION_WEATHER_CHANGED.equals(intent.getAction()) ||
                    Intent.ACTION_TIME_TICK.equals(intent.getAction())   ){
                updateViewWidget();
                Log.d("TAG","Update clock from here: " + intent.getAction());
            }else if(CLOCK_TICK_ACTION_WIDGET_CUSTOM.equals(intent.getAction())){
                Intent inten = new Intent(getContext(), UpdateWeatherService.class);
                getContext().startService(inten);
            }
        }

    };
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mAttached) {
            mAttached = true;
            registerReceiver();
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAttached) {
            unregisterReceiver();
            mAttached = false;
        }
    }

    private void registerReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(CLOCK_TICK_ACTION_WIDGET_CUSTOM);
        filter.addAction(UpdateWeatherService.ACTION_WEATHER_CHANGED);
        // getHandler() makes onReceive run on the view's UI thread, so the redraw can touch views;
        // ACTION_TIME_TICK reaches only receivers registered at runtime like this one.
        getContext().registerReceiver(mIntentReceiver, filter, null, getHandler());
    }

    private void unregisterReceiver() {
        getContext().unregisterReceiver(mIntentReceiver);
    }
}
