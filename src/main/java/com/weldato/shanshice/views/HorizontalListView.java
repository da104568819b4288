/*
 * Lays out all adapter items side by side in one row and scrolls that row by moving the view's own
 * scroll offset, not the children. fillChildren rebuilds the children from the adapter whenever
 * the adapter is set or reports a change. onMeasure then sums their widths into mContentWidth,
 * which bounds scrolling through getMaxScrollX and clampX. Touches reach a GestureDetector from
 * dispatchTouchEvent: drags call scrollTo directly, flings run mScroller, which computeScroll
 * steps each frame, and taps are hit-tested against child bounds in content coordinates.
 */
package com.weldato.shanshice.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向排列的列表：条目从左到右依次摆放，左右拖动或甩动滚动，点按条目回调OnItemClickListener
 * @note 条目内自带点击的控件照常响应，同时也会回调条目点击
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private Scroller mScroller;
	private GestureDetector mGesture;
	private int mTouchSlop;
	/**
	 * Position of the last ACTION_DOWN seen by onInterceptTouchEvent; the slop test measures moves
	 * from here.
	 */
	private float mDownX;
	private float mDownY;
	/** 所有条目的总宽度（含左右内边距） */
	private int mContentWidth;

	/**
	 * Both callbacks rebuild every child, so any adapter change redraws the whole row; there is no
	 * per-item update.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillChildren();
		}

		@Override
		public void onInvalidated() {
			fillChildren();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling as soon as a finger lands. Returning true makes the
				// detector keep tracking the gesture.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
					float distanceY) {
				// distanceX is the previous x minus the current x, so dragging left gives a
				// positive value and increases the offset; e.g. scrollX 100 and a 30px drag left
				// give 130, then clamped to 0..max.
				scrollTo(clampX(getScrollX() + (int) distanceX), 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				// Velocity is negated because a leftward fling has negative velocity but must
				// increase scrollX; the min and max arguments keep the fling within
				// 0..getMaxScrollX. postInvalidate starts the computeScroll loop.
				mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, getMaxScrollX(), 0, 0);
				postInvalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Children are laid out in content coordinates, so the touch x is shifted by the
				// scroll offset; e.g. a tap at x=50 with scrollX 300 hits the child covering 350.
				// Y needs no shift because only X scrolls.
				int x = (int) e.getX() + getScrollX();
				int y = (int) e.getY();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
							&& y < child.getBottom()) {
						// The child index serves as adapter position and id, which matches because
						// fillChildren adds one child per adapter item, in order.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering first stops the old adapter's later changes from rebuilding this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Removing the old children here means fillChildren gets no convertViews from the previous
		// adapter.
		removeAllViewsInLayout();
		scrollTo(0, 0);
		fillChildren();
	}

	@Override
	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	/** 没有选中的概念 */
	@Override
	public View getSelectedView() {
		return null;
	}

	/** 滚动到让该条目完整露出 */
	@Override
	public void setSelection(int position) {
		// Position indexes children, which line up with adapter positions; out-of-range values do
		// nothing.
		if (position < 0 || position >= getChildCount()) {
			return;
		}
		View child = getChildAt(position);
		int x = getScrollX();
		// Width between the paddings, through which children are seen.
		int visible = getWidth() - getPaddingLeft() - getPaddingRight();
		// Subtracting paddingLeft turns a child edge into the offset that puts it at the padding;
		// e.g. paddingLeft 10, child 410..510, visible 300, scrollX 0: the right edge gives 500 >
		// 300, so x = 500 - 300 = 200.
		if (child.getLeft() - getPaddingLeft() < x) {
			x = child.getLeft() - getPaddingLeft();
		} else if (child.getRight() - getPaddingLeft() > x + visible) {
			x = child.getRight() - getPaddingLeft() - visible;
		}
		scrollTo(clampX(x), 0);
	}

	/** 按适配器重建子View，旧的子View作为convertView复用 */
	private void fillChildren() {
		// Collects the current children before removal so they can go back to the adapter as
		// convertViews.
		List<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// Old child i is offered for position i; old children past the new count are dropped.
			View convert = i < old.size() ? old.get(i) : null;
			View child = mAdapter.getView(i, convert, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = generateDefaultLayoutParams();
			}
			// Passing preventRequestLayout true avoids a layout pass per child; the single
			// requestLayout below covers them all.
			addViewInLayout(child, -1, lp, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int paddingV = getPaddingTop() + getPaddingBottom();
		int maxHeight = 0;
		int width = getPaddingLeft() + getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// A child with an exact width gets it; WRAP_CONTENT and MATCH_PARENT (negative values)
			// measure at their natural width with no limit, so the row can be wider than the view.
			int childWidthSpec = lp.width >= 0
					? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, paddingV, lp.height);
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
			width += child.getMeasuredWidth();
		}
		mContentWidth = width;
		// resolveSize fits the summed width to the parent's spec, so the view can be narrower than
		// mContentWidth, which is what leaves room to scroll.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(maxHeight + paddingV, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			// Each child starts where the previous one ended; no margins or gaps are applied.
			child.layout(left, top, left + w, top + child.getMeasuredHeight());
			left += w;
		}
		// 条目变少后不留空白
		if (getScrollX() > getMaxScrollX()) {
			scrollTo(getMaxScrollX(), 0);
		}
	}

	private int getMaxScrollX() {
		// E.g. content 1000 and width 400 give 600; content narrower than the view gives 0, so
		// nothing scrolls.
		return Math.max(0, mContentWidth - getWidth());
	}

	private int clampX(int x) {
		return Math.max(0, Math.min(x, getMaxScrollX()));
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(clampX(mScroller.getCurrX()), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 手势在这里取得完整的触摸序列，子View消费了按下也能识别点按与拖动
		mGesture.onTouchEvent(ev);
		// Still passes the event down so children get their own touches; returning true keeps this
		// view receiving the rest of the sequence.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			// Claims the gesture only once a move passes touch slop and is more horizontal than
			// vertical; until then taps and vertical drags stay with children and parents.
			if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				// 横向拖动归本控件，不让外层（如ScrollView）拦截
				ViewGroup parent = (ViewGroup) getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Consumes whatever reaches it; scrolling is driven from dispatchTouchEvent, not here.
		return true;
	}
}
