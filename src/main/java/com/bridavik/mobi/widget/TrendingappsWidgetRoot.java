/*
 * Drives a home-screen app widget that shows up to four recommended apps and reacts to taps on
 * them. A broadcast with Constant.REQUEST_BOARDCAST_ONRESUME makes onReceive call showAds. showAds
 * builds fresh RemoteViews from the session's list, records the shown entries in slot order in the
 * static listCurrent, binds each tile to a broadcast back to this provider, and pushes the views.
 * A tap broadcast names a slot index, which onReceive maps through listCurrent to open the app's
 * URL and log an event. Icons without a ready bitmap are fetched through Volley's ImageLoader,
 * whose listener writes the bitmap and pushes again.
 */
package com.bridavik.mobi.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bridavik.mobi.R;
import com.bridavik.mobi.entity.AppRecommend;
import com.bridavik.mobi.entity.Session;
import com.bridavik.mobi.tracking.InstallTracker;
import com.bridavik.mobi.util.Constant;
import com.bridavik.mobi.util.LauncherApplication;
import com.bridavik.mobi.util.NewAppUtil;

import java.util.ArrayList;
import java.util.List;

public class TrendingappsWidgetRoot extends AppWidgetProvider {
    ImageLoader imageLoader;
    private List<AppRecommend> listTrendingApps;
    /**
     * Static so the entries shown during one broadcast are still available when a later tap
     * broadcast, possibly handled by another receiver instance, looks them up by slot index.
     */
    private static List<AppRecommend> listCurrent = new ArrayList<>();
    private int[] idImageView = {R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4};
    private int[] idTextView = {R.id.name1, R.id.name2, R.id.name3, R.id.name4};
    private int[] idLayoutAds = {R.id.ad1, R.id.ad2, R.id.ad3, R.id.ad4};
    /**
     * Shared by showAds, the image listeners and pushWidgetUpdate, which sends whatever this field
     * holds when it is called.
     */
    static RemoteViews remoteViews = null;

