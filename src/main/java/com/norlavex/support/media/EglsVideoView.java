/*
 * Plays one video at a time on a SurfaceView by driving a MediaPlayer. Setting a Uri or path
 * releases any old player and opens a new one, which prepares asynchronously. The isPreparing,
 * isPrepared and isStartOnPrepared flags track that step, so start() either plays at once or waits
 * for onPrepared. Every change goes through report(), which records mStatus and notifies the
 * listener. The surface callbacks attach or detach the display, and onMeasure sizes the view from
 * the video's dimensions.
 */
package com.norlavex.support.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.norlavex.support.interfaces.OnVideoPlayListener;
import com.norlavex.support.utils.LogUtil;

import java.io.IOException;

/**
 * A video on a MediaPlayer. It reports each change through OnVideoPlayListener: -1 error, 0 the
 * video is set (idle), 1 prepared, 2 playing, 3 paused, 4 stopped, 5 completed. A video is
 * prepared as soon as it is set; start() before that plays it once it is prepared.
 */
public class EglsVideoView extends SurfaceView implements SurfaceHolder.Callback {

    public static final int STATUS_ERROR = -1;
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_PREPARED = 1;
    public static final int STATUS_PLAYING = 2;
    public static final int STATUS_PAUSED = 3;
    public static final int STATUS_STOPPED = 4;
    public static final int STATUS_COMPLETED = 5;

    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private Uri mVideoUri;
    private String mVideoPath;
    /**
     * The last reported status. stop() reads it to ignore a repeated stop or a stop after an
     * error.
     */
    private int mStatus = STATUS_IDLE;
    /**
     * True only from onPrepared until stop, release or an error. start() and isPlaying() check it
     * so the player is started only once prepared.
     */
    private boolean isPrepared = false;
    private boolean isPreparing = false;
    /**
     * Set when start() comes before preparation finishes. onPrepared consumes it and calls start()
     * again.
     */
    private boolean isStartOnPrepared = false;
    private boolean isEnableStretch = false;
    /**
     * Video size in pixels, 0 until onPrepared. While either value is 0, onMeasure keeps the
     * view's default size.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private OnVideoPlayListener mOnVideoPlayListener;

    public EglsVideoView(Context context) {
        super(context);
        // Registers for surface callbacks so the player can be attached to the display once the
        // surface exists.
        getHolder().addCallback(this);
    }

    public void setOnVideoPlayListener(OnVideoPlayListener listener) {
        mOnVideoPlayListener = listener;
    }

    /** With stretch the video fills the view; without, it keeps its aspect ratio inside it. */
    public void setEnableStretch(boolean isEnableStretch) {
        this.isEnableStretch = isEnableStretch;
        requestLayout();
    }

    public void setVideoUri(Uri videoUri) {
        mVideoUri = videoUri;
        // Clearing the other source makes openVideo pick this one. A null argument leaves no
        // source, so no player is created.
        mVideoPath = null;
        openVideo();
    }

    public void setVideoPath(String videoPath) {
        mVideoPath = videoPath;
        mVideoUri = null;
        openVideo();
    }

    public boolean isVideoPrepared() {
        return isPrepared;
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && isPrepared && mMediaPlayer.isPlaying();
    }

    public void start() {
        if (mMediaPlayer == null) {
            // Stopped while it was still preparing: the video is opened again (when one is set).
            openVideo();
            // When no source is set, openVideo creates no player, so the request is dropped rather
            // than remembered.
            isStartOnPrepared = mMediaPlayer != null;
            return;
        }
        if (isPrepared) {
            mMediaPlayer.start();
            report(STATUS_PLAYING);
        } else {
            isStartOnPrepared = true;
            // The guard avoids a second prepareAsync while one is in flight. After stop(), the
            // stopped player is prepared again here.
            if (!isPreparing) prepare();
        }
    }

    public void pause() {
        if (isPlaying()) {
            mMediaPlayer.pause();
            report(STATUS_PAUSED);
        }
    }

