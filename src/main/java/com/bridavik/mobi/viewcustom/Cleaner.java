/*
 * Shows a circular badge announcing a random amount of released memory, then plays a two-phase pop
 * and notifies a listener. Every constructor path builds the single TextView child through
 * setupView. startAnimation fades in while growing from nothing to 130% over 150 ms. Its end
 * callback runs callAffter, which shrinks the view from 130% back to 100% over another 150 ms and
 * then calls the OnReleaseSuccess listener if one is set.
 */
package com.bridavik.mobi.viewcustom;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridavik.mobi.R;

import java.util.Random;

public class Cleaner extends RelativeLayout {
    private Context mContext;
    private TextView tvRam;

    /**
     * The listener is read only when the second phase ends, so it can be set or replaced any time
     * before then; null means nobody is notified.
     */
    public void setOnReleaseSuccess(OnReleaseSuccess onReleaseSuccess) {
        this.onReleaseSuccess = onReleaseSuccess;
    }

    public Cleaner(Context context) {
        super(context);
        mContext = context;
        setupView();
    }

    /**
     * Delegates with style 0, so views inflated from XML also get their text child.
     */
    public Cleaner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }



    public Cleaner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setupView();
    }



    private void setupView(){
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.circle_ram_effect);
        tvRam = new TextView(mContext);
        LayoutParams textViewParams = LayoutParamsHelper.getLayoutParamsInRelativeCenterParentWrapContent();
        tvRam.setLayoutParams(textViewParams);
        tvRam.setGravity(Gravity.CENTER);
        tvRam.setTextColor(getContext().getResources().getColor(R.color.text_color_ram));
        tvRam.setTextSize(24);
        // nextInt(250) yields 0..249, so the figure shown is 150..399 MB, drawn once per
        // constructed view rather than once per animation.
        int releasedMb = new Random().nextInt(250) + 150;
        String offRam = getResources().getString(R.string.of_ram);
        String release = getResources().getString(R.string.released);
        StringBuilder string = new StringBuilder();
        // For 200 the markup is a bold "200 MB", then the of_ram text and then the released text,
        // each on its own line through <br/>.
        string.append("<b>"+ releasedMb + " MB</b>").append("<br/>"+offRam).append("<br/>"+release);
        tvRam.setText(Html.fromHtml(string.toString()));
        addView(tvRam);
    }

    public void startAnimation(){
        Animation anim = new ScaleAnimation(
                0f, 1.3f, // Start and end values for the X axis scaling
                0f, 1.3f, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
        // Holds the 130% scale after the first phase ends, so the view does not snap back before
        // callAffter takes over.
        anim.setFillAfter(true);
        // The duration set on the set applies to both children, so the fade and the scale run
        // together for 150 ms with one shared interpolator.
        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(new AlphaAnimation(0.0f, 1.0f));
        animation.addAnimation(anim);
        animation.setDuration(150);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                callAffter();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Calls the View.startAnimation(Animation) overload, not this method again.
        startAnimation(animation);
    }


    private void callAffter() {
        Animation anim1 = new ScaleAnimation(
                1.3f, 1.0f, // Start and end values for the X axis scaling
                1.3f, 1.0f, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
        anim1.setFillAfter(true);

        AnimationSet animationAfter = new AnimationSet(true);
        animationAfter.addAnimation(anim1);
        animationAfter.setDuration(150);
        animationAfter.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reached about 300 ms after startAnimation, once both phases are done.
                if(onReleaseSuccess!=null){
                    onReleaseSuccess.onReleaseSuccess();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animationAfter);
    }

    private OnReleaseSuccess onReleaseSuccess;
    public interface OnReleaseSuccess{
        void onReleaseSuccess();
    }
}