    @Override
    public void onEnabled(Context context) {
        android.util.Log.e("onEnabled", "newswidget_onEnabled");
        super.onEnabled(context);
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.trending_apps_widget_root);
        imageLoader = LauncherApplication.getInstance().getImageLoader();
    }

    @Override
    public void onDisabled(Context context) {
        android.util.Log.e("onDisabled", "newswidget_disable");
        super.onDisabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Only resets the views; nothing is pushed here, so the content changes only through
        // showAds.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.trending_apps_widget_root);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class handles the standard widget broadcasts and routes them to onEnabled,
        // onUpdate and onDisabled before the custom actions below are checked.
        super.onReceive(context, intent);
        android.util.Log.d("listTrendingApps", "Click to item:  " + intent.getAction());

        // Each tap action carries its slot index, and the size check ignores taps on slots that
        // the last showAds did not fill, such as slot 3 when only three apps were shown.
        if (intent.getAction() != null && intent.getAction().equals("Click_Trending_Apps_0")) {
            if (listCurrent.size() > 0) {
                AppRecommend item = listCurrent.get(0);
                NewAppUtil.openURL(context, item.getAppUrl());
                InstallTracker.sendCustomEvent(context, "Clicked On Trending Widget Apps", item.getId());
            }
        }

        if (intent.getAction() != null && intent.getAction().equals("Click_Trending_Apps_1")) {
            if (listCurrent.size() > 1) {
                AppRecommend item = listCurrent.get(1);
                NewAppUtil.openURL(context, item.getAppUrl());
                InstallTracker.sendCustomEvent(context, "Clicked On Trending Widget Apps", item.getId());
            }
        }

        if (intent.getAction() != null && intent.getAction().equals("Click_Trending_Apps_2")) {
            if (listCurrent.size() > 2) {
                AppRecommend item = listCurrent.get(2);
                NewAppUtil.openURL(context, item.getAppUrl());
                InstallTracker.sendCustomEvent(context, "Clicked On Trending Widget Apps", item.getId());
            }
        }

        if (intent.getAction() != null && intent.getAction().equals("Click_Trending_Apps_3")) {
            if (listCurrent.size() > 3) {
                AppRecommend item = listCurrent.get(3);
                NewAppUtil.openURL(context, item.getAppUrl());
                InstallTracker.sendCustomEvent(context, "Clicked On Trending Widget Apps", item.getId());
            }
        }

        if (intent.getAction() != null && intent.getAction().equals(Constant.REQUEST_BOARDCAST_ONRESUME)) {
            showAds(context);
        }
    }

    public void showAds(Context context) {
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.trending_apps_widget_root);
        listTrendingApps = new ArrayList<AppRecommend>(Session.getListRecommend());
        // Rebuilt on every call, so tap indices refer to the most recent fill.
        listCurrent = new ArrayList<>();

        if (imageLoader == null)
            imageLoader = LauncherApplication.getInstance().getImageLoader();

        android.util.Log.e("listTrendingApps", "listTrendingApps:  " + listTrendingApps.size());
        // With four or fewer entries, only slots 0..size-1 are touched, and the remaining slots
        // are left as the layout defines them.
        if (listTrendingApps.size() <= 4) {
            for (int j = 0; j < listTrendingApps.size(); j++) {
                try {
                    remoteViews.setInt(idLayoutAds[j], "setVisibility", View.VISIBLE);
                    remoteViews.setTextViewText(idTextView[j], listTrendingApps.get(j).getName());

                    // Entries are appended in slot order, so listCurrent index k is the app in
                    // tile k, which the tap handling in onReceive relies on.
                    listCurrent.add(listTrendingApps.get(j));
                    if (listTrendingApps.get(j).getRecommendDrawable() != null) {
                        remoteViews.setBitmap(idImageView[j], "setImageBitmap", listTrendingApps.get(j).getRecommendDrawable());
                        // Pushed right away when the bitmap is ready; otherwise the image listener
                        // pushes once Volley delivers it.
                        pushWidgetUpdate(context);
                    } else {
                        imageLoader.get(listTrendingApps.get(j).getImgUrl(), getImageListener(context, remoteViews, idImageView[j]));
                    }
                } catch (Exception ex) {
                    remoteViews.setInt(idLayoutAds[j], "setVisibility", View.INVISIBLE);
                }
            }

        } else {
            // Pick four distinct random entries
            for (int j = 0; j < 4; j++) {
                remoteViews.setInt(idLayoutAds[j], "setVisibility", View.VISIBLE);
                // Draws from 0..size-1, and the removal at the end of each pass keeps the four
                // picks distinct; with six entries, the candidate counts are 6, 5, 4 and 3.
                int ran = (int) (Math.random() * listTrendingApps.size());
                remoteViews.setTextViewText(idTextView[j], listTrendingApps.get(ran).getName());
                listCurrent.add(listTrendingApps.get(ran));

                if (listTrendingApps.get(ran).getRecommendDrawable() != null) {
                    remoteViews.setBitmap(idImageView[j], "setImageBitmap", listTrendingApps.get(ran).getRecommendDrawable());
                    android.util.Log.e("listTrendingApps", "Are Load bitmap completed");
                    pushWidgetUpdate(context);
                } else {
                    imageLoader.get(listTrendingApps.get(ran).getImgUrl(), getImageListener(context, remoteViews, idImageView[j]));
                }
                listTrendingApps.remove(ran);
            }
        }

        android.util.Log.e("listTrendingApps", "listCurrent size:  " + listCurrent.size());
        // Every tile gets a pending intent, including unfilled ones, and onReceive's size checks
        // ignore taps on those.
        remoteViews.setOnClickPendingIntent(R.id.ad1, getPendingSelfIntent(context, "Click_Trending_Apps_0"));
        remoteViews.setOnClickPendingIntent(R.id.ad2, getPendingSelfIntent(context, "Click_Trending_Apps_1"));
        remoteViews.setOnClickPendingIntent(R.id.ad3, getPendingSelfIntent(context, "Click_Trending_Apps_2"));
        remoteViews.setOnClickPendingIntent(R.id.ad4, getPendingSelfIntent(context, "Click_Trending_Apps_3"));
        pushWidgetUpdate(context);

    }

    /**
     * Puts the loaded bitmap into the slot's ImageView and pushes the widget again.
     */
    private ImageLoader.ImageListener getImageListener(final Context context, final RemoteViews views, final int idImageView) {
        // Volley may call onResponse at once with no bitmap when the image is not cached yet; that
        // call is skipped, and only the later delivery writes and pushes.
        return new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    views.setBitmap(idImageView, "setImageBitmap", response.getBitmap());
                    pushWidgetUpdate(context);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
    }

    private PendingIntent getPendingSelfIntent(Context context, String action) {
        // This is an explicit intent to this provider class, so the broadcast returns to
        // onReceive.
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        // All four share request code 0, but their actions differ, so the system keeps four
        // separate pending intents; FLAG_UPDATE_CURRENT reuses the existing one for the same
        // action.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void pushWidgetUpdate(Context context) {
        android.util.Log.e("action", "UPDATE WIDGET NEWS");
        if (context != null) {
            // Targets the provider's component, so every placed instance of this widget receives
            // the same views.
            ComponentName myWidget = new ComponentName(context, TrendingappsWidgetRoot.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            manager.updateAppWidget(myWidget, remoteViews);
        }
    }
}
