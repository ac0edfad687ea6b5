/*
 * Animates a GIF by decoding the raw resource into an android.graphics.Movie. Each onDraw draws
 * the frame picked by the time since play started, and while playing it asks for the next draw.
 * play, pause and the draw pass share startTime, pausedAt, timesLeft and playing, so a pause and a
 * later play resume where the animation stopped. When the resource does not decode, the view falls
 * back to showing it as a plain image.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF resource, over and over or a given number of times, and tells a listener how the
 * playing goes.
 */
public class GifView extends ImageView {
	private Movie movie;
	private OnPlayListener onPlayListener;
	private long startTime;
	/**
	 * These are the milliseconds played when paused. A value above zero makes the next play resume
	 * instead of starting over.
	 */
	private long pausedAt;
	/**
	 * This is the number of plays left. Zero or a negative number plays without end, because
	 * onDraw stops only when it is above zero.
	 */
	private int timesLeft;
	private boolean playing;

	public interface OnPlayListener {
		void onPlayStart();

		void onPlaying(float percent);

		void onPlayPause(boolean isSuccess);

		void onPlayRestart();

		void onPlayEnd();
	}

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifResource(int resId) {
		setGifResource(resId, null);
	}

	public void setGifResource(int resId, OnPlayListener listener) {
		this.onPlayListener = listener;
		InputStream in = getResources().openRawResource(resId);
		try {
			movie = Movie.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
		// With no movie, ImageView shows the resource itself, and onMeasure and onDraw fall back
		// to ImageView.
		if (movie == null) {
			setImageResource(resId);
		}
		// The clock is reset so a new resource does not resume at an old pause point.
		startTime = 0;
		pausedAt = 0;
		requestLayout();
		invalidate();
	}

	/** Plays without end. */
	public void play() {
		play(-1);
	}

	/** Plays the given number of times (a negative number: without end). */
	public void play(int times) {
		timesLeft = times;
		if (pausedAt > 0) {
			// The start moves back by the paused time, so elapsed picks up where it stopped. For
			// example, paused after 700 ms and resumed at 5000, startTime becomes 4300.
			startTime = SystemClock.uptimeMillis() - pausedAt;
			pausedAt = 0;
			if (onPlayListener != null) {
				onPlayListener.onPlayRestart();
			}
		} else {
			startTime = SystemClock.uptimeMillis();
			if (onPlayListener != null) {
				onPlayListener.onPlayStart();
			}
		}
		playing = true;
		invalidate();
	}

	public void pause() {
		if (playing) {
			playing = false;
			// This keeps how far play had got. A pause while not playing leaves it unchanged but
			// still calls the listener.
			pausedAt = SystemClock.uptimeMillis() - startTime;
		}
		if (onPlayListener != null) {
			// The listener hears false when there is no movie.
			onPlayListener.onPlayPause(movie != null);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// The view asks for the movie's own size, within what the parent allows.
		setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			super.onDraw(canvas);
			// a still picture: a counted play ends once it is shown
			if (playing && timesLeft > 0) {
				playing = false;
				if (onPlayListener != null) {
					onPlayListener.onPlayEnd();
				}
			}
			return;
		}
		// A movie that reports no duration is treated as one second long, which also keeps the
		// modulo below from dividing by zero.
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		long elapsed = playing ? SystemClock.uptimeMillis() - startTime : pausedAt;
		// A counted play ends once elapsed reaches duration times the count; for example, 500 ms
		// played 3 times ends at 1500 ms. The last frame, at duration - 1, is then held.
		if (playing && timesLeft > 0 && elapsed >= (long) duration * timesLeft) {
			playing = false;
			elapsed = duration - 1;
			if (onPlayListener != null) {
				onPlayListener.onPlayEnd();
			}
		}
		// This is the time within the current loop; for example, 1200 ms into a 500 ms movie is
		// frame time 200.
		int time = (int) (elapsed % duration);
		movie.setTime(time);
		// The movie is scaled uniformly to fit the view, keeping its aspect ratio. Math.max(1,
		// ...) guards against a movie of zero size.
		float scale = Math.min(getWidth() / (float) Math.max(1, movie.width()), getHeight() / (float) Math.max(1, movie.height()));
		canvas.save();
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (playing) {
			if (onPlayListener != null) {
				onPlayListener.onPlaying(time / (float) duration);
			}
			// This asks for another draw on the next frame, which is what drives the animation. It
			// stops once playing is false.
			postInvalidateOnAnimation();
		}
	}
}
