/*
 * Shows a list of image URLs full-screen in a pager, one zoomable PhotoView per page, and starts
 * on a chosen index. The list arrives as a JSON string in the "string" extra and the index in
 * "type", as PersonCenterActivity sends them. The nested adapter creates each page on demand and
 * loads its bitmap asynchronously. Pages are removed when the pager discards them.
 */
package com.weldato.shanshice.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import com.weldato.shanshice.R;
import com.weldato.shanshice.base.BaseActivity;
import com.weldato.shanshice.utils.bzy.GsonQuick;
import com.weldato.shanshice.utils.bzy.LogUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 全屏图片浏览activity
 */
public class PhotoBrowseActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before any content view is set, so it comes ahead
		// of super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//竖屏显示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		String content = getIntent().getExtras().getString("string");
		miIndex = getIntent().getExtras().getInt("type");
		LogUtils.d("content:"+content);
		mLists = GsonQuick.toList(content,String.class);
		SamplePagerAdapter spa = new SamplePagerAdapter(this,mLists);
		mViewPager.setAdapter(spa);
		// The pager opens at the image that was clicked in the profile strip.
		mViewPager.setCurrentItem(miIndex);
		//给返回键添加监听事件
		mImgBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_photobrowser;
	}

	@Override
	public void initViews() {
	}

	@ViewInject(R.id.viewpager)
	private ViewPager mViewPager;
	@ViewInject(R.id.imgBtn_back)
	private ImageButton mImgBtnBack;
	private List<String> mLists;
	/**
	 * Defaults to 0, but onCreate always overwrites it from the "type" extra.
	 */
	private int miIndex=0;
	//PhotoView 适配器实现PagerAdapter代码如下
	static class SamplePagerAdapter extends PagerAdapter {
		/**
		 * These URLs come straight from the decoded JSON, and the page count is their size.
		 */
		private List<String> mListDatas;
		private Context mContext;
		BitmapUtils bu;
		public SamplePagerAdapter(Context context, List<String> listDatas) {
			mListDatas = listDatas;
			mContext=context;
			bu = new BitmapUtils(mContext);
			// Up to six loads run in parallel. RGB_565 uses 2 bytes per pixel instead of 4, which
			// halves bitmap memory at the cost of alpha.
			bu.configThreadPoolSize(6);
			bu.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		}

		@Override
		public int getCount() {
			return mListDatas.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			// display loads asynchronously, so the page is added and returned at once and the
			// image appears when ready.
			bu.display(photoView,mListDatas.get(position));
			// Now just add PhotoView to ViewPager and return it
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object removed here is the view itself, since instantiateItem returns the
			// PhotoView as the page key.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because each page's key object is its own view.
			return view == object;
		}

	}

}
