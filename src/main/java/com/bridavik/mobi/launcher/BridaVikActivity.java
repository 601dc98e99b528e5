/*
 * Builds the launcher's home screen in code. onCreate starts the recommend-list, offer and
 * tracking requests, then stacks four pages into a Workspace inside a root FrameLayout. When
 * NewAppUtil delivers a new recommend list it calls processFinish, which refreshes the trending
 * widget and rebuilds the radar from Session. The news page instead checks Session on every
 * workspace scroll. onResume and onPause mirror visibility into Session and the radar.
 */
package com.bridavik.mobi.launcher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bridavik.mobi.R;
import com.bridavik.mobi.adapter.AdapterNews;
import com.bridavik.mobi.entity.AppRecommend;
import com.bridavik.mobi.entity.InfoNews;
import com.bridavik.mobi.entity.Session;
import com.bridavik.mobi.helper.ImageLoader;
import com.bridavik.mobi.helper.PreferenceHelpers;
import com.bridavik.mobi.tracking.Constants;
import com.bridavik.mobi.tracking.InstallTracker;
import com.bridavik.mobi.tracking.TrackingSendService;
import com.bridavik.mobi.util.AsyncResponse;
import com.bridavik.mobi.util.Constant;
import com.bridavik.mobi.util.NewAppUtil;
import com.bridavik.mobi.viewcustom.BackgroundRadarView;
import com.bridavik.mobi.viewcustom.CircleAppView;
import com.bridavik.mobi.viewcustom.CircleLayout;
import com.bridavik.mobi.viewcustom.Cleaner;
import com.bridavik.mobi.viewcustom.ClockWidgetCustome;
import com.bridavik.mobi.viewcustom.DrawView;
import com.bridavik.mobi.viewcustom.NewsWidgetCustome;
import com.bridavik.mobi.viewcustom.RainGlassEffectView;
import com.bridavik.mobi.viewcustom.WaterDripEffect;
import com.bridavik.mobi.widget.TrendingappsWidget;

import java.util.Arrays;
import java.util.List;

/**
 * The HOME activity: a Workspace of four pages (home views, app radar, news feed, fog glass).
 */
public class BridaVikActivity extends Activity implements AsyncResponse {
    private FrameLayout root;
    private Workspace workspace;
    private TrendingappsWidget trendingappsWidget;
    private CircleLayout circleLayout;
    private ListView newsList;
    private List<InfoNews> shownNews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the current icon width under WIDTH_ICON_PANNEL so that other components can read
        // it from preferences.
        PreferenceHelpers.setPreference(this, Constant.WIDTH_ICON_PANNEL, Session.getWidthIcon());
        // Must run before getInstance() on the next line, which returns null until the first init.
        // Passing this makes the activity the AsyncResponse that is told when a new list arrives.
        NewAppUtil.initLauncherAppUntil(this);
        NewAppUtil.getInstance().getListAppRecomment();
        NewAppUtil.getFunnelItem(this);
        // DEFAULT is the plain tracking send made on every activity creation.
        Intent tracking = new Intent(this, TrackingSendService.class);
        tracking.putExtra(Constants.SEND_ACTION, Constants.Actions.DEFAULT);
        startService(tracking);

