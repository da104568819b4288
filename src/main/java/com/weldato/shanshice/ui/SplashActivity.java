/*
 * Runs the splash screen: it records a storage directory, fetches version data and then fades in
 * before routing onward. onCreate injects the views, builds an RGB_565 BitmapUtils, calls
 * initViews (which creates spUtil and saves the path) and then getVersion. Every branch of the
 * version callback ends in enter(), including failure, an empty body, a missing version, and a
 * splash image that loads or fails. enter() fades the root in over two seconds and picks the next
 * screen only when the fade ends.
 */
package com.weldato.shanshice.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weldato.shanshice.R;
import com.weldato.shanshice.base.BaseActivity;
import com.weldato.shanshice.entity.body.BodyVersion;
import com.weldato.shanshice.utils.BambooCallBackAdapter;
import com.weldato.shanshice.utils.bzy.GsonQuick;
import com.weldato.shanshice.utils.bzy.HttpTools;
import com.weldato.shanshice.utils.bzy.LogUtils;
import com.weldato.shanshice.utils.camera.SharePreferenceUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**闪屏activity*/
public class SplashActivity extends BaseActivity{
	
	private AppContext mAppContext;
	
	@ViewInject(R.id.iv_splash)
	private ImageView mIvSplash;//闪屏图标
	@ViewInject(R.id.splash_root)
	private LinearLayout mLlRoot;//根控件
	
	private BitmapUtils mBitmapUtils;
	protected SharePreferenceUtil spUtil;

	@Override
	public int getLayoutId() {
		return R.layout.activity_splash;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mAppContext = AppContext.getInstance();
		
		ViewUtils.inject(this);
		// RGB_565 uses two bytes per pixel instead of four, halving the memory the splash bitmap
		// needs.
		mBitmapUtils = new BitmapUtils(this);
		mBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		
		initViews();
		// getVersion must follow initViews because its success path writes through spUtil, which
		// initViews creates.
		getVersion();
		
	}
	
	/**进入主页面*/
	private void enter(){
		AlphaAnimation animation = new AlphaAnimation(0.3f, 1);
		animation.setDuration(2000);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// A false flag means the guide has not yet been shown; it is set to true before
				// leaving, so later launches go to MainActivity.
				boolean isFlag = spUtil.getFirst();
				
				if (!isFlag) {
					spUtil.setFirst(true);
					toActivity(GuideActivity.class);
				}else {
					toActivity(MainActivity.class);
				}
				
				// Finishing the splash keeps it out of the back stack, so Back from the next
				// screen does not return here.
				finish();
			}
		});
		mLlRoot.startAnimation(animation);
	}
	
	
	private void getVersion(){
		HttpTools http = HttpTools.getInstance();
		http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/WebServer/webserverapi.ashx/GetVersion", new BambooCallBackAdapter(){
			@Override
			public void onFailure(HttpException exception, String content) {
				super.onFailure(exception, content);
				enter();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				String result = responseInfo.result;
				LogUtils.d(result);
				if (!TextUtils.isEmpty(result)) {
					BodyVersion body = (BodyVersion) GsonQuick.fromJsontoBean(result, BodyVersion.class);
					if (body == null || body.version == null) {
						enter();
						return;
					}
					// The raw version JSON is stored as is, before the image is loaded.
					spUtil.setVersion(result);
					mBitmapUtils.display(mIvSplash, body.version.appImage, new BitmapLoadCallBack<ImageView>() {
						@Override
						public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, 
								BitmapDisplayConfig config,
								BitmapLoadFrom from) {
							BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
							// The loaded bitmap becomes the view's background, and only then does
							// the fade start.
							container.setBackgroundDrawable(bd);
							enter();
						}
						@Override
						public void onLoadFailed(ImageView container,
								String uri, Drawable drawable) {
							enter();
						}
					});
				} else {
					enter();
				}
			}
		});
	}
	
	
	@Override
	public void initViews() {
		
		// The resolved path is saved to preferences before any network work starts.
		String path = checkStoragePath();
		spUtil = new SharePreferenceUtil(this);
		if(path != null){
			spUtil.setStoragePath(path);
		}
	}
	
	/**
	 * 检测可存储文件的路径(SD卡上最大存储空间)
	 * @return SD卡的目录
	 */
	public String checkStoragePath() {
		String strPath = null;
		HashMap<Long, String> mapStoragePath = new HashMap<Long, String>();
		List<Long> listMemorySize = null;
		// When external storage is mounted, its root is used directly and no volumes are scanned.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			strPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}else {//如果获取内置存储卡的  已安装规定存储空间路径失败 则在其他路径下进行寻找
			StorageManager storageManager = (StorageManager)getSystemService(Context.STORAGE_SERVICE);
			try {
				// The volume list is obtained by reflection, and any exception here leaves strPath
				// null so the fallback below applies.
				Method getPathMethod = storageManager.getClass().getMethod("getVolumePaths", null);
				String[] paths = (String[])getPathMethod.invoke(storageManager, null);
				for(String path : paths) {
					StatFs statFs = new StatFs(path);
					long blockSize = statFs.getBlockSize();
					long blockCount = statFs.getAvailableBlocks();
					// Free bytes equal available blocks times block size, for example 1,000 blocks
					// of 4,096 bytes give 4,096,000.
					long freeSpace = blockCount * blockSize;
					if(freeSpace > 0) {
						if(listMemorySize == null) listMemorySize = new ArrayList<Long>();
						listMemorySize.add(freeSpace);
						// The map is keyed by size, so a later volume with the same free space
						// replaces the earlier path for that size.
						mapStoragePath.put(freeSpace, path);
					}
				}
				if(listMemorySize != null){
					// The volume with the most free space wins: with volumes of 2 GB and 5 GB
					// free, the 5 GB path is returned.
					long maxSize = Collections.max(listMemorySize);
					strPath = mapStoragePath.get(maxSize);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(strPath == null) {
			// App-internal storage is the last resort, used when nothing else resolved.
			strPath = getFilesDir().getAbsolutePath();
		}
		return strPath;
	}
}
