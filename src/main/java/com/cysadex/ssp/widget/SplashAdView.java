/*
 * Shows a full-size splash ad image with a skip button in the top-right corner that displays a
 * countdown. When the ad is attached, a SplashAttachTask is posted. startCountdown creates a
 * TimerDownTask whose ticks go to a SplashTimerCallback, and setTimeOut writes text into the
 * button, revealing it on first use. dismiss stops the timer, tells the listener and hides the
 * view. All these paths share the single timer field, so any path that starts or ends a countdown
 * cancels the old timer first.
 */
package com.cysadex.ssp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysadex.ssp.core.SdkConfig;
import com.cysadex.ssp.tools.PhoneUtils;
import com.cysadex.ssp.tools.TimerDownTask;
import com.cysadex.ssp.tools.XSelector;
import com.cysadex.ssp.widget.smartimageview.SmartImageView;

public class SplashAdView
        extends BaseAdView {
    SmartImageView adImage;
    TimerDownTask timer;
    private LinearLayout timeoutLayout;
    private TextView timeoutText;

    public SplashAdView(Context context) {
        super(context);
        initViews();
    }

    public SplashAdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }

    /**
     * Cancels the timer before notifying, so no tick follows the dismiss callback. GONE also frees
     * the view's layout space.
     */
    static void dismiss(SplashAdView view) {
        view.cancelTimer();
        if (view.adListener != null) {
            view.adListener.onAdDismiss(view.ad);
        }
        view.setVisibility(View.GONE);
    }

    // Restarts the countdown shown in the skip button
    static void startCountdown(SplashAdView view) {
        view.cancelTimer();
        // A new timer is built on each call from the configured splash duration. The previous one
        // was cancelled just above, so two countdowns never write to the skip text at once.
        view.timer = new TimerDownTask(SdkConfig.getInstance().getSplashDuration(), 1000L, 500L);
        view.timer.setTimerCallBack(new SplashTimerCallback(view));
        view.timer.start();
    }

    private void initViews() {
        removeAllViews();
        adImage = new SmartImageView(getContext());
        adImage.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
        adImage.setLayoutParams(layoutParams);
        addView(adImage);
        initCommon();
        initTimeoutView();
    }

    private void initTimeoutView() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        // Pins the skip button to the right edge, with margins converted from dp so its offset
        // matches on any screen density.
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.rightMargin = PhoneUtils.dip2px(getContext(), 12);
        layoutParams.topMargin = PhoneUtils.dip2px(getContext(), 10);
        timeoutLayout = new LinearLayout(getContext());
        timeoutLayout.setPadding(PhoneUtils.dip2px(getContext(), 8), PhoneUtils.dip2px(getContext(), 8), PhoneUtils.dip2px(getContext(), 8), PhoneUtils.dip2px(getContext(), 8));
        timeoutLayout.setLayoutParams(layoutParams);
        // Stays INVISIBLE until setTimeOut first gives it text, but still reserves its space in
        // the layout.
        timeoutLayout.setVisibility(INVISIBLE);
        layoutParams = new FrameLayout.LayoutParams(-2, -2);
        timeoutText = new TextView(getContext());
        timeoutText.setLayoutParams(layoutParams);
        timeoutText.setTextColor(0xff333333);
        // Gravity 17 centres the text both horizontally and vertically.
        timeoutText.setGravity(17);
        timeoutText.setPadding(PhoneUtils.dip2px(getContext(), 8), PhoneUtils.dip2px(getContext(), 4), PhoneUtils.dip2px(getContext(), 7), PhoneUtils.dip2px(getContext(), 4));
        timeoutText.setTextSize(11);
        timeoutLayout.addView(timeoutText);
        XSelector.effectSolidView(timeoutText, PhoneUtils.dip2px(getContext(), 2), -1427181842, -1433892728);
        addView(timeoutLayout);
        // The click target is the outer layout, so its 8dp padding widens the tap area around the
        // text.
        timeoutLayout.setOnClickListener(new SplashClickListener(this));
    }

    /**
     * Does nothing when no countdown has been started yet.
     */
    final void cancelTimer() {
        if (timer != null)
            timer.cancel();
    }

    @Override
    protected final void notifyAdLoad() {
        // Links the ad to this view before the optional listener is told of the load.
        ad.setView(this);
        if (adListener != null) {
            adListener.onAdLoad(ad);
        }
    }

    @Override
    protected final void onAdAttached() {
        super.onAdAttached();
        post(new SplashAttachTask(this));
    }

    public void setTimeOut(String time) {
        if (timeoutLayout.getVisibility() != View.VISIBLE)
            timeoutLayout.setVisibility(View.VISIBLE);
        timeoutText.setText(time);
    }
}
