/*
 * Shows up to four recommended apps as icon-and-name tiles inside an in-app view. The constructor
 * that takes sizes inflates the layout and caches each slot's icon, label and tile views.
 * Attaching to a window posts showAds once after a delay, and detaching cancels it. showAds copies
 * the session's recommendation list and fills the slots either in order or by random draw. It then
 * gives each visible tile side margins and a click listener that opens the app's URL and logs an
 * event.
 */
package com.bridavik.mobi.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bridavik.mobi.R;
import com.bridavik.mobi.entity.AppRecommend;
import com.bridavik.mobi.entity.Session;
import com.bridavik.mobi.tracking.InstallTracker;
import com.bridavik.mobi.util.NewAppUtil;

import java.util.ArrayList;
import java.util.List;

public class TrendingappsWidget extends FrameLayout {
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the view, and the delayed fill runs on that thread.
     */
    Handler handler = new Handler();
    private int widthIcon;
    private float textSize;
    /**
     * The three arrays are parallel: index k holds the icon, label and tile of slot k, for a fixed
     * four slots.
     */
    private ImageView[] icon = new ImageView[4];
    private TextView[] name = new TextView[4];
    private LinearLayout[] ads = new LinearLayout[4];
    private Context mContext;
    private View view;
    private int edgeMarginPx;
    /**
     * Keeps a second delayed fill from being posted while the view stays attached.
     */
    private boolean mAttached;

    public TrendingappsWidget(Context context, int iconSize, float iconTextSize, int space) {
        super(context);
        mContext = context;
        widthIcon = iconSize;
        textSize = iconTextSize;
        edgeMarginPx = space;
        // Order matters: setupViewAds finds the slot views with findViewById, which only sees them
        // once initView has added the inflated layout.
        initView();
        setupViewAds();
    }

    public TrendingappsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrendingappsWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initView() {
        view = inflate(mContext, R.layout.trending_apps_widget, null);
        addView(view);
    }

    private void setupViewAds() {
        // One params object is shared by all four icons, giving each a square of widthIcon pixels;
        // showAds later replaces it for each visible icon.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(widthIcon, widthIcon);

        icon[0] = (ImageView) findViewById(R.id.icon1);
        icon[1] = (ImageView) findViewById(R.id.icon2);
        icon[2] = (ImageView) findViewById(R.id.icon3);
        icon[3] = (ImageView) findViewById(R.id.icon4);
        icon[0].setLayoutParams(iconParams);
        icon[1].setLayoutParams(iconParams);
        icon[2].setLayoutParams(iconParams);
        icon[3].setLayoutParams(iconParams);

        name[0] = (TextView) findViewById(R.id.name1);
        name[1] = (TextView) findViewById(R.id.name2);
        name[2] = (TextView) findViewById(R.id.name3);
        name[3] = (TextView) findViewById(R.id.name4);
        name[0].setTextSize(textSize);
        name[1].setTextSize(textSize);
        name[2].setTextSize(textSize);
        name[3].setTextSize(textSize);

        ads[0] = (LinearLayout) findViewById(R.id.ad1);
        ads[1] = (LinearLayout) findViewById(R.id.ad2);
        ads[2] = (LinearLayout) findViewById(R.id.ad3);
        ads[3] = (LinearLayout) findViewById(R.id.ad4);
    }

    public void showAds() {
        // Works on a copy, so the random branch can remove drawn entries without changing the
        // session's list.
        List<AppRecommend> currentList = new ArrayList<AppRecommend>(Session.getListRecommend());
        Log.e("currentList", "" + currentList.size());
        // With four or fewer entries, each entry goes to the slot of the same index; with three
        // entries, for example, slots 0 to 2 are filled and slot 3 ends up hidden.
        if (currentList.size() <= 4){
            // Slots without a matching entry throw on get() and are hidden
            for (int j = 0; j < 4; j++) {
                try {
                    ads[j].setVisibility(View.VISIBLE);
                    name[j].setText(currentList.get(j).getName());
                    ads[j].setTag(currentList.get(j));
                    // A bitmap already held by the entry is shown directly; otherwise Picasso
                    // loads the image URL into the icon asynchronously.
                    if (currentList.get(j).getRecommendDrawable() != null) {
                        icon[j].setImageBitmap(currentList.get(j).getRecommendDrawable());
                    } else {
                        Picasso.with(mContext).load(currentList.get(j).getImgUrl()).into(icon[j]);
                    }
                } catch (Exception ex) {
                    ads[j].setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // Pick four distinct random entries
            for (int j = 0; j < 4; j++) {
                ads[j].setVisibility(View.VISIBLE);
                // Draws an index in 0..size-1, and the removal below shrinks the list, so with
                // seven entries the four draws range over 7, 6, 5 and 4 candidates.
                int ran = (int) (Math.random() * currentList.size());
                name[j].setText(currentList.get(ran).getName());
                ads[j].setTag(currentList.get(ran));
                if (currentList.get(ran).getRecommendDrawable() != null) {
                    icon[j].setImageBitmap(currentList.get(ran).getRecommendDrawable());
                } else {
                    Picasso.with(mContext).load(currentList.get(ran).getImgUrl()).into(icon[j]);
                }
                currentList.remove(ran);
            }
        }

        // Runs after either branch, so only shown tiles get margins and click handling.
        for (int k = 0; k < 4; k++) {
            if (ads[k].getVisibility() == View.VISIBLE) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(widthIcon, widthIcon);
                // Adds edgeMarginPx to the left and right of the icon while keeping the square
                // size from the constructor.
                lp.setMargins(edgeMarginPx, 0, edgeMarginPx, 0);
                icon[k].setLayoutParams(lp);
                ads[k].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag set while filling is this tile's AppRecommend, so the entry is
                        // read at click time rather than captured when the listener is made.
                        AppRecommend item = (AppRecommend) v.getTag();
                        NewAppUtil.openURL(mContext, item.getAppUrl());
                        InstallTracker.sendCustomEvent(mContext, "Clicked On Trending Widget Apps", item.getId());
                    }
                });
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mAttached){
            mAttached = true;
            // The fill happens 3000 ms after the first attach, not immediately.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAds();
                }
            }, 3000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAttached) {
            mAttached = false;
            // Drops a fill still pending, so a detached view is not filled and a reattach posts one.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
