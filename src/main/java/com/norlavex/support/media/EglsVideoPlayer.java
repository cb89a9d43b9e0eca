/*
 * Custom ViewGroup that stacks a video view, a central play/pause icon and a skip button, and
 * shrinks or stretches them by scaleW and scaleH. init builds the three children in that order and
 * wraps the video view's status listener so the icon follows playback. onMeasure stores the size
 * the parent offers and reports it scaled, and onLayout then places each child within that scaled
 * area using the stored size. Taps on the icon drive start, pause and resume, and a tap on skip is
 * reported through the outer listener.
 */
package com.norlavex.support.media;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.norlavex.support.R;
import com.norlavex.support.interfaces.OnVideoPlayListener;
import com.norlavex.support.utils.LogUtil;

public class EglsVideoPlayer extends ViewGroup implements View.OnClickListener {
  /**
   * Pixel size of the center icon at scale 1, read from a 60dp dimension in init.
   */
  private int ccWidth;
  private int ccHeight;
  /**
   * Width and height the parent offered in the last onMeasure, before scaling.
   */
  private int viewWitdh;
  private int viewHeight;
  private int btnSkipWidth;
  private int btnSkipHeight;

  /**
   * Scale factors for this view's own size and its children's placement; only the four-argument
   * constructor changes them from 1.
   */
  private float scaleW = 1.0f;
  private float scaleH = 1.0f;

  private boolean isEnableStretch = false;
  private Context mContext;
  private Button btnSkip;
  private ImageView ivCenterController;
  private EglsVideoView mEglsVideoView;
  private OnVideoPlayListener mOnVideoPlayListener;

  public EglsVideoPlayer(Context context) {
    super(context);
    init(context);
  }

  /**
   * The scales and stretch flag are set before init because init sizes the skip button and its
   * text by scaleW and hands the stretch flag to the video view.
   */
  public EglsVideoPlayer(Context context, float wScale, float hScale, boolean isEnableStretch) {
    super(context);
    scaleW = wScale;
    scaleH = hScale;
    this.isEnableStretch = isEnableStretch;
    init(context);
  }

