package com.bridavik.mobi.viewcustom;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Factories for LayoutParams. Each call returns a new object, so params are never shared between
 * views.
 */
public class LayoutParamsHelper {
    public static RelativeLayout.LayoutParams getLayoutParamsInRelativeWithSize(int w, int h){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        return params;
    }
    public static RelativeLayout.LayoutParams getLayoutParamsInRelativeCenterParentWithSize(int w, int h){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        return params;
    }
    public static RelativeLayout.LayoutParams getLayoutParamsInRelativeMatchParrent(){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return params;
    }

    public static LinearLayout.LayoutParams getLayoutParamsInLinearMatchParrent(){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return params;
    }

    /**
     * Weight shares the parent's leftover space along its orientation among weighted children.
     */
    public static LinearLayout.LayoutParams getLayoutParamsInLinearMatchParrentWeight(float weight){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,weight);
        return params;
    }
    /**
     * The int weight is widened to float by the constructor.
     */
    public static LinearLayout.LayoutParams getLayoutParamsInLinearWrapContentWeight(int weight){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,weight);
        return params;
    }

    public static RelativeLayout.LayoutParams getLayoutParamsInRelativeCenterParentWrapContent(){
        RelativeLayout.LayoutParams dhParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dhParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        return dhParams;
    }
    public static RelativeLayout.LayoutParams getLayoutParamsInRelativeWrapContent(){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return params;
    }
    public static LinearLayout.LayoutParams getLayoutParamsInLinearWrapContent(){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return params;
    }

}
