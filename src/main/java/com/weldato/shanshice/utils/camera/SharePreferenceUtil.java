/*
 * Wraps the private "shanshice" SharedPreferences file with typed getters and setters. It holds
 * the first-launch flag, version JSON, storage path, user JSON, saved user name and password, and
 * a splash count. Every setter writes synchronously with commit, so the value is on disk when the
 * call returns. Getters fall back to false, null, "" or 0 for keys never written.
 */
package com.weldato.shanshice.utils.camera;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的设置：首次启动、版本信息、存储路径、登录用户、引导图显示次数
 */
public class SharePreferenceUtil {

	private static final String NAME = "shanshice";
	private static final String KEY_FIRST = "first";
	private static final String KEY_VERSION = "version";
	private static final String KEY_STORAGE_PATH = "storage_path";
	private static final String KEY_USER = "user";
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_SPLASH_TIME = "splash_time";

	private SharedPreferences mSp;

	public SharePreferenceUtil(Context context) {
		mSp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** 是否已启动过（看过引导页） */
	public boolean getFirst() {
		// Stays false until setFirst(true) has been called.
		return mSp.getBoolean(KEY_FIRST, false);
	}

	public void setFirst(boolean first) {
		mSp.edit().putBoolean(KEY_FIRST, first).commit();
	}

	/** 版本信息的JSON */
	public void setVersion(String version) {
		mSp.edit().putString(KEY_VERSION, version).commit();
	}

	/** 存放图片等文件的目录，未保存时为null */
	public String getStoragePath() {
		// The null default is what lets CameraFacade fall back to its cache directories.
		return mSp.getString(KEY_STORAGE_PATH, null);
	}

	public void setStoragePath(String path) {
		mSp.edit().putString(KEY_STORAGE_PATH, path).commit();
	}

	/** 登录返回的用户JSON */
	public void setUser(String user) {
		mSp.edit().putString(KEY_USER, user).commit();
	}

	public String getUserName() {
		// An empty string, not null, means no name has been saved.
		return mSp.getString(KEY_USER_NAME, "");
	}

	public void setUserName(String name) {
		mSp.edit().putString(KEY_USER_NAME, name).commit();
	}

	public String getPassword() {
		return mSp.getString(KEY_PASSWORD, "");
	}

	public void setPassword(String password) {
		mSp.edit().putString(KEY_PASSWORD, password).commit();
	}

	/** 引导图已显示的次数 */
	public int getSplashTime() {
		// Returns 0 before the first setSplashTime call, so callers can count up from zero.
		return mSp.getInt(KEY_SPLASH_TIME, 0);
	}

	public void setSplashTime(int time) {
		mSp.edit().putInt(KEY_SPLASH_TIME, time).commit();
	}
}