  public EglsVideoPlayer(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public EglsVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  @Override
  public void onClick(View view) {
    // An unprepared video is started, a playing one is paused, and a prepared but not playing one
    // is resumed.
    if (view.equals(ivCenterController)) {
      if (mEglsVideoView != null) {
        if (!mEglsVideoView.isVideoPrepared()) {
          start();
        } else if (mEglsVideoView.isPlaying()) {
          pause();
        } else {
          resume();
        }
      }
    } else if (view.equals(btnSkip)) {
      if (mOnVideoPlayListener != null) {
        // -2 reports that the user skipped the video
        mOnVideoPlayListener.onStatus(-2);
      }
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      if (child.equals(mEglsVideoView)) {
        int w = 0;
        int h = 0;
        // The offsets center the child in the scaled area: with viewWitdh 1000, a child measured
        // 800 wide and scaleW 0.5, left is (200 * 0.5) / 2 = 50 and right is 50 + 400 = 450,
        // inside a 500-pixel-wide view.
        w += ((int) ((viewWitdh - child.getMeasuredWidth()) * scaleW)) / 2;
        h += ((int) ((viewHeight - child.getMeasuredHeight()) * scaleH)) / 2;
        int left = w;
        int top = h;
        int right = w + (int) (child.getMeasuredWidth() * scaleW);
        int bottom = h + (int) (child.getMeasuredHeight() * scaleH);
        LogUtil.error("mEglsVideoView left = " + left);
        LogUtil.error("mEglsVideoView top = " + top);
        LogUtil.error("mEglsVideoView right = " + right);
        LogUtil.error("mEglsVideoView bottom = " + bottom);
        child.layout(left, top, right, bottom);
      } else if (child.equals(ivCenterController)) {
        float scaleCenter;
        // The icon uses the smaller scale so it keeps its aspect ratio; the last branch is reached
        // only if a scale is NaN, and it gives the icon zero size.
        if (scaleW > scaleH) {
          scaleCenter = scaleH;
        } else if (scaleW <= scaleH) {
          scaleCenter = scaleW;
        } else {
          scaleCenter = 0.0f;
        }
        int w = 0;
        int h = 0;
        // Example: with a 1000 by 600 view, scaleW 0.5, scaleH 0.8 and a 120-pixel icon,
        // scaleCenter is 0.5, so the 60-pixel icon spans 220 to 280 across and 210 to 270 down.
        w += (int) (viewWitdh * scaleW) / 2;
        w -= (int) (ccWidth * scaleCenter) / 2;
        h += (int) (viewHeight * scaleH) / 2;
        h -= (int) (ccHeight * scaleCenter) / 2;
        child.layout(w, h, w + (int) (ccWidth * scaleCenter), h + (int) (ccHeight * scaleCenter));
      } else if (child.equals(btnSkip)) {
        int w = 0;
        int h = 0;
        // The skip button sits in the top-right corner with its right edge on the scaled width;
        // btnSkipWidth already includes scaleW from init.
        w += (int) (viewWitdh * scaleW - btnSkipWidth);
        int left = w;
        int top = h;
        int right = (int) (viewWitdh * scaleW);
        int bottom = h + btnSkipHeight;
        LogUtil.error("btnSkip left = " + left);
        LogUtil.error("btnSkip top = " + top);
        LogUtil.error("btnSkip right = " + right);
        LogUtil.error("btnSkip bottom = " + bottom);
        child.layout(left, top, right, bottom);
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    viewWitdh = MeasureSpec.getSize(widthMeasureSpec);
    viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    LogUtil.error("viewWitdh = " + viewWitdh);
    LogUtil.error("viewHeight = " + viewHeight);
    // The children are still measured with the unscaled specs below, which is why onLayout
    // multiplies their measured sizes by the scales.
    setMeasuredDimension((int) (viewWitdh * scaleW), (int) (viewHeight * scaleH));
    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      measureChild(child, widthMeasureSpec, heightMeasureSpec);
    }
  }

  /**
   * Start hides the icon and resets it to the play image; the status listener may swap it once the
   * video reports playing.
   */
  public void start() {
    if (mEglsVideoView != null) {
      mEglsVideoView.start();
      ivCenterController.setVisibility(INVISIBLE);
      ivCenterController.setImageResource(R.drawable.egls_support_media_play);
    }
  }

  /**
   * Does nothing unless the video is playing, so a paused view keeps its icon state.
   */
  public void pause() {
    if (mEglsVideoView != null) {
      if (mEglsVideoView.isPlaying()) {
        ivCenterController.setVisibility(VISIBLE);
        mEglsVideoView.pause();
      }
    }
  }

  public void resume() {
    if (mEglsVideoView != null) {
      ivCenterController.setVisibility(INVISIBLE);
      mEglsVideoView.resume();
    }
  }

  public void stop() {
    if (mEglsVideoView != null) {
      ivCenterController.setVisibility(VISIBLE);
      mEglsVideoView.stop();
    }
  }

  /**
   * After release the inner view is null, so start, pause, resume and stop do nothing from then
   * on.
   */
  public void release() {
    if (mEglsVideoView != null) {
      mEglsVideoView.release();
      mEglsVideoView = null;
    }
  }

  public void setCenterControllerVisibility(int visibility) {
    ivCenterController.setVisibility(visibility);
  }

  public void setSkipVisibility(int visibility) {
    btnSkip.setVisibility(visibility);
  }

  /**
   * Forwards straight to the inner view, so call it before release, which nulls that view.
   */
  public void setVideoUri(Uri videoUri) {
    mEglsVideoView.setVideoUri(videoUri);
  }

  public void setVideoPath(String videoPath) {
    mEglsVideoView.setVideoPath(videoPath);
  }

  public void setOnVideoPlayListener(OnVideoPlayListener listener) {
    mOnVideoPlayListener = listener;
  }

  private void init(Context context) {
    mContext = context;
    mEglsVideoView = new EglsVideoView(mContext);
    mEglsVideoView.setOnVideoPlayListener(new OnVideoPlayListener() {
      @Override
      public void onStatus(int status) {
        // The outer listener hears each status first; the icon then shows pause while playing,
        // stop after a stop or completion, and play for error, idle, prepared and paused, while
        // other codes leave it unchanged.
        if (mOnVideoPlayListener != null) {
          mOnVideoPlayListener.onStatus(status);
        }
        // Pick the controller icon for the reported playback status
        switch (status) {
          case EglsVideoView.STATUS_ERROR:
            ivCenterController.setImageResource(R.drawable.egls_support_media_play);
            break;
          case EglsVideoView.STATUS_IDLE:
            ivCenterController.setImageResource(R.drawable.egls_support_media_play);
            break;
          case EglsVideoView.STATUS_PREPARED:
            ivCenterController.setImageResource(R.drawable.egls_support_media_play);
            break;
          case EglsVideoView.STATUS_PLAYING:
            ivCenterController.setImageResource(R.drawable.egls_support_media_pause);
            break;
          case EglsVideoView.STATUS_PAUSED:
            ivCenterController.setImageResource(R.drawable.egls_support_media_play);
            break;
          case EglsVideoView.STATUS_STOPPED:
            ivCenterController.setImageResource(R.drawable.egls_support_media_stop);
            break;
          case EglsVideoView.STATUS_COMPLETED:
            ivCenterController.setImageResource(R.drawable.egls_support_media_stop);
            break;
          default:
            break;
        }
      }
    });
    mEglsVideoView.setEnableStretch(isEnableStretch);
    addView(mEglsVideoView);
    ivCenterController = new ImageView(mContext);
    ivCenterController.setBackgroundColor(Color.TRANSPARENT);
    ivCenterController.setScaleType(ImageView.ScaleType.FIT_XY);
    ivCenterController.setOnClickListener(this);
    // Both sides come from the same 60dp dimension, so the icon is square before scaling.
    ccWidth = getResources().getDimensionPixelSize(R.dimen.egls_support_dp_60);
    ccHeight = getResources().getDimensionPixelSize(R.dimen.egls_support_dp_60);
    addView(ivCenterController);
    btnSkip = new Button(mContext);
    // The skip button's width, height and text size all scale by scaleW only.
    btnSkipWidth = (int) (getResources().getDimensionPixelSize(R.dimen.egls_support_dp_48) * scaleW);
    btnSkipHeight = (int) (getResources().getDimensionPixelSize(R.dimen.egls_support_dp_48) * scaleW);
    btnSkip.setLayoutParams(new LayoutParams(btnSkipWidth, btnSkipHeight));
    btnSkip.setBackgroundColor(Color.TRANSPARENT);
    btnSkip.setTextSize(12f * scaleW);
    btnSkip.setGravity(Gravity.CENTER);
    btnSkip.setTextColor(Color.WHITE);
    btnSkip.setText(mContext.getString(R.string.egls_support_dialog_text_5));
    btnSkip.setOnClickListener(this);
    addView(btnSkip);
  }
}
