/*
 * Plays an animated GIF through android.graphics.Movie inside an ImageView, decoded from a raw
 * resource (given in XML or code) or from a file path. Measuring scales the movie down to fit the
 * given size and records its centre. Each draw picks a frame time from the uptime clock, draws
 * that frame rotated and scaled about the centre, then schedules the next draw while the view is
 * visible and not paused. Pause state and frame time are shared by setPaused, setMovieTime and
 * this draw loop. A separate GifDecoder path, started by initDecode, paints single frames onto an
 * outside canvas.
 */
package com.android.comicsisland.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Path;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.gifview.GifDecoder;

public class GifMovieView extends ImageView {
	protected Movie mMovie;
	private String mMoviePath;
	/**
	 * Uptime at which frame time zero falls; 0 means not started, so the first playing draw
	 * anchors it to the current time.
	 */
	private long mMovieStart;
	/**
	 * Millisecond position in the movie that the next draw shows; the draw loop keeps it between 0
	 * and duration - 1, while setMovieTime stores any value as given.
	 */
	private int mCurrentAnimationTime = 0;
	private float mLeft;
	private float mTop;
	/**
	 * Shrink factor from onMeasure, at most 1, applied when drawing; stays 1 until the first
	 * measure with a movie.
	 */
	protected float mScale = 1;
	protected float mDegree = 0;
	private int mMeasuredMovieWidth;
	private int mMeasuredMovieHeight;
	private volatile boolean mPaused = false;
	/**
	 * Gates the redraw loop: invalidateView does nothing while this is false, so animation stops
	 * while the view, its window or the screen is hidden.
	 */
	private boolean mVisible = true;
	/**
	 * Point in view pixels that the movie is centred on and rotated about.
	 */
	private int mCenterX;
	private int mCenterY;
	private int mMovieResourceId;
	private int mImgResourceId;
	private static final int DEFAULT_MOVIEW_DURATION = 1000;
	private static final String TAG = GifMovieView.class.getSimpleName();
	Path mPath = new Path();
	protected int translateX = 0; // 位移的X坐标
	protected int translateY = 0; // 位移的Y坐标
    private GifDecoder gifDecoder;
    
	public GifMovieView(Context context) {
		this(context, null);
	}

	public GifMovieView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GifMovieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setViewAttributes(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	private void setViewAttributes(Context context, AttributeSet attrs,
			int defStyle) {
		// Movie.draw needs a software canvas, so the layer is forced to software; setLayerType
		// exists only from API 11.
		if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.GifMoviewView, defStyle,
				R.style.Widget_GifMoviewView);
		// Styleable index 0 is the movie resource, 1 the start-paused flag, and 2 a still image
		// that is used as background only when no movie resource is given.
		mMovieResourceId = array.getResourceId(0, -1);
		if (mMovieResourceId == -1) {
			mImgResourceId = array.getResourceId(2, -1);
			if (mImgResourceId != -1) {
				setBackgroundResource(mImgResourceId);
			}
		}

		mPaused = array.getBoolean(1, false);
		array.recycle();
		if (mMovieResourceId != -1) {
			mMovie = decodeMovieResource(mMovieResourceId);
		}
	}

