package com.bridavik.mobi.entity;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recommended app from the server's list. The bitmap is filled later by whichever view loads
 * the icon first, so the others can reuse it.
 */
public class AppRecommend {
    private String id;
    private String name;
    private String imgUrl;
    private String appUrl;
    private String path;
    private Bitmap recommendDrawable;
    private boolean isDoneBitmap;

    /**
     * Reads the keys that ImageMeta reads from the same feed objects, plus urlApps for the link.
     */
    public AppRecommend(JSONObject jsonObject) throws JSONException {
        id = jsonObject.getString("ID_App");
        name = jsonObject.getString("title");
        imgUrl = jsonObject.getString("urlImg");
        appUrl = jsonObject.getString("urlApps");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Bitmap getRecommendDrawable() {
        return recommendDrawable;
    }

    public void setRecommendDrawable(Bitmap recommendDrawable) {
        this.recommendDrawable = recommendDrawable;
    }

    public boolean isDoneBitmap() {
        return isDoneBitmap;
    }

    public void setIsDoneBitmap(boolean isDoneBitmap) {
        this.isDoneBitmap = isDoneBitmap;
    }
}