    /** Plays on from where the video was paused, or again from its start once it has completed or stopped. */
    public void resume() {
        if (!isPlaying()) start();
    }

    public void stop() {
        // Returns early when there is no player, or when it is already stopped or in error, so
        // listeners get no duplicate STATUS_STOPPED.
        if (mMediaPlayer == null || mStatus == STATUS_STOPPED || mStatus == STATUS_ERROR) return;
        isStartOnPrepared = false;
        if (isPrepared) {
            mMediaPlayer.stop();
            isPrepared = false;
        } else if (isPreparing) {
            // A player still preparing is released instead of stopped. start() then finds no
            // player and reopens the source.
            release();
        }
        report(STATUS_STOPPED);
    }

    /**
     * Frees the player and resets all three flags. The source, mStatus and video size stay, so
     * start() can reopen the same video.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        isPrepared = false;
        isPreparing = false;
        isStartOnPrepared = false;
    }

    private void openVideo() {
        // Releasing first keeps at most one MediaPlayer per view.
        release();
        if (mVideoUri == null && mVideoPath == null) return;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Records the size for onMeasure and reports PREPARED before replaying a deferred
                // start(). The flag is cleared before start() so the deferred start is not applied
                // twice.
                isPreparing = false;
                isPrepared = true;
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                requestLayout();
                report(STATUS_PREPARED);
                if (isStartOnPrepared) {
                    isStartOnPrepared = false;
                    start();
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                report(STATUS_COMPLETED);
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtil.error("EglsVideoView -> onError(" + what + "," + extra + ")");
                isPrepared = false;
                isPreparing = false;
                report(STATUS_ERROR);
                // Returning true marks the error as handled, so MediaPlayer does not also call
                // onCompletion.
                return true;
            }
        });
        try {
            if (mVideoUri != null) {
                mMediaPlayer.setDataSource(getContext(), mVideoUri);
            } else {
                mMediaPlayer.setDataSource(mVideoPath);
            }
            // When the surface does not exist yet, surfaceCreated attaches the display later.
            if (mSurfaceHolder != null) mMediaPlayer.setDisplay(mSurfaceHolder);
            report(STATUS_IDLE);
            prepare();
        } catch (IOException | RuntimeException e) {
            LogUtil.error("EglsVideoView -> openVideo():" + e.getMessage());
            report(STATUS_ERROR);
        }
    }

    /**
     * The outcome arrives later through onPrepared or onError. An IllegalStateException means the
     * player's state does not allow preparing, and is reported as ERROR.
     */
    private void prepare() {
        isPreparing = true;
        try {
            mMediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            isPreparing = false;
            LogUtil.error("EglsVideoView -> prepare():" + e.getMessage());
            report(STATUS_ERROR);
        }
    }

    /**
     * The only place mStatus changes, so it always equals the last status sent to the listener.
     */
    private void report(int status) {
        mStatus = status;
        LogUtil.debug("EglsVideoView -> status = " + status);
        if (mOnVideoPlayListener != null) mOnVideoPlayListener.onStatus(status);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize uses the spec size for AT_MOST and EXACTLY, and the video size only for
        // UNSPECIFIED.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (!isEnableStretch && mVideoWidth > 0 && mVideoHeight > 0) {
            // Fits the video inside the view with its own proportions.
            if ((long) mVideoWidth * height > (long) width * mVideoHeight) {
                height = (int) ((long) width * mVideoHeight / mVideoWidth);
            } else {
                // Here the video is relatively taller, so the width shrinks. A 1080x1920 video in
                // a 1000x1000 view gives a width of 1000*1080/1920 = 562.
                width = (int) ((long) height * mVideoWidth / mVideoHeight);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        if (mMediaPlayer != null) mMediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        // Detaching keeps the player from drawing to a destroyed surface. Playback state is kept,
        // and surfaceCreated reattaches the display.
        if (mMediaPlayer != null) mMediaPlayer.setDisplay(null);
    }
}
