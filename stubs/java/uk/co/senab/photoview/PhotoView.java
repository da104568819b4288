/*
 * Stand-in for the PhotoView zoomable image view: an ImageView that shows its image fitted to the
 * view, zooms with a pinch (ScaleGestureDetector, 1x to 4x), pans while zoomed, and toggles 2x /
 * fitted on a double tap. While zoomed it keeps a parent (a ViewPager) from taking the drag until
 * the image's edge is reached.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	/**
	 * This stub zooms from 1x to 4x; the library's default range is 1x to 3x, with 1.75x as the
	 * middle step.
	 */
	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	/** 图片适应控件的基础矩阵 */
	private final Matrix mBaseMatrix = new Matrix();
	/** 用户缩放、平移 */
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mRect = new RectF();
	private final float[] mValues = new float[9];
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public PhotoView(Context context) {
		super(context);
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			// There is no fling here: the image moves only while the finger drags, whereas the
			// library keeps it moving after a fast swipe.
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mScaleDetector.isInProgress() || getScale() <= 1f) {
					return false;
				}
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				boolean atEdge = fixBounds(distanceX);
				disallowParent(!atEdge);
				applyMatrix();
				return true;
			}

			// A double tap here toggles between fitted and 2x; the library instead steps through
			// minimum, middle and maximum scale.
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (getScale() > 1f) {
					mSuppMatrix.reset();
				} else {
					mSuppMatrix.setScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
					fixBounds(0);
				}
				applyMatrix();
				return true;
			}

			// This stub answers a single tap only with the view's click, while the library also
			// reports the tap to its view-tap and photo-tap listeners.
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			disallowParent(getScale() > 1f);
		}
		if (event.getPointerCount() > 1) {
			disallowParent(true);
		}
		boolean handled = mScaleDetector.onTouchEvent(event);
		handled |= mGestureDetector.onTouchEvent(event);
		return handled || super.onTouchEvent(event);
	}

	/**
	 * 当前缩放倍数（1 为适应控件）
	 */
	private float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float scale = getScale();
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		float f = target / scale;
		mSuppMatrix.postScale(f, f, focusX, focusY);
		fixBounds(0);
		applyMatrix();
	}

	/**
	 * 让图片不离开控件：比控件小的方向居中，比控件大的方向贴边；返回水平方向是否已到边（拖动 dx 的方向）
	 */
	private boolean fixBounds(float dx) {
		Drawable d = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (d == null || width <= 0 || height <= 0) {
			return true;
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDrawMatrix.mapRect(mRect);
		float moveX = 0;
		float moveY = 0;
		boolean atEdge;
		if (mRect.width() <= width) {
			moveX = (width - mRect.width()) / 2 - mRect.left;
			atEdge = true;
		} else if (mRect.left > 0) {
			moveX = -mRect.left;
			atEdge = dx < 0;
		} else if (mRect.right < width) {
			moveX = width - mRect.right;
			atEdge = dx > 0;
		} else {
			atEdge = false;
		}
		if (mRect.height() <= height) {
			moveY = (height - mRect.height()) / 2 - mRect.top;
		} else if (mRect.top > 0) {
			moveY = -mRect.top;
		} else if (mRect.bottom < height) {
			moveY = height - mRect.bottom;
		}
		mSuppMatrix.postTranslate(moveX, moveY);
		return atEdge;
	}

	private void resetMatrix() {
		if (mSuppMatrix == null) {
			// called from ImageView's constructor, before the fields exist
			return;
		}
		mSuppMatrix.reset();
		mBaseMatrix.reset();
		Drawable d = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (d != null && width > 0 && height > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private void applyMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDrawMatrix);
	}

	private void disallowParent(boolean disallow) {
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
	}
}
