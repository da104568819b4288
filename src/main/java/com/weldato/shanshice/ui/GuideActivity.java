/*
 * First-run guide that shows three full-screen images in a ViewPager. initViews builds the pages
 * once into mListViews, in the order of mImgs. The last image is wrapped in a FrameLayout with a
 * button at the bottom center, which opens the main screen and finishes the guide so that back
 * does not return to it. The pager adapter only adds and removes those prebuilt views.
 */
package com.weldato.shanshice.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.weldato.shanshice.R;
import com.weldato.shanshice.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**首次启动的引导页，最后一页的按钮进入主界面*/
public class GuideActivity extends BaseActivity {

	@ViewInject(R.id.viewpager_guide)
	private ViewPager mVpGuide;

	/**引导图*/
	private int[] mImgs = { R.drawable.first, R.drawable.second, R.drawable.three };
	private List<View> mListViews = new ArrayList<View>();

	@Override
	public int getLayoutId() {
		return R.layout.activity_guide;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initViews();
	}

	@Override
	public void initViews() {
		for (int i = 0; i < mImgs.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(mImgs[i]);
			// Every image except the last is a page by itself.
			if (i < mImgs.length - 1) {
				mListViews.add(iv);
			} else {
				mListViews.add(lastPage(iv));
			}
		}
		mVpGuide.setAdapter(new GuideAdapter());
	}

	/**最后一页：引导图加“立即体验”按钮*/
	private View lastPage(ImageView iv) {
		FrameLayout layout = new FrameLayout(this);
		layout.addView(iv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		Button btnEnter = new Button(this);
		btnEnter.setText("立即体验");
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// Converts 48 dp to pixels; at density 2.0 the margin is 96 px.
		params.bottomMargin = (int) (48 * getResources().getDisplayMetrics().density);
		layout.addView(btnEnter, params);
		btnEnter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toActivity(MainActivity.class);
				finish();
			}
		});
		return layout;
	}

	private class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the view itself, so an identity check is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mListViews.get(position);
			// Views are prebuilt and reused, so this depends on the pager destroying a page before
			// it instantiates that page again, because a view can have only one parent.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
