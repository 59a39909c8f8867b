/*
 * Extends ImageView to play animated GIFs through android.graphics.Movie, falling back to plain
 * ImageView drawing when no movie is set. A movie arrives by resource id, byte array, Movie object
 * or GifIconLoader; refreshMovie then recomputes scale factors, requests layout and may run a
 * short entrance animation. onDraw advances the frame time from SystemClock and reposts a redraw
 * every 100 ms while unpaused. The visible flag, updated by view, window and screen events and by
 * a screen receiver registered while attached, makes invalidateView stop scheduling frames when
 * the view is hidden.
 */
package com.priravan.sdk.ad.widget;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.priravan.sdk.ad.util.Logger;

import java.io.InputStream;

/**
 * 支持GIF动态播放
 */
public class GifImageView extends ImageView {
	private Context context;
	private Movie movie;
	/**
	 * Uptime at which frame zero was shown; 0 means unset, and updateMovieTime fills it on the
	 * next unpaused draw.
	 */
	private long movieStartTime;
	/**
	 * Playback position in milliseconds; setMovieTime may set any value, but the next unpaused
	 * draw recomputes it from movieStartTime.
	 */
	private int movieTime = 0;

	private float pivotX;
	private float pivotY;

	/**
	 * Ratio of view size to movie size: a 200-px view over a 100-px movie gives 2, stretching each
	 * frame to fill the view.
	 */
	private float scaleX = 1;
	private float scaleY = 1;

	private int bitmapHeight;
	private int bitmapWidth;

	private int movieHeight = 0;
	private int movieWidth = 0;
	private boolean visible = true;

	private boolean receiverRegistered = false;
	private boolean paused = false;
	@SuppressWarnings("unused")
	private boolean started = true;

	/**
	 * Public switch for the entrance animation; startEnterAnimation clears it, so the animation
	 * runs once unless a caller sets it true again.
	 */
	public boolean isAnim = true;

	private AnimationSet animationSet;
	private int resourceId;

	public GifImageView(Context context) {
		this(context, null);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		// The default style is looked up by name at runtime; getIdentifier returns 0 when no such
		// style exists, meaning no default style.
		this(context, attrs, getStyle("CustomTheme_gifMoviewViewStyle", context));
		setScaleType(ScaleType.FIT_XY);
	}

