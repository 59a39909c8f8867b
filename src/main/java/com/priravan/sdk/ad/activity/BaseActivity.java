/*
 * Shared base for the ad activities. One Handler funnels messages and runnables into the
 * onHandlerMessage hook that subclasses override. Resource names resolve to ids at runtime within
 * the app's own package, and image helpers fill views from URLs. GIF URLs are downloaded on a
 * TaskExecutor thread and decoded on the UI thread, falling back to the ImageLoader drawable path
 * when decoding fails.
 */
package com.priravan.sdk.ad.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.priravan.sdk.ad.image.ImageLoader;
import com.priravan.sdk.ad.image.TaskExecutor;
import com.priravan.sdk.ad.util.Logger;
import com.priravan.sdk.ad.widget.GifImageView;

public class BaseActivity extends Activity {

	/**
	 * Created with no Looper argument, so it binds to the looper of the thread that constructs the
	 * activity; every message it receives is forwarded to onHandlerMessage.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			onHandlerMessage(msg);
		}
	};

	protected void onHandlerMessage(Message msg) {
	}

	public void sendMessage(int what, Object obj) {
		handler.obtainMessage(what, obj).sendToTarget();
	}

	public void sendMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	public void sendMessage(int what, int data1, int data2) {
		handler.obtainMessage(what, data1, data2).sendToTarget();
	}

	public void post(Runnable r) {
		handler.post(r);
	}

	public void postDelayed(Runnable r, long delayMillis) {
		handler.postDelayed(r, delayMillis);
	}

	public int getDrawableId(String name) {
		return getResourceId("drawable", name);
	}

	public int getLayoutId(String name) {
		return getResourceId("layout", name);
	}

	public int getStyle(String name) {
		return getResourceId("style", name);
	}

	public View findViewByName(View root, String name) {
		return root.findViewById(getResourceId("id", name));
	}

	/**
	 * Searches only this app's own package; Resources.getIdentifier returns 0 when no such
	 * resource exists, so callers get 0 rather than an exception.
	 */
	protected int getResourceId(String type, String name) {
		Resources res = getResources();
		int resId = res.getIdentifier(name, type, getPackageName());
		return resId;
	}

	/**
	 * Matches only the three suffixes .gif, .Gif and .GIF, so "a.gIf" returns false, and a null
	 * url throws.
	 */
	public boolean checkIsGif(String url) {
		if (url.endsWith(".Gif") || url.endsWith(".gif") || url.endsWith(".GIF")) {
			Logger.e("----is gif----------true");
			return true;
		}
		Logger.e("----is gif----------false");
		return false;
	}

	public void setImageView(final String url, final GifImageView view) {
		if (checkIsGif(url)) {
			TaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// Any failure while downloading is logged and the view is left unchanged.
					try {
						final byte[] bytes = ImageLoader.getInstance(BaseActivity.this).loadGiftFromUrl(url);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Decoding runs on the UI thread; if the bytes are not a decodable
								// Movie, the URL goes through the static drawable loader instead.
								Movie movie = Movie.decodeByteArray(bytes, 0, bytes.length);

								if (movie != null) {
									Logger.e("----movie----= null" + (Object) null);
									view.setMovieByteArray(bytes);
								} else {
									Logger.e("----movie----= null");
									setImageViewFromUrl(url, view);
								}
							}
						});
					} catch (Exception e) {
						Logger.e("-" + e);
					}
				}
			});
		} else {
			setImageViewFromUrl(url, view);
		}

	}

	public void setImageViewFromUrl(String url, final ImageView view) {
		// Memory-cache hits are applied directly, while background loads are posted to the UI
		// thread before the view is touched.
		ImageLoader.getInstance(this).loadDrawable(url, new ImageLoader.ImageLoadListener() {
			@Override
			public void onLoadedFromMemCache(Drawable drawable, String url) {
				view.setImageDrawable(drawable);
			}

			@Override
			public void onLoadedFromBackground(final Drawable drawable, String url) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						view.setImageDrawable(drawable);
					}
				});
			}
		});
	}

}
