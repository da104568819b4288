/*
 * Application object that holds process-wide state: login fields, the selected bottom tab and the
 * latest location. At process start it initialises the chat SDK, the push SDK (in debug mode only
 * for debug builds) and repeating location updates. Each location fix replaces mLocation and is
 * then published to observers registered through addLocationObserver. Each observer receives the
 * BDLocation as the update argument.
 */
package com.weldato.shanshice.ui;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.easemob.chat.EMChat;
import com.weldato.shanshice.BuildConfig;
import com.weldato.shanshice.R;
import com.weldato.shanshice.utils.bzy.LogUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * 功能：应用全局状态（登录信息、底部选中页、当前位置），启动聊天、推送和定位
 */
public class AppContext extends Application {

	private static AppContext mInstance;

	/** 是否已登录 */
	public boolean mbIsLogin;
	/** 登录用户id */
	public String mStrUid = "";
	/** 登录名 */
	public String mStrLoginName = "";
	/** 昵称 */
	public String mStrUeName = "";
	/** 底部选中的页签id */
	public int miCheckId = R.id.rbtn_bottom_home;
	/** 最近一次定位，未定位时为null */
	public BDLocation mLocation;

	/** 登录时输入的用户名 */
	private String mStrUserName = "";
	private LocationClient mLocationClient;
	private final LocationObservable mLocationObservable = new LocationObservable();

	public static AppContext getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this assignment runs.
		mInstance = this;
		// 聊天
		EMChat.getInstance().init(this);
		// 推送
		JPushInterface.setDebugMode(BuildConfig.DEBUG);
		JPushInterface.init(this);
		// 定位
		initLocation();
	}

	public String getUserName() {
		return mStrUserName;
	}

	public void setUserName(String name) {
		mStrUserName = name;
	}

	/** 位置更新时通知observer，参数为新的BDLocation */
	public void addLocationObserver(Observer observer) {
		mLocationObservable.addObserver(observer);
	}

	public void deleteLocationObserver(Observer observer) {
		mLocationObservable.deleteObserver(observer);
	}

	/**
	 * 开启定位，位置变化时更新mLocation并通知observer
	 */
	private void initLocation() {
		mLocationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("gcj02");
		// Requests a fix every 10000 ms, that is, every 10 seconds.
		option.setScanSpan(10000);
		option.setAddrType("all");
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Null callbacks are ignored, so mLocation keeps the last real fix.
				if (location != null) {
					LogUtils.d("lon:" + location.getLongitude() + ",lat:" + location.getLatitude());
					// mLocation is replaced before observers are notified, so an observer that
					// reads it gets the same fix it was handed.
					mLocation = location;
					mLocationObservable.publish(location);
				}
			}
		});
		mLocationClient.start();
	}

	private static class LocationObservable extends Observable {
		void publish(BDLocation location) {
			// java.util.Observable ignores notifyObservers unless setChanged was called first.
			setChanged();
			notifyObservers(location);
		}
	}
}