        // The workspace must exist before createNewsPage runs, because that method registers its
        // scroll listener on it. The add order fixes the page indices: 0 home, 1 radar, 2 news, 3
        // fog.
        workspace = new Workspace(this);
        workspace.addView(createHomePage());
        workspace.addView(createRadarPage());
        workspace.addView(createNewsPage());
        workspace.addView(new DrawView(this));
        root = new FrameLayout(this);
        root.setBackgroundColor(Color.rgb(38, 50, 56));
        root.addView(workspace);
        setContentView(root);
    }

    private View createHomePage() {
        LinearLayout home = new LinearLayout(this);
        home.setOrientation(LinearLayout.VERTICAL);
        home.setGravity(Gravity.CENTER_HORIZONTAL);
        home.addView(new ClockWidgetCustome(this));
        home.addView(new NewsWidgetCustome(this));
        trendingappsWidget = new TrendingappsWidget(this, Session.getWidthIcon(), 12, Session.getEdgeMarginPx());
        home.addView(trendingappsWidget);
        // The drip view gets a quarter of the screen width, for example 270 px on a 1080 px
        // screen.
        home.addView(new WaterDripEffect(this, getResources().getDisplayMetrics().widthPixels / 4));
        Button clean = new Button(this);
        clean.setText(R.string.clean_your_phone_memory);
        clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runCleanUp();
            }
        });
        home.addView(clean);
        return home;
    }

    private View createRadarPage() {
        FrameLayout radar = new FrameLayout(this);
        radar.addView(new BackgroundRadarView(this));
        circleLayout = new CircleLayout(this);
        circleLayout.setOnItemClickListener(new CircleLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // The cast relies on every child of circleLayout carrying its AppRecommend as the
                // tag.
                AppRecommend app = (AppRecommend) view.getTag();
                NewAppUtil.openURL(BridaVikActivity.this, app.getAppUrl());
                InstallTracker.sendCustomEvent(BridaVikActivity.this, "Clicked On Radar App", app.getId());
            }
        });
        radar.addView(circleLayout);
        fillRadar();
        return radar;
    }

    /**
     * One CircleAppView per recommended app; the slot table is cleared first so a new list can
     * take the slots of the old one.
     */
    private void fillRadar() {
        // listPosition is a static table shared by all CircleLayouts, so stale true entries would
        // block slots for the new views.
        circleLayout.removeAllViews();
        for (boolean[] ring : CircleLayout.listPosition) {
            Arrays.fill(ring, false);
        }
        // The ring size scales with screen height: 2200 px gives 200 px per ring.
        int ringHeight = getResources().getDisplayMetrics().heightPixels / 11;
        List<AppRecommend> apps = Session.getListRecommend();
        for (int i = 0; i < apps.size(); i++) {
            final CircleAppView appView = new CircleAppView(this);
            // The position argument is one-based, so the first app is 1.
            appView.initView(apps.get(i), null, ringHeight, i + 1);
            // Only the first app in the list gets the rotating highlight.
            if (i == 0) {
                appView.showRotationAroundIcon();
            }
            circleLayout.addView(appView);
            // Each callback captures its own final appView, so icons cannot land on the wrong view
            // whatever order they finish in. A null result leaves the view's existing icon in
            // place.
            ImageLoader.getDrawableWithImageMetaAsync(this, apps.get(i), new ImageLoader.ImageLoaderCallback() {
                @Override
                public void onDone(Drawable result) {
                    if (result != null) {
                        appView.setAppIconDrawable(result);
                    }
                }
            });
        }
    }

    /**
     * The list is handed to a new adapter whenever the page comes into view with a newer list.
     */
    private View createNewsPage() {
        newsList = new ListView(this);
        newsList.setBackgroundColor(Color.WHITE);
        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewAppUtil.openURL(BridaVikActivity.this, ((InfoNews) parent.getItemAtPosition(position)).link);
            }
        });
        // The scroll listener fires on every scroll frame of the workspace, including drags and
        // snap animation steps.
        workspace.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The list is compared by reference, so only a new list object from Session
                // triggers a rebuild, and it does so once. The distance test catches the news page
                // while any of it is on screen: with width 1080 the page's left is 2160, scrollX
                // 1200 gives 960 < 1080 and refreshes, while scrollX 1000 gives 1160 and does not.
                if (shownNews != Session.getListInfoAds() && Math.abs(scrollX - newsList.getLeft()) < workspace.getWidth()) {
                    shownNews = Session.getListInfoAds();
                    newsList.setAdapter(new AdapterNews(BridaVikActivity.this, R.layout.item_listadsleft, shownNews));
                }
            }
        });
        return newsList;
    }

    /**
     * Fog and rain over the pages, then the released-RAM badge; the overlay closes when the badge
     * has settled.
     */
    private void runCleanUp() {
        final FrameLayout overlay = new FrameLayout(this);
        // A clickable overlay consumes touches, so the pages underneath cannot be swiped or tapped
        // during the animation.
        overlay.setClickable(true);
        root.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The sizes are read at click time, when root has already been laid out, so they are
        // non-zero.
        RainGlassEffectView rain = new RainGlassEffectView(this, root.getWidth(), root.getHeight());
        rain.setRaineffectCompleted(new RainGlassEffectView.RaineffectCompleted() {
            @Override
            public void onRainEffectCompleted(View v) {
                Cleaner cleaner = new Cleaner(BridaVikActivity.this);
                // The cleaner is a square two thirds of the screen width, for example 720 px on a
                // 1080 px screen.
                int size = root.getWidth() * 2 / 3;
                overlay.addView(cleaner, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
                cleaner.setOnReleaseSuccess(new Cleaner.OnReleaseSuccess() {
                    @Override
                    public void onReleaseSuccess() {
                        // Removing the overlay also drops the rain and cleaner views it holds.
                        root.removeView(overlay);
                    }
                });
                cleaner.startAnimation();
            }
        });
        // The rain view is attached before runRainEffect starts, so the effect runs on a view that
        // is already in the hierarchy.
        overlay.addView(rain, new FrameLayout.LayoutParams(root.getWidth(), root.getHeight()));
        rain.runRainEffect();
    }

    @Override
    public void processFinish() {
        // Runs after NewAppUtil has stored a new recommend list in Session. The widget and the
        // radar both reread Session, and the broadcast tells other listeners to refresh.
        trendingappsWidget.showAds();
        fillRadar();
        sendBroadcast(new Intent(Constant.REQUEST_BOARDCAST_ONRESUME));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Session's pause flag tracks whether this activity is in front.
        Session.setIsPause(false);
        circleLayout.onResum();
        sendBroadcast(new Intent(Constant.REQUEST_BOARDCAST_ONRESUME));
    }

    @Override
    protected void onPause() {
        super.onPause();
        Session.setIsPause(true);
        circleLayout.onPause();
    }
}
