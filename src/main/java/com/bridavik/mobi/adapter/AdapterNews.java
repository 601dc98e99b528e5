/*
 * Binds a list of InfoNews items to list rows using the view-holder pattern. A row is inflated
 * only when no recycled view is offered, and its child views are cached in a Viewholder kept as
 * the row's tag; recycled rows reuse that holder and are simply rebound. Thumbnails come through
 * the Volley ImageLoader taken from the application instance. Each bind shows the news section and
 * hides the ad section.
 */
package com.bridavik.mobi.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.bridavik.mobi.R;
import com.bridavik.mobi.entity.InfoNews;
import com.bridavik.mobi.util.LauncherApplication;

import java.util.List;

public class AdapterNews extends ArrayAdapter<InfoNews> {
    /**
     * This is the same List handed to super, so getView and the base adapter's count read one
     * shared list.
     */
    List<InfoNews> list;
    int layoutid;
    Activity activity;
    ImageLoader imageLoader;

    public AdapterNews(Activity activity, int resource, List<InfoNews> objects) {
        super(activity, resource, objects);
        list = objects;
        layoutid = resource;
        this.activity = activity;
        imageLoader = LauncherApplication.getInstance().getImageLoader();
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    static class Viewholder {
        NetworkImageView thumb;
        TextView title;
        TextView web;
        TextView valueface;
        TextView valuew;
        TextView valuetw;
        TextView timet;
        TextView tvDesAds;
        TextView tvAds;
        NetworkImageView imageViewAds;
        RatingBar ratingBar;
        Button btn;
        LinearLayout layoutAds;
        LinearLayout layoutNews;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final Viewholder holder;
        // The position must be within the list's bounds, or get throws IndexOutOfBoundsException.
        final InfoNews item = list.get(position);
        // A null convertView means nothing to recycle, so inflate and look up views. The layout
        // must contain every id used here, or a later call on a null field throws
        // NullPointerException.
        if (convertView == null) {
            holder = new Viewholder();
            LayoutInflater layout = activity.getLayoutInflater();
            // Passing parent lets the layout's params resolve, while false leaves attaching the
            // row to the list itself.
            row = layout.inflate(layoutid, parent, false);
            holder.thumb = (NetworkImageView) row.findViewById(R.id.imageView);
            // Width is 250 raw pixels, not dp, and is set only at inflation; recycled rows keep
            // it.
            LinearLayout.LayoutParams thumbParams = new LinearLayout.LayoutParams(250, LinearLayout.LayoutParams.WRAP_CONTENT);
            holder.thumb.setLayoutParams(thumbParams);
            holder.title = (TextView) row.findViewById(R.id.textView);
            holder.web = (TextView) row.findViewById(R.id.textw);
            holder.valuew = (TextView) row.findViewById(R.id.textView2);
            holder.valueface = (TextView) row.findViewById(R.id.textView4);
            holder.valuetw = (TextView) row.findViewById(R.id.textView5);
            holder.timet = (TextView) row.findViewById(R.id.textView3);
            holder.layoutAds = (LinearLayout) row.findViewById(R.id.ads_layer);
            holder.layoutNews = (LinearLayout) row.findViewById(R.id.news_layer);

            LinearLayout.LayoutParams adsImageParams = new LinearLayout.LayoutParams(250, 120);
            adsImageParams.gravity = Gravity.CENTER;
            holder.imageViewAds = (NetworkImageView) row.findViewById(R.id.imageViewAds);
            holder.imageViewAds.setLayoutParams(adsImageParams);
            holder.tvAds = (TextView) row.findViewById(R.id.textViewAds);
            holder.tvDesAds = (TextView) row.findViewById(R.id.textViewDesAds);
            holder.ratingBar = (RatingBar) row.findViewById(R.id.ratingBar);
            holder.btn = (Button) row.findViewById(R.id.button);
            // The tag lets the else branch recover this holder when the row is recycled.
            row.setTag(holder);
        } else {
            holder = (Viewholder) row.getTag();
        }

        // Set on every bind, because a recycled row keeps whatever visibility it had before.
        holder.layoutAds.setVisibility(View.GONE);
        holder.layoutNews.setVisibility(View.VISIBLE);
        // The listener shows the loading drawable while pending and the alert icon on error;
        // setImageUrl then hands the URL to the NetworkImageView so it loads it itself.
        imageLoader.get(item.thumb, ImageLoader.getImageListener(holder.thumb, R.drawable.loading_image_animation, android.R.drawable.ic_dialog_alert));
        holder.thumb.setImageUrl(item.thumb, imageLoader);
        holder.title.setText(item.title);
        holder.web.setText(item.web);
        // Concatenating with "" turns the int into text; passing the bare int to setText would
        // treat it as a resource id.
        holder.valuew.setText("" + item.liperiod);
        holder.valueface.setText("" + item.fblike);
        holder.valuetw.setText("" + item.twperiod);
        holder.timet.setText(item.time);
        return row;
    }


}
