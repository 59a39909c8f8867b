/*
 * Bridges video player events from VideoView to two optional receivers: the nativeResponse object,
 * which is called first, and the library's MediaCallback. Both are supplied through setters after
 * construction, and each event skips whichever one is still null, so events that arrive before
 * they are set are lost. The context given to the constructor is passed into every nativeResponse
 * call.
 */
package com.alvator.adslib.comm.nativead;

import android.content.Context;
import android.media.MediaPlayer;

import com.baidu.a.a.e;
import com.alvator.adslib.comm.widget.VideoView;

/**
 *百度的视频回调
 */

public class BaiduMediaCallback implements VideoView.Callback {


    private Context context;
    private MediaCallback mediaCallback;
    private e nativeResponse;

    public BaiduMediaCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onClickAd() {
        if (nativeResponse != null) {
            nativeResponse.c(context);
        }
        if (mediaCallback != null) {
            mediaCallback.onADButtonClicked();
        }
    }

    @Override
    public void onCloseVideo(int i) {
        // Only nativeResponse hears about closing, because MediaCallback is given no close event
        // here.
        if (nativeResponse != null) {
            nativeResponse.a(context, i);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (nativeResponse != null) {
            nativeResponse.b(context);
        }
        if (mediaCallback != null) {
            mediaCallback.onVideoComplete();
        }
    }

    @Override
    public void onError(MediaPlayer mediaPlayer, int i, int i1) {
        if (nativeResponse != null) {
            nativeResponse.a(context, i, i1);
        }
        // Every player error reaches MediaCallback as one fixed message, while the two error codes
        // go only to nativeResponse.
        if (mediaCallback != null) {
            mediaCallback.onAdFail("baidu video error");
        }
    }

    @Override
    public void onFullScreen(int i) {
        if (nativeResponse != null) {
            nativeResponse.b(context,i);
        }
        if (mediaCallback != null) {
            // The flag passed on is always true, and the integer i goes only to nativeResponse.
            mediaCallback.onFullScreenChanged(true);
        }
    }

    @Override
    public void onStart() {
        if (nativeResponse != null) {
            nativeResponse.a(context);
        }
        if (mediaCallback != null) {
            mediaCallback.onVideoStart();
        }
    }

    public void setMediaCallback(MediaCallback mediaCallback) {
        this.mediaCallback = mediaCallback;
    }

    public void setNativeResponse(e nativeResponse) {
        this.nativeResponse = nativeResponse;
    }
}
