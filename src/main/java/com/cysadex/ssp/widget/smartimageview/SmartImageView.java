/*
 * An image view that fetches its picture in the background. Each request builds an ImageLoadTask
 * for a source, attaches an ImageResultHandler carrying the optional callback, and runs it on a
 * pool shared by every instance.
 */
package com.cysadex.ssp.widget.smartimageview;

import android.content.Context;
import android.support.v7.widget.p;
import android.util.AttributeSet;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SmartImageView
  extends p
{
  /**
   * Static, so at most four loads run at once across all SmartImageViews; extra tasks wait in the
   * pool's queue.
   */
  private static ExecutorService executor = Executors.newFixedThreadPool(4);
  private ImageLoadTask loader;
  
  public SmartImageView(Context paramContext)
  {
    this(paramContext, null);
  }
  
  public SmartImageView(Context paramContext, AttributeSet paramAttributeSet)
  {
    this(paramContext, paramAttributeSet, 0);
  }
  
  public SmartImageView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }
  
  private void loadImage(AdSource paramAdSource, ImageCallback paramImageCallback)
  {
    // Any earlier task is cancelled before a new one replaces it, so loader always holds the most
    // recent request.
    if (this.loader != null)
    {
      this.loader.cancel();
      this.loader = null;
    }
    this.loader = new ImageLoadTask(getContext(), paramAdSource);
    this.loader.setResultHandler(new ImageResultHandler(this, paramImageCallback));
    executor.execute(this.loader);
  }
  
  public final void loadUrl(String paramString, ImageCallback paramImageCallback)
  {
    loadImage(new UrlImageSource(paramString), paramImageCallback);
  }
  
  public void setImageUrl(String paramString)
  {
    // Same as loadUrl but with no callback.
    loadImage(new UrlImageSource(paramString), null);
  }
}
