/*
 * ImageView whose measured height follows the drawable's aspect ratio at the width the parent
 * gives, using DEFAULT_RATIO when there is no usable intrinsic size.
 */
package com.weldato.shanshice.views.viewpager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 按图片宽高比定高的ImageView：宽度取父布局给的宽，高度随图片比例
 * @note 图片未到时按2:1的横幅比例占位；父布局给定高度时以父布局为准
 */
public class ScaleImageView extends ImageView {

	/** 没有图片时的高宽比 */
	private static final float DEFAULT_RATIO = 0.5f;

	public ScaleImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// With no width to scale from, or a fixed height, normal ImageView measuring applies.
		if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.EXACTLY) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		float ratio = DEFAULT_RATIO;
		Drawable d = getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			// Height over width; e.g. a 1200x600 image at width 720 gives 0.5 and height 360.
			ratio = (float) d.getIntrinsicHeight() / d.getIntrinsicWidth();
		}
		int height = Math.round(width * ratio);
		if (heightMode == MeasureSpec.AT_MOST) {
			// An AT_MOST height caps the result; the width is not reduced to keep the ratio.
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}
}