	public GifImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs, defStyle);
		setScaleType(ScaleType.FIT_XY);
	}

	public static int getStyle(String name, Context context) {
		return getResourceId("style", name, context);
	}

	protected static int getResourceId(String type, String name, Context context) {
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

	public static int getStyleable(Context context, String name) {
		return Integer.valueOf(getResourceId("styleable", name, context));
	}

	@SuppressLint("NewApi")
	private void initView(Context context, AttributeSet attrs, int defStyle) {
		this.context = context;
		if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// Same resource with a movie already decoded skips re-decoding, which also keeps the
		// current playback position.
		if (movie != null && resId == resourceId) {
			return;
		}

		movieStartTime = 0;
		movie = null;

		// Only positive ids are decoded; other values just clear the movie and leave the plain
		// image set above.
		if (resId > 0) {
			try {
				InputStream stream = getResources().openRawResource(resId);
				resourceId = resId;
				movie = Movie.decodeStream(stream);
				if (movie != null) {
					Bitmap bitmap = BitmapFactory.decodeStream(stream);
					bitmapWidth = bitmap.getWidth();
					bitmapHeight = bitmap.getHeight();
					bitmap.recycle();
					requestLayout();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void resetMovie(Movie movie) {
		this.movie = movie;
		refreshMovie();
	}

	public void setMovie(Movie movie) {
		// Replaces only a reference-different movie, so passing the current one does not rescale
		// or re-run the animation; resetMovie refreshes unconditionally.
		if (this.movie == null || (this.movie != null && this.movie != movie)) {
			this.movie = movie;
			refreshMovie();
		}
	}

	public Movie getMovie() {
		return movie;
	}

	public void setMovieTime(int time) {
		movieTime = time;
		invalidate();
	}

	public void setMovieByteArray(byte[] data) {
		movie = Movie.decodeByteArray(data, 0, data.length);
		refreshMovie();
	}

	public void setMovieByteDrawable(Object obj) {
		Movie movie = GifIconLoader
				.getGifIcon(obj);
		if (movie != null && this.movie != movie) {
			this.movie = movie;
			refreshMovie();
		}
	}

	private void refreshMovie() {
		if (movie != null) {
			movieWidth = movie.width();
			movieHeight = movie.height();
			// Before layout getWidth and getHeight are 0, giving scale 0; onLayout recomputes both
			// once the view has a size.
			scaleX = (float) getWidth() / (float) movieWidth;
			scaleY = (float) getHeight() / (float) movieHeight;
		}
		requestLayout();
		invalidate();
		startEnterAnimation();
	}
	
	private void startEnterAnimation() {
		if(isAnim && movie!=null){
			isAnim = false;
			if(animationSet == null){
				// Built once and reused: a 0.3-to-1 fade and a 0.8-to-1 scale about the view's
				// center, both over 300 ms with a shared interpolator.
				animationSet = new AnimationSet(true);
				
				ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,  
						Animation.RELATIVE_TO_SELF, 0.5f,  
						Animation.RELATIVE_TO_SELF, 0.5f);
				
				AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1f);
				animationSet.addAnimation(alphaAnimation);
				animationSet.addAnimation(scaleAnimation);
				
				animationSet.setDuration(300);
			}
			
			clearAnimation(); 
			setAnimation(animationSet);  
			animationSet.start();  
		}
	}

	public void setPaused(boolean paused) {
		if (this.paused == paused || movie == null) {
			return;
		}

		this.paused = paused;
		if (!paused) {
			// Shifting the start back by movieTime resumes from the paused frame: paused at 450 ms
			// and resumed at uptime 10000 gives a start of 9550.
			movieStartTime = SystemClock.uptimeMillis() - movieTime;
		}
		invalidateView();
	}

	public boolean isPaused() {
		return paused;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Refreshed on layout so a view laid out as hidden does not keep scheduling redraws.
		visible = getVisibility() == View.VISIBLE;
		// Guards against dividing by a zero movie size.
		if (movie != null && movieWidth > 0 && movieHeight > 0) {
			scaleX = (float) getWidth() / (float) movieWidth;
			scaleY = (float) getHeight() / (float) movieHeight;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			super.onDraw(canvas);
		} else if (!paused) {
			updateMovieTime();
			drawMovie(canvas);
			postDelayed(redrawTask, 100);
		} else {
			drawMovie(canvas);
		}
	}

	Runnable redrawTask = new Runnable() {

		@Override
		public void run() {
			invalidateView();
		}
	};

	@SuppressLint("NewApi")
	private void invalidateView() {
		// With visible false nothing is invalidated, so the redraw loop stops until an event calls
		// this again; API 16 and up ties the redraw to the next display frame.
		if (visible) {
			if (Build.VERSION.SDK_INT >= 16) {
				postInvalidateOnAnimation();
			} else {
				invalidate();
			}
		}
	}

	private void updateMovieTime() {
		long now = SystemClock.uptimeMillis();
		if (movieStartTime == 0) {
			movieStartTime = now;
		}
		int d = movie.duration();
		// A zero duration is treated as 1000 ms to avoid modulo by zero; with start 1000, now 3500
		// and d 1000, movieTime is 500.
		if (d == 0) {
			d = 1000;
		}
		movieTime = (int) ((now - movieStartTime) % d);
	}

	private void drawMovie(Canvas canvas) {
		movie.setTime(movieTime);
		// The canvas is scaled so the movie stretches to the view, the draw offset is divided by
		// the scale to stay in movie coordinates, and save/restore keep the scale out of later
		// drawing.
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.scale(scaleX, scaleY);
		movie.draw(canvas, pivotX / scaleX, pivotY / scaleY);
		canvas.restore();
	}

	// 以下方法用于在不可见时停止重绘, 不消耗资源
	@SuppressLint("NewApi")
	@Override
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		visible = screenState == SCREEN_STATE_ON;
		invalidateView();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		visible = visibility == VISIBLE;
		invalidateView();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Unlike the other visibility hooks, this one only updates the flag and schedules no
		// redraw.
		visible = visibility == VISIBLE;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered at most once, and the flag makes detach skip unregistering when registration
		// threw.
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			try {
				getContext().registerReceiver(screenReceiver, filter);
				receiverRegistered = true;
			} catch (Exception e) {
				Logger.e(e);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (receiverRegistered) {
			try {
				getContext().unregisterReceiver(screenReceiver);
				receiverRegistered = false;
			} catch (Exception e) {
				Logger.e(e);
			}
		}
	}

	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Screen-off stops animation and USER_PRESENT, sent after unlock, restarts it, so
			// nothing redraws on the lock screen.
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				visible = false;
				invalidateView();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				visible = true;
				invalidateView();
			}
		}
	};

	public boolean contains(android.view.MotionEvent event) {
		if (event == null) {
			return false;
		}
		int[] filelocation = new int[2];
		this.getLocationOnScreen(filelocation);
		int x_left = filelocation[0];
		int x_right = filelocation[0] + this.getWidth();
		int y_top = filelocation[1];
		int y_bottom = filelocation[1] + this.getHeight();
		// Hit test in screen coordinates with left and top edges inclusive and right and bottom
		// exclusive: a 100-px-wide view at x 50 accepts raw x from 50 up to but not including 150.
		if (event.getRawX() >= x_left && event.getRawX() < x_right
				&& event.getRawY() >= y_top && event.getRawY() < y_bottom) {
			return true;
		}
		return false;
	}
}
