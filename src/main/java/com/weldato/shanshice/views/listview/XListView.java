/*
 * Adds pull-to-refresh and load-more to a ListView, using a header whose height follows the finger
 * and a footer that shows a hint or a progress bar. While the list is at its top, touch moves
 * change the header height directly. On release, a header taller than its content starts a
 * refresh, and resetHeaderHeight animates the height with mScroller, which computeScroll applies
 * each frame. Loading starts from a footer click or when scrolling stops with the footer in view,
 * and ends through stopLoadMore, which the adapter's change notice also calls; the caller must
 * call stopRefresh itself.
 */
package com.weldato.shanshice.views.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.weldato.shanshice.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、加载更多的ListView
 * @note 头部占第0项，条目点击的position要减1；头部和尾部都不触发条目点击
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 刷新与加载更多的回调 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/** 下拉距离与头部露出高度之比 */
	private static final float PULL_RATIO = 1.8f;
	/**
	 * Length in ms of the header's animated return.
	 */
	private static final int BACK_DURATION = 300;

	/**
	 * States: NORMAL means pull further, READY means release to refresh, REFRESHING means a
	 * refresh is running; setHeaderState only reacts to a change.
	 */
	private static final int HEADER_NORMAL = 0;
	private static final int HEADER_READY = 1;
	private static final int HEADER_REFRESHING = 2;

	private IXListViewListener mListener;
	private Scroller mScroller;
	/**
	 * -1 means no reference point; set on down, reset on up or cancel.
	 */
	private float mLastY = -1;
	/** 本次触摸正在拉动头部 */
	private boolean mbPulling = false;

	// 头部
	private View mHeaderView;
	private View mHeaderContent;
	private ImageView mIvArrow;
	private ProgressBar mPbarHeader;
	private TextView mTvHeaderHint;
	private TextView mTvHeaderTime;
	/**
	 * Header content height from its layout; pulling past it makes the header READY, and a refresh
	 * holds the header at no more than it.
	 */
	private int mHeaderContentHeight;
	private int miHeaderState = HEADER_NORMAL;
	private boolean mbEnableRefresh = true;
	private boolean mbRefreshing = false;

	// 尾部
	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mPbarFooter;
	private TextView mTvFooterHint;
	private boolean mbFooterAdded = false;
	private boolean mbEnableLoad = false;
	private boolean mbLoading = false;
	private int miScrollState = SCROLL_STATE_IDLE;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		// The list's own scroll callbacks drive the footer hint and the auto load.
		super.setOnScrollListener(this);

		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mIvArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mPbarHeader = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mTvHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mTvHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderContentHeight = mHeaderContent.getLayoutParams().height;
		// The header starts collapsed and is added before any adapter, so it is item 0.
		setHeaderHeight(0);
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mPbarFooter = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mTvFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// The footer starts hidden and inactive until the caller enables loading.
		setPullLoadEnable(false);
	}

	/** 新数据到来即视为加载结束，尾部回到“查看更多” */
	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			stopLoadMore();
		}
	};
	/**
	 * The observed adapter, kept so it can be unregistered when another is set.
	 */
	private ListAdapter mDataAdapter;

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 尾部只加一次，且在头部之后
		if (!mbFooterAdded) {
			mbFooterAdded = true;
			// Added before super.setAdapter, so ListView wraps the adapter with the header and
			// footer together.
			addFooterView(mFooterView, null, false);
		}
		if (mDataAdapter != null) {
			mDataAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mDataAdapter = adapter;
		// Observing the caller's adapter means any notifyDataSetChanged also ends a pending load.
		if (adapter != null) {
			adapter.registerDataSetObserver(mDataObserver);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** 是否允许下拉刷新；关闭时头部收起 */
	public void setPullRefreshEnable(boolean enable) {
		mbEnableRefresh = enable;
		if (!enable) {
			// Stops any header animation first, so computeScroll can't reopen the header after it
			// collapses.
			mScroller.forceFinished(true);
			mbRefreshing = false;
			setHeaderState(HEADER_NORMAL);
			setHeaderHeight(0);
		}
	}

	/** 是否显示“加载更多”；打开时尾部回到可点击的初始状态 */
	public void setPullLoadEnable(boolean enable) {
		mbEnableLoad = enable;
		// Either toggle clears a pending load, so a later stopLoadMore does nothing.
		mbLoading = false;
		if (enable) {
			mFooterContent.setVisibility(View.VISIBLE);
			mPbarFooter.setVisibility(View.GONE);
			mTvFooterHint.setVisibility(View.VISIBLE);
			mTvFooterHint.setText(R.string.xlistview_footer_hint_normal);
			mFooterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
			// setOnClickListener, even with null, marks the view clickable, hence the explicit
			// reset.
			mFooterView.setClickable(false);
		}
	}

	/** 刷新结束：头部收起，记下刷新时间 */
	public void stopRefresh() {
		// Does nothing unless a refresh is running, so extra calls have no effect.
		if (mbRefreshing) {
			mbRefreshing = false;
			setHeaderState(HEADER_NORMAL);
			String time = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
			mTvHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
			mTvHeaderTime.setVisibility(View.VISIBLE);
			// mbRefreshing is already false here, so the header animates to 0.
			resetHeaderHeight();
		}
	}

	/** 加载更多结束：尾部回到“查看更多” */
	public void stopLoadMore() {
		if (mbLoading) {
			mbLoading = false;
			mPbarFooter.setVisibility(View.GONE);
			mTvFooterHint.setVisibility(View.VISIBLE);
			mTvFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	private void startLoadMore() {
		// Blocks both a disabled footer and a second trigger, from a click or from scroll-stop,
		// while a load is pending.
		if (!mbEnableLoad || mbLoading) {
			return;
		}
		mbLoading = true;
		mTvFooterHint.setVisibility(View.GONE);
		mPbarFooter.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void startRefresh() {
		// Set before the listener runs, so a stopRefresh called from inside onRefresh finds it
		// set.
		mbRefreshing = true;
		setHeaderState(HEADER_REFRESHING);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Negative heights from pushing the header back clamp to 0.
		lp.height = Math.max(height, 0);
		// ListView 把高度0当作不限高，收起时靠隐藏内容使头部高为0
		mHeaderContent.setVisibility(lp.height > 0 ? View.VISIBLE : View.GONE);
		// Setting the params again makes the list relayout at the new height.
		mHeaderView.setLayoutParams(lp);
	}

	/** 头部回到应有的高度：刷新中露出整个头部，否则收起 */
	private void resetHeaderHeight() {
		int height = getHeaderHeight();
		// While refreshing, the header settles at the content height, but one already shorter
		// stays put; e.g. with content 80, height 40 keeps 40 and height 150 animates to 80.
		int target = mbRefreshing ? mHeaderContentHeight : 0;
		if (mbRefreshing && height < mHeaderContentHeight) {
			target = height;
		}
		if (height != target) {
			// Animates Y from the current to the target height; computeScroll reads Y as the
			// header height.
			mScroller.startScroll(0, height, 0, target - height, BACK_DURATION);
			invalidate();
		}
	}

	private void setHeaderState(int state) {
		if (state == miHeaderState) {
			return;
		}
		if (state == HEADER_REFRESHING) {
			// Clears the fill-after rotation so the arrow doesn't keep its last angle.
			mIvArrow.clearAnimation();
			mIvArrow.setVisibility(View.INVISIBLE);
			mPbarHeader.setVisibility(View.VISIBLE);
			mTvHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mIvArrow.setVisibility(View.VISIBLE);
			mPbarHeader.setVisibility(View.INVISIBLE);
			if (state == HEADER_READY) {
				// 箭头转为朝上：松开即刷新
				rotateArrow(0, 180);
				mTvHeaderHint.setText(R.string.xlistview_header_hint_ready);
			} else {
				// Going from READY back to NORMAL turns the arrow back down; from any other state
				// there is nothing to undo, so any held rotation is cleared.
				if (miHeaderState == HEADER_READY) {
					rotateArrow(180, 0);
				} else {
					mIvArrow.clearAnimation();
				}
				mTvHeaderHint.setText(R.string.xlistview_header_hint_normal);
			}
		}
		miHeaderState = state;
	}

	private void rotateArrow(float from, float to) {
		RotateAnimation rotate = new RotateAnimation(from, to,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(180);
		// Keeps the final angle, so the arrow stays flipped while READY.
		rotate.setFillAfter(true);
		mIvArrow.startAnimation(rotate);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Records the down even when a child takes it, since onTouchEvent may then never see
			// ACTION_DOWN.
			mLastY = ev.getRawY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no reference point only sets one.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
				break;
			}
			// Movement since the previous event, positive when the finger moves down.
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// 列表在顶部时，下拉（或回推已露出的头部）改变头部高度而不滚动列表
			if (mbEnableRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || dy > 0)) {
				if (!mbPulling) {
					// 下拉开始：取消列表自身的按下，松手时不会点到条目
					mbPulling = true;
					// A copy with action CANCEL clears the list's pressed item and pending tap;
					// the original event is left as it was.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				mScroller.forceFinished(true);
				// The header grows by 1/PULL_RATIO of the finger travel; e.g. a 90px drag adds
				// 50px.
				setHeaderHeight(getHeaderHeight() + (int) (dy / PULL_RATIO));
				if (!mbRefreshing) {
					// During a refresh the header keeps REFRESHING whatever its height.
					setHeaderState(getHeaderHeight() > mHeaderContentHeight ? HEADER_READY
							: HEADER_NORMAL);
				}
				// Keeps the list on its first item so the growing header stays in view.
				setSelection(0);
				// Consumed without super so the list itself doesn't scroll.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			mbPulling = false;
			if (getHeaderHeight() > 0) {
				// A refresh starts only on a release past the content height; a shorter pull just
				// collapses.
				if (mbEnableRefresh && !mbRefreshing
						&& getHeaderHeight() > mHeaderContentHeight) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Applies the animated height and keeps frames coming until the scroller finishes.
			setHeaderHeight(mScroller.getCurrY());
			postInvalidate();
		}
		// super still runs, for ListView's own scrolling.
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		miScrollState = scrollState;
		// 滚到底停下时自动加载更多
		if (scrollState == SCROLL_STATE_IDLE && isFooterShown()) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The hint changes only while the user scrolls: the ready text with the footer in view,
		// the normal text otherwise.
		if (miScrollState != SCROLL_STATE_IDLE && mbEnableLoad && !mbLoading) {
			mTvFooterHint.setText(isFooterShown() ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	/** 尾部是否已滚入可见区 */
	private boolean isFooterShown() {
		// getCount includes the header and footer, so the last visible position is count-1 only
		// when the footer shows; e.g. 10 items give count 12, with the footer at 11.
		return mbFooterAdded && getCount() > 0
				&& getLastVisiblePosition() == getCount() - 1;
	}
}
