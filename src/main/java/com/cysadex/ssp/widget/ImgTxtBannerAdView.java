/*
 * Builds a white, vertical banner with a padded title line above an ad image, then lets the base
 * class set up content and common behaviour. Once the ad is attached, a task is posted to run
 * after the current UI pass. fitImageToScreen resizes the image so its width fills the screen and
 * its height keeps the ad's own proportions.
 */
package com.cysadex.ssp.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysadex.ssp.tools.PhoneUtils;
import com.cysadex.ssp.widget.smartimageview.SmartImageView;

public class ImgTxtBannerAdView
  extends BaseAdView
{
  SmartImageView imageView;
  private LinearLayout layout;
  TextView titleView;
  
  public ImgTxtBannerAdView(Context paramContext)
  {
    super(paramContext);
    initViews();
  }
  
  public ImgTxtBannerAdView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    initViews();
  }
  
  // Stretches the image to screen width and keeps the ad's aspect ratio
  static void fitImageToScreen(ImgTxtBannerAdView paramView)
  {
    ViewGroup.LayoutParams localLayoutParams = paramView.imageView.getLayoutParams();
    localLayoutParams.width = PhoneUtils.getScreenWith(paramView.getContext());
    // Height is scaled by screen width over ad width. For example, a 600x300 ad on a 1080-pixel
    // screen gives 300 * (1080 / 600.0) = 540; the float cast keeps the ratio from being cut down
    // by integer division.
    localLayoutParams.height = (int) (paramView.ad.getHeight()
        * ((float) PhoneUtils.getScreenWith(paramView.getContext()) / paramView.ad.getWidth()));
    // Setting the params back on the view is what requests a new layout with the changed size.
    paramView.imageView.setLayoutParams(localLayoutParams);
  }
  
  private void initViews()
  {
    // Clears any existing children so the tree built below is the only content.
    removeAllViews();
    setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
    this.layout = new LinearLayout(getContext());
    LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, -2);
    this.layout.setLayoutParams(localLayoutParams);
    // Orientation 1 is vertical, so the title sits above the image; background -1 is opaque white.
    this.layout.setOrientation(1);
    this.layout.setBackgroundColor(-1);
    this.titleView = new TextView(getContext());
    this.titleView.setTextSize(14.0F);
    int i = PhoneUtils.dip2px(getContext(), 10.0F);
    this.titleView.setPadding(i, i, i, i);
    // Gravity 16 centres the text vertically.
    this.titleView.setGravity(16);
    this.titleView.setTextColor(Color.parseColor("#333333"));
    this.titleView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
    this.layout.addView(this.titleView);
    this.imageView = new SmartImageView(getContext());
    this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    localLayoutParams = new LinearLayout.LayoutParams(-1, -2);
    this.imageView.setLayoutParams(localLayoutParams);
    this.layout.addView(this.imageView);
    addView(this.layout);
    // Runs only after both child views exist and have been added to the layout.
    initContent();
    initCommon();
  }
  
  @Override
  protected final void notifyAdLoad()
  {
    // Links the ad to this view before notifying; the listener is optional and is skipped when
    // null.
    this.ad.setView(this);
    if (this.adListener != null) {
      this.adListener.onAdLoad(this.ad);
    }
  }
  
  @Override
  protected final void onAdAttached()
  {
    super.onAdAttached();
    // post defers BannerAttachTask to the view's message queue on the UI thread, after the base
    // attach handling above.
    post(new BannerAttachTask(this));
  }
}
