/*
 * Static factories for RelativeLayout and LinearLayout layout parameters, so callers can size a
 * child in one call. Each call returns a new object, so a caller may add rules or margins to it
 * without affecting any other view. The centered variants add CENTER_IN_PARENT, which centers the
 * child both horizontally and vertically within its RelativeLayout parent.
 */
package com.bridavik.mobi.viewcustom;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class LayoutParamsHelper {
    public static RelativeLayout.LayoutParams getLayoutParamsInRelativeWithSize(int w, int h){
        return new RelativeLayout.LayoutParams(w, h);
    }
    /**
     * w and h are pixel sizes or the MATCH_PARENT and WRAP_CONTENT constants.
     */
    public static RelativeLayout.LayoutParams getLayoutParamsInRelativeCenterParentWithSize(int w, int h){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        return params;
    }
    public static RelativeLayout.LayoutParams getLayoutParamsInRelativeMatchParrent(){
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public static LinearLayout.LayoutParams getLayoutParamsInLinearMatchParrent(){
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Weight shares leftover space among LinearLayout siblings in proportion, e.g. weights 1 and 2
     * give one third and two thirds of the extra space.
     */
    public static LinearLayout.LayoutParams getLayoutParamsInLinearMatchParrentWeight(float weight){
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,weight);
    }
    /**
     * The int weight is widened to float; the child is measured at its content size first and then
     * gets its share of the remaining space.
     */
    public static LinearLayout.LayoutParams getLayoutParamsInLinearWrapContentWeight(int weight){
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,weight);
    }

    /**
     * Cleaner uses this to center its text inside the circle.
     */
    public static RelativeLayout.LayoutParams getLayoutParamsInRelativeCenterParentWrapContent(){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        return params;
    }
    public static RelativeLayout.LayoutParams getLayoutParamsInRelativeWrapContent(){
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    public static LinearLayout.LayoutParams getLayoutParamsInLinearWrapContent(){
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

}
