/*
 * Shake-to-search screen. Tapping the button starts the ShakeListener. On a shake the listener
 * stops, a sound plays, and shake() posts the search text, location, time and user id to the
 * server. The JSON reply is parsed into BodyFriend: a match opens FindResultActivity with the
 * EntityShake, no match plays the second sound and listens again, and any other error code toasts
 * errMsg. onCreateView makes the dialog, onActivityCreated makes the listener and sound pool, and
 * onDestroy stops and releases both.
 */
package com.weldato.shanshice.frgt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.weldato.shanshice.R;
import com.weldato.shanshice.base.BaseFragment;
import com.weldato.shanshice.entity.body.BodyFriend;
import com.weldato.shanshice.ui.AppContext;
import com.weldato.shanshice.ui.FindResultActivity;
import com.weldato.shanshice.ui.MainActivity;
import com.weldato.shanshice.utils.BambooCallBackAdapter;
import com.weldato.shanshice.utils.DateUtil;
import com.weldato.shanshice.utils.ShakeListener;
import com.weldato.shanshice.utils.bzy.GsonQuick;
import com.weldato.shanshice.utils.bzy.HttpTools;
import com.weldato.shanshice.utils.bzy.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

/**    
 * “摇一摇”的Fragment
 */
public class FindFrgt extends BaseFragment implements OnClickListener {

	public static final String TAG = "FindFrgt";
	
	@ViewInject(R.id.et_name_find)
	private EditText mEtName;
	
	@ViewInject(R.id.imgBtn_find)
	private ImageButton mImgBtnFind;
	
	private MainActivity mActivity;
	private AppContext mAppContext;
	private ProgressDialog mDialog;
	private SoundPool mSoundPool;
	/**
	 * Maps 0 to the shake sound and 1 to the no-match sound, both as SoundPool ids from load. The
	 * loading thread must store a key before play uses it, because a missing key returns null and
	 * cannot unbox to play's int argument.
	 */
	private HashMap<Integer, Integer> mMapSoundPool = new HashMap<Integer, Integer>();
	
	/**
	 * Null until onActivityCreated; onClick and onDestroy both rely on it being set by then.
	 */
	public ShakeListener mShakeListener = null;

	public static FindFrgt newInstance() {
		return new FindFrgt();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frgt_find, null);
		mAppContext = AppContext.getInstance();
		ViewUtils.inject(this, view);
		// One dialog per created view; shake() shows it, and both network callbacks dismiss it.
		mDialog = new ProgressDialog(mActivity);
		mDialog.setMessage("正在搜索中...");
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		loadSound();
		mShakeListener = new ShakeListener(mActivity);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener(){
			@Override
			public void onShake() {
				// Stopping first keeps more shakes from starting a second request while this one
				// runs; the result decides whether listening restarts.
				mShakeListener.stop();
				// The arguments are full left and right volume, priority 0, no loop, and playback
				// at 1.2 times normal speed.
				mSoundPool.play(mMapSoundPool.get(0), 1, 1, 0, 0, 1.2f);
				// 摇一摇的业务
				shake();
			}
		});
	}

	private void initViews() {
		mImgBtnFind.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both objects exist only if onActivityCreated has run.
		mShakeListener.stop();
		mSoundPool.release();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mImgBtnFind)) {
			Toast.makeText(mActivity, "请开始尽情的摇吧", Toast.LENGTH_SHORT).show();
			// Shakes are only detected after this tap; until then the listener exists but has not
			// been started.
			mShakeListener.start();
			hideKeyboard();
		}
	}

	/**
	 *	向mMapSoundPool中加载音效
	 * */
	private void loadSound() {
		// Allows at most two sounds to play at the same time, on the system stream.
		mSoundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
		new Thread(){
			@Override
			public void run() {
				try {
					// Loads run in order, so an IOException on the first asset also skips the
					// second, leaving key 1 absent.
					mMapSoundPool.put(0, mSoundPool.load(mActivity.getAssets().openFd("sound/shake_sound_male.mp3"), 1));
					mMapSoundPool.put(1, mSoundPool.load(mActivity.getAssets().openFd("sound/shake_match.mp3"), 1));
				} catch (IOException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 摇一摇的业务
	 * */
	private void shake() {
		
		// Without a location no request is sent, and since onShake already stopped the listener,
		// the user must tap the button again.
		if (mAppContext.mLocation == null) {
			Toast.makeText(mActivity, "没有获取定位信息", Toast.LENGTH_SHORT).show();
		} else {
			mDialog.show();
			HttpTools http = HttpTools.getInstance();
			RequestParams params = new RequestParams();
			// 页数
			params.addBodyParameter("PageIndex", "1");
			// 页尺寸
			params.addBodyParameter("PageSize", "10");
			// 搜索文本
			params.addBodyParameter("SearchTxt", "" + mEtName.getText().toString());
			// 地图经度
			params.addBodyParameter("GeographyX", "" + mAppContext.mLocation.getLongitude());
			// 地图纬度
			params.addBodyParameter("GeographyY", "" + mAppContext.mLocation.getLatitude());
			// 摇一摇时间
			params.addBodyParameter("ShakeTime", "" + DateUtil.getStrFromDate(new Date()));
			// 用户id
			params.addBodyParameter("UID", "" + mAppContext.mStrUid);
			// 性别
			params.addBodyParameter("Sex", "");
			// The POST carries page 1 of up to 10 results. GeographyX is the longitude and
			// GeographyY the latitude. Concatenating with "" turns a null uid or location value
			// into the text "null".
			http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/WebServer/webserverapi.ashx/Shake", params, new BambooCallBackAdapter(){
				
				@Override
				public void onFailure(HttpException error, String msg) {
					super.onFailure(error, msg);
					// After a failure the listener stays stopped; only a button tap restarts shake
					// detection.
					mDialog.dismiss();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					super.onSuccess(responseInfo);
					mDialog.dismiss();
					String strResult = responseInfo.result;
					LogUtils.d(strResult);
					// An empty reply does nothing beyond the dismiss above, so the listener also
					// stays stopped.
					if(!TextUtils.isEmpty(strResult)) {
						BodyFriend body = (BodyFriend) GsonQuick.fromJsontoBean(strResult, BodyFriend.class);
						// The constant comes first, so a null errCode falls to the else branch
						// instead of throwing. Only "2002" leads to result handling.
						if ("2002".equals(body.errCode)) {
							// No match means data is null or both lists are null or empty. For
							// example, an empty top5List with three nearbyList entries still
							// counts as a match.
							if (body.data == null || ((body.data.top5List == null || body.data.top5List.size() == 0) &&
									(body.data.nearbyList == null || body.data.nearbyList.size() == 0))) {
								Toast.makeText(mActivity, "没有匹配到,请重新搜索...", Toast.LENGTH_SHORT).show();
								mSoundPool.play(mMapSoundPool.get(1), 1, 1, 0, 0, 1f);
								// Listening resumes so the user can shake again without tapping.
								mShakeListener.start();
							} else {
								mShakeListener.stop();
								// body.data != null
								Bundle bundle = new Bundle();
								// The whole EntityShake goes under key "result" and the search
								// text under "string".
								bundle.putSerializable("result", body.data);
								bundle.putString("string", mEtName.getText().toString());
								mActivity.toActivity(FindResultActivity.class, bundle);
							}
						} else {
							Toast.makeText(mActivity, body.errMsg, Toast.LENGTH_SHORT).show();
						}
					}
				}
				
			});
		}
	}

}
