/*
 * Ad carousel built on a ViewPager. The caller passes page images and optional titles, sets
 * options, then calls init, which inflates a wrapper layout, puts this pager inside it, builds the
 * dot row and starts the timer. AdAdapter maps pages one to one onto the given ImageViews.
 * Auto-advance is a Runnable on a main-thread Handler that reposts itself; touches, detach and
 * attach stop and restart it. onMeasure derives a height from the images when the parent leaves it
 * open.
 */
package com.weldato.shanshice.views.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldato.shanshice.R;

/**
 * 广告轮播：每页一张图，可自动翻页，底部显示标题和页码圆点
 * @note 先调用set方法，再调用init()，然后把getAdvs_views()加入布局
 */
public class AdViewPager extends ViewPager {

	private ImageView[] mViews;
	private String[] mTitles;
	private boolean mbAutoScroll = false;
	/**
	 * Auto-advance interval in ms, 5 s by default.
	 */
	private int miAutoScrollTime = 5000;
	private boolean mbShowDots = false;

	private View mAdvsView;
	private TextView mTvTitle;
	private ImageView[] mDots;
	/**
	 * Bound to the main looper, so the task runs on the UI thread and may call setCurrentItem.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;

	/** 翻到下一页，最后一页之后回到第一页 */
	private Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			if (mViews.length > 1) {
				// Wraps by modulo; with 3 pages: 0, 1, 2, 0.
				setCurrentItem((getCurrentItem() + 1) % mViews.length, true);
			}
			// Reposts itself, so it runs until removeCallbacks; with one page it waits without
			// moving.
			mHandler.postDelayed(this, miAutoScrollTime);
		}
	};

	/**
	 * @param views
	 *            每页的图片
	 * @param titles
	 *            每页的标题，为null时不显示标题
	 */
	public AdViewPager(Context context, ImageView[] views, String[] titles) {
		super(context);
		// A null array becomes empty, so the length checks and the adapter need no null tests.
		mViews = views == null ? new ImageView[0] : views;
		mTitles = titles;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAutoScroll(boolean autoScroll) {
		mbAutoScroll = autoScroll;
	}

	/** 自动翻页的间隔，毫秒 */
	public void setAutoScrollTime(int time) {
		miAutoScrollTime = time;
	}

	public void setShowDots(boolean showDots) {
		mbShowDots = showDots;
	}

	/** 建好外层布局、页面、圆点和标题，并开始自动翻页 */
	public void init() {
		mAdvsView = LayoutInflater.from(getContext()).inflate(R.layout.adviewpager_layout, null);
		FrameLayout content = (FrameLayout) mAdvsView.findViewById(R.id.advs_content);
		// Puts this pager into the wrapper; since a view can have only one parent, init can run
		// only once.
		content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mTvTitle = (TextView) mAdvsView.findViewById(R.id.advs_title);
		LinearLayout llDots = (LinearLayout) mAdvsView.findViewById(R.id.advs_dots);

		// Sized to the pages even with dots off; the entries then stay null, which showPage avoids
		// through mbShowDots.
		mDots = new ImageView[mViews.length];
		if (mbShowDots) {
			// An 8dp dot converted to pixels, with 4dp on each side.
			int size = (int) (8 * getResources().getDisplayMetrics().density);
			int margin = size / 2;
			for (int i = 0; i < mDots.length; i++) {
				mDots[i] = new ImageView(getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				lp.leftMargin = margin;
				lp.rightMargin = margin;
				llDots.addView(mDots[i], lp);
			}
		} else {
			llDots.setVisibility(View.GONE);
		}
		if (mTitles == null) {
			mTvTitle.setVisibility(View.GONE);
		}

		setAdapter(new AdAdapter());
		// showPage(0) runs directly below because the listener doesn't fire for the first page.
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		showPage(0);
		startAutoScroll();
	}

	/** 含轮播、标题和圆点的整个视图，init()之后才有 */
	public View getAdvs_views() {
		return mAdvsView;
	}

	private void showPage(int position) {
		if (mbShowDots) {
			for (int i = 0; i < mDots.length; i++) {
				mDots[i].setImageResource(i == position ? R.drawable.dot_choose_red
						: R.drawable.dot_choose_white);
			}
		}
		// Titles shorter than the pages leave the last title showing on the extra pages.
		if (mTitles != null && position < mTitles.length) {
			mTvTitle.setText(mTitles[position]);
		}
	}

	private void startAutoScroll() {
		// Removing first keeps at most one task pending, so repeated starts on touch-up or attach
		// don't stack and speed up the advance.
		mHandler.removeCallbacks(mScrollTask);
		if (mbAutoScroll && mViews.length > 1) {
			mHandler.postDelayed(mScrollTask, miAutoScrollTime);
		}
	}

	private void stopAutoScroll() {
		mHandler.removeCallbacks(mScrollTask);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Only after init, when the wrapper exists; restarts the timer that detaching stopped.
		if (mAdvsView != null) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the handler from advancing pages while the view is off the window.
		stopAutoScroll();
		super.onDetachedFromWindow();
	}

	/**
	 * 手指按住时停止自动翻页；横向拖动时不让外层列表拦截，竖向拖动交还外层列表
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			stopAutoScroll();
			// Asks parents not to intercept from the first touch so a horizontal swipe reaches the
			// pager; released below if the move turns vertical.
			requestParentDisallow(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			// Vertical wins only past touch slop and only when more vertical than horizontal.
			if (dy > mTouchSlop && dy > dx) {
				requestParentDisallow(false);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			requestParentDisallow(false);
			// Auto-advance resumes after the finger lifts, starting a full interval.
			startAutoScroll();
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void requestParentDisallow(boolean disallow) {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(disallow);
		}
	}

	/**
	 * 高度未定时按页面图片的比例定高（取各页最高），不超过父布局给的上限
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// Runs only when the height is open and the width is known; otherwise ViewPager measures
		// as usual.
		if (heightMode != MeasureSpec.EXACTLY
				&& MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
					- getPaddingRight();
			int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			// Pages get the content width exactly and unlimited height, so an image view sized by
			// its aspect reports that height.
			int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int height = 0;
			for (ImageView iv : mViews) {
				iv.measure(childWidthSpec, childHeightSpec);
				// E.g. width 720 with 2:1 and 4:3 images gives 360 and 540, so 540.
				height = Math.max(height, iv.getMeasuredHeight());
			}
			height += getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			// Passed on as EXACTLY so ViewPager sizes itself and its pages to it.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** 每页就是对应的图片 */
	private class AdAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same ImageView goes in each time its page is created; destroyItem removes it
			// first.
			container.addView(mViews[position]);
			return mViews[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