	private Movie decodeMovieResource(int resId) {
		// The stream is closed even if decoding throws, and a close failure is ignored; the result
		// may be null for undecodable data, which callers treat as no movie.
		InputStream is = getResources().openRawResource(resId);
		try {
			return Movie.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 根据资源设置
	 * 
	 * @param movieResId
	 */
	public void setMovieResource(int movieResId) {
		this.mMovieResourceId = movieResId;
		mMovie = decodeMovieResource(mMovieResourceId);
		if (mMovie != null) {
			// Centre in unscaled movie pixels; the next onMeasure replaces it with the scaled
			// centre.
			setViewCenterPoint((mMovie.width() / 2), (mMovie.height() / 2));
		}
		requestLayout();
	}

	/**
	 * 根据路径设置
	 */
	public void setMoviePath(String path) {
		this.mMoviePath = path;
		// decodeFile returns null for a missing or undecodable file, and onDraw then draws
		// nothing.
		mMovie = Movie.decodeFile(path);
		if (mMovie != null) {
			setViewCenterPoint((mMovie.width() / 2), (mMovie.height() / 2));
		}
		requestLayout();
	}
	
	/**
	 * 设置资源并不显示该页面，涉及到的控件当页面显示时手动刷新
	 * 
	 * @param movieResId
	 */
	public void setMovieResWithoutUI(int movieResId) {
		// Unlike setMovieResource no layout is requested; call updateMyView once the page is shown
		// so measuring and drawing pick up the new movie.
		this.mMovieResourceId = movieResId;
		mMovie = decodeMovieResource(mMovieResourceId);
		if (mMovie != null) {
			setViewCenterPoint((mMovie.width() / 2), (mMovie.height() / 2));
		}
	}
	
	/**
	 * 设置资源并不显示该页面，涉及到的控件当页面显示时手动刷新
	 * 
	 * @param path
	 */
	public void setMovieResWithoutUI(String path) {
		// File-path twin of the resource variant; it also needs a later updateMyView call.
		this.mMoviePath = path;
		mMovie = Movie.decodeFile(path);
		if (mMovie != null) {
			setViewCenterPoint((mMovie.width() / 2), (mMovie.height() / 2));
		}
	}

	public void updateMyView() {
		// Remeasures for the current movie and redraws, which restarts the frame loop if the view
		// is visible and not paused.
		requestLayout();
		invalidate();
	}

	/**
	 * 设置
	 * 
	 * @param movie
	 */
	public void setMovie(Movie movie) {
		this.mMovie = movie;
		if (movie != null) {
			setViewCenterPoint((mMovie.width() / 2), (mMovie.height() / 2));
		}
		requestLayout();
	}

	/**
	 * 获取movieView 数据资源
	 */
	public Movie getMovie() {
		return mMovie;
	}

	/**
	 * 设置播放时间
	 * 
	 * @param time
	 */
	public void setMovieTime(int time) {
		// A paused draw shows this time unchanged; while playing, the loop overwrites it from the
		// clock, and setPaused(false) resumes from it.
		mCurrentAnimationTime = time;
		invalidate();
	}

	/**
	 * 设置动画是否暂停
	 * 
	 * @param paused
	 */
	public void setPaused(boolean paused) {
		this.mPaused = paused;
		if (!paused) {
			// Re-anchors the start so playback continues from the held frame: paused at 300 ms and
			// resumed at uptime 10000 gives a start of 9700, and the next draw computes (10000 -
			// 9700) % duration = 300.
			mMovieStart = android.os.SystemClock.uptimeMillis()
					- mCurrentAnimationTime;
		}
		invalidate();
	}

	/**
	 * 判断是否暂停
	 * 
	 * @return boolean
	 */
	public boolean isPaused() {
		return this.mPaused;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mMovie != null) {
			int movieWidth = mMovie.width();
			int movieHeight = mMovie.height();
			float scaleH = 1f;
			float scaleW = 1f;
			int maximumWidth = 0;
			int maximumHeight = 0;

			// Only a bounded spec limits an axis; UNSPECIFIED leaves its factor at 1. A factor is
			// set only when the movie is larger, so the movie is never enlarged.
			if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
				maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
				if (movieWidth > maximumWidth) {
					scaleW = (float) movieWidth / (float) maximumWidth;
				}
			}

			if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
				maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
				if (movieHeight > maximumHeight) {
					scaleH = (float) movieHeight / (float) maximumHeight;
				}
			}

			// The larger factor wins to keep the aspect ratio: a 400x300 movie in a 200-wide,
			// 600-high bound gives factors 2 and 1, mScale 0.5, a 200x150 view and centre (100,
			// 75).
			mScale = 1 / Math.max(scaleW, scaleH);
			mMeasuredMovieWidth = (int) (movieWidth * mScale);
			mMeasuredMovieHeight = (int) (movieHeight * mScale);
			setViewCenterPoint(mMeasuredMovieWidth / 2, mMeasuredMovieHeight / 2);
			setMeasuredDimension(mMeasuredMovieWidth, mMeasuredMovieHeight);
		}
	}

	public int getOrigWidth() {
		// Reports 100 when no movie is loaded.
		return mMovie != null ? mMovie.width() : 100;
	}

	public int getOrigHeight() {
		return mMovie != null ? mMovie.height() : 100;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int paddingLeft = getWidth();
		int paddingTop = getHeight();
		mLeft = (paddingLeft - mMeasuredMovieWidth) / 2.0f;
		mTop = (paddingTop - mMeasuredMovieHeight) / 2.0f;
		// Visibility is re-read on every layout so the redraw loop follows it.
		mVisible = getVisibility() == View.VISIBLE;
	}
    
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMovie != null) {
			// While playing, each draw advances the clock-based time and schedules the next draw,
			// forming the animation loop; while paused the stored frame is drawn once with no
			// follow-up.
			if (!mPaused) {
				updateAnimationTime();
				drawMovieFrame(canvas);
				invalidateView();
			} else {
				drawMovieFrame(canvas);
			}
		}
	}

	@SuppressLint("NewApi")
	private void invalidateView() {
		if (mVisible) {
			// From Jelly Bean the next draw waits for the next animation frame instead of being
			// requested at once.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				postInvalidateOnAnimation();
			} else {
				invalidate();
			}
		}
	}

	private void updateAnimationTime() {
		long now = android.os.SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		int duration = mMovie.duration();
		// A zero duration would make the modulo divide by zero, so one second is used.
		if (duration == 0) {
			duration = 1000;
		}
		// Wraps elapsed time into one loop: duration 800 and 2500 ms elapsed give frame time 100.
		mCurrentAnimationTime = (int) ((now - mMovieStart) % duration);
	}

	/**
	 * 设置中心点
	 * 
	 * @param x
	 * @param y
	 */
	protected void setViewCenterPoint(int x, int y) {
		mCenterX = x;
		mCenterY = y;
	}
	

	private void drawMovieFrame(Canvas canvas) {
		mMovie.setTime(mCurrentAnimationTime);
		// Transforms apply in reverse order to the frame drawn at minus half its unscaled size, so
		// it is scaled and rotated about its own middle and that middle lands on the centre point;
		// restore keeps the transform off later drawing.
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.translate(mCenterX, mCenterY);
		canvas.rotate(mDegree % 360, 0, 0); // 旋转
		canvas.scale(mScale, mScale);
		mMovie.draw(canvas, -mMovie.width() / 2, -mMovie.height() / 2);
		canvas.restore();
	}
	
	public void initDecode(){
		// Decodes the resource in mMovieResourceId into a frame decoder; it must run after a movie
		// resource is set and before drawNextFrameToCanvas, which needs the decoder.
		gifDecoder = new GifDecoder();
    	gifDecoder.read(getResources().openRawResource(
				mMovieResourceId), 0);
	}
	
	public int getFrameCount(){
		// Until initDecode runs, 0 frames and a 100 ms delay are reported; getDelay reads only
		// frame 0's delay.
		return gifDecoder != null ? gifDecoder.getFrameCount() : 0;
	}
    
    public int getDelay(){
    	return gifDecoder != null ? gifDecoder.getDelay(0) : 100;
    }
    
    public void drawNextFrameToCanvas(Canvas bgCanvas){
    	// Advances before reading, so each call draws the next frame; adding getLeft and getTop
    	// places it where this view sits, for a canvas in the parent's coordinates.
    	gifDecoder.advance();
		Bitmap frame = gifDecoder.getCurrentFrame();
		bgCanvas.save(Canvas.ALL_SAVE_FLAG);
		bgCanvas.translate(mCenterX+getLeft(), mCenterY+getTop());
		bgCanvas.rotate(mDegree % 360, 0, 0); // 旋转
		bgCanvas.scale(mScale, mScale);
		bgCanvas.drawBitmap(frame, -frame.getWidth() / 2 , -frame.getHeight() / 2, null);
		bgCanvas.restore();
    }

	@SuppressLint("NewApi")
	@Override
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		// These callbacks update mVisible and call invalidateView, which restarts the loop when
		// shown and does nothing when hidden.
		mVisible = screenState == SCREEN_STATE_ON;
		invalidateView();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		mVisible = visibility == VISIBLE;
		invalidateView();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		mVisible = visibility == VISIBLE;
		invalidateView();
	}
}
