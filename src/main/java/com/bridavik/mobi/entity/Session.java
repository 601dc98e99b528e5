/*
 * Keeps process-wide state in static fields, read and written through static getters and setters
 * with no synchronization, so every caller shares one copy. The list setters replace the stored
 * reference without copying, so the caller and Session then hold the same list object.
 */
package com.bridavik.mobi.entity;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static List<AppRecommend> listRecommend = new ArrayList<AppRecommend>();
    private static boolean isPause = true;
    private static List<InfoNews> listInfoAds = new ArrayList<InfoNews>();
    /**
     * Public as well as behind accessors, so it can be changed directly; null until set.
     */
    public static FunnelEntity funnelEntity;
    /**
     * Starts at 100 until setWidthIcon changes it.
     */
    public static int widthIcon = 100;
    /**
     * Counted in raw pixels, not dp.
     */
    public static int edgeMarginPx = 10; //pixel

    public static List<AppRecommend> getListRecommend() {
        return listRecommend;
    }

    public static void setListRecommend(List<AppRecommend> listRecommend) {
        Session.listRecommend = listRecommend;
    }

    public static List<InfoNews> getListInfoAds() {
        return listInfoAds;
    }

    public static void setListInfoAds(List<InfoNews> listInfoAds) {
        Session.listInfoAds = listInfoAds;
    }

    public static boolean isPause() {
        return isPause;
    }

    public static void setIsPause(boolean isPause) {
        Session.isPause = isPause;
    }

    public static FunnelEntity getFunnelEntity() {
        return funnelEntity;
    }

    public static void setFunnelEntity(FunnelEntity funnelEntity) {
        Session.funnelEntity = funnelEntity;
    }

    public static int getWidthIcon() {
        return widthIcon;
    }

    public static void setWidthIcon(int widthIcon) {
        Session.widthIcon = widthIcon;
    }

    public static int getEdgeMarginPx() {
        return edgeMarginPx;
    }

    public static void setEdgeMarginPx(int edgeMarginPx) {
        Session.edgeMarginPx = edgeMarginPx;
    }
}
