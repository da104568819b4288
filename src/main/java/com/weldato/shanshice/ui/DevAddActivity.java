/*
 * Lets the user create or edit a dish, with a name, a feeling, flavors, photos and the current
 * location, and then share it. Launch extras supply the food data; a non-null "result" EntityDev
 * switches saving from add to update. Photos go through CameraFacade, then upload() appends each
 * returned URL to the grid adapter. The Baidu location listener fills mBdLocationLast, which save
 * needs. A successful addDish() stores mEntityShared, which both share paths read, and the share
 * callbacks and the local "wxaction" broadcast send the user on to MainActivity.
 */
package com.weldato.shanshice.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.weldato.shanshice.R;
import com.weldato.shanshice.adapter.AddPicAdapter;
import com.weldato.shanshice.base.BaseActivity;
import com.weldato.shanshice.entity.EntityBase;
import com.weldato.shanshice.entity.EntityDev;
import com.weldato.shanshice.entity.EntityFlavor;
import com.weldato.shanshice.entity.EntityShared;
import com.weldato.shanshice.entity.body.BodyFile;
import com.weldato.shanshice.entity.body.BodyShared;
import com.weldato.shanshice.utils.BambooCallBackAdapter;
import com.weldato.shanshice.utils.bzy.GsonQuick;
import com.weldato.shanshice.utils.bzy.HttpTools;
import com.weldato.shanshice.utils.bzy.LogUtils;
import com.weldato.shanshice.utils.camera.CameraFacade;
import com.weldato.shanshice.views.ShareDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 开发菜式
 */
public class DevAddActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PlatformActionListener {
	@ViewInject(R.id.common_imgBtn_back)
	private ImageButton mImgBtnBack;
	@ViewInject(R.id.common_imgBtn_right)
	private ImageButton mImgBtnRight;
	@ViewInject(R.id.common_tv_title)
	private TextView mTvTitle;
	private CameraFacade mCameraFacade;

	@ViewInject(R.id.dev_gd_showPic)
	private GridView mGvShow;
	/**
	 * Backs the photo grid; its last position acts as the add-picture cell, so the count is one
	 * more than the number of real images.
	 */
	private AddPicAdapter mAdapter;
	private List<String> mResData;

	/**
	 * Assigned in initViews but not read by any code here.
	 */
	private int mAddPicId;
	private ImageView mAddPic;
	@ViewInject(R.id.btn_save)
	private Button mBtnSave;
	private ProgressDialog mDialog;

	private IWXAPI api;

	@ViewInject(R.id.et_name)
	private EditText mEtName;
	@ViewInject(R.id.et_mood)
	private EditText mEtMood;
	@ViewInject(R.id.tv_flavor)
	private TextView mTvFlavor;
	/**
	 * Comma-joined flavor names, sent as TID; comes from the launch extras and is replaced by
	 * onNewIntent after a flavor pick.
	 */
	private String mStrFlavor;
	/**
	 * Set only by onNewIntent; save accepts either this list or a non-empty mStrFlavor.
	 */
	private List<EntityFlavor> mListFlavor;
	@ViewInject(R.id.tv_location)
	private TextView mTvLocation;
	private AppContext mAppContext;
	private String mStrFood;
	// 搭配份量
	private String mStrDosage;
	private String mStrPoint;
	// 修改/添加标识
	private EntityDev mEntityDev;
	private LocalBroadcastManager mLocalBroadcastManager;
	private WXBroadcast mBroadcast;
	private ShareDialog mDialogShare;
	/**
	 * Server reply to a successful save; stays null until then, so the share button and both share
	 * paths depend on it.
	 */
	private EntityShared mEntityShared;

	@Override
	public int getLayoutId() {
		return R.layout.activity_develop_add;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("BypassApproval", false);
		// 分享到微信好友
		ShareSDK.setPlatformDevInfo("Wechat", map);
		// 分享到微信朋友圈
		ShareSDK.setPlatformDevInfo("WechatMoments", map);
		// Expects the launching intent to carry extras; the keys read below are the only inputs
		// besides the form.
		Bundle b = getIntent().getExtras();
		mStrFood = b.getString("string");
		mStrDosage = b.getString("dosage");
		LogUtils.d("dosage:" + mStrDosage);
		mStrPoint = b.getString("point");
		mEntityDev = (EntityDev) b.getSerializable("result");
		mStrFlavor = b.getString("flavor");
		mAppContext = AppContext.getInstance();
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		// Must run before initViews, which uses the injected view fields.
		ViewUtils.inject(this);
		mCameraFacade = CameraFacade.getInstance();
		mCameraFacade.init(this);
		mCameraFacade.setIsOutput(true);
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("正在保存....");
		initViews();
		initBaidu();
		initWeiXin();
		// 注册微信广播接收器
		mBroadcast = new WXBroadcast();
		// Paired with the unregister in onDestroy.
		IntentFilter filter = new IntentFilter("com.weldato.shanshice.wxaction");
		mLocalBroadcastManager.registerReceiver(mBroadcast, filter);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the flavor-picker result rather
		// than the launch extras.
		setIntent(intent);
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mListFlavor = (List<EntityFlavor>) extras.getSerializable("result");
			StringBuilder sb = new StringBuilder();
			// Joins the names with a trailing comma, e.g. tNames "Sweet" and "Sour" give
			// "Sweet,Sour," and the substring gives "Sweet,Sour". An empty list yields "", which
			// fails the length check and leaves the old flavor in place.
			for (EntityFlavor f : mListFlavor) {
				sb.append(f.tName).append(",");
			}
			String tNames = sb.toString();
			if (tNames.length() > 1) {
				mStrFlavor = tNames.substring(0, tNames.length() - 1);
				mTvFlavor.setText("口味: " + mStrFlavor);
			}
		}
	}

	@Override
	public void initViews() {
		mDialogShare = ShareDialog.createDialog(this);
		mTvTitle.setText("研发料理");
		mImgBtnBack.setVisibility(View.VISIBLE);
		mImgBtnRight.setBackgroundResource(R.drawable.pic_share);
		mImgBtnBack.setOnClickListener(this);
		mImgBtnRight.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
		mTvFlavor.setOnClickListener(this);

		mGvShow.setOnItemClickListener(this);
		mGvShow.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Never removes the last, add-picture cell, and does nothing while it is the only
				// item.
				if (mAdapter.getCount() > 1 && position != mAdapter.getCount() - 1) {
					mAdapter.remove(position);
				}
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
		
		mDialogShare.getShareOfFriendLinear().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialogShare.dismiss();
				Platform.ShareParams sp = new Platform.ShareParams();
				// Share to WeChat Moments as a web page; the image is the first uploaded photo and
				// the link is the pageUrl from the save reply.
				sp.setTitle("我正在吃 ："+mEtName.getText().toString());
				sp.setText("");
				sp.setShareType(Platform.SHARE_WEBPAGE);
				sp.setUrl(""+mEntityShared.pageUrl);
				sp.setImageUrl(mAdapter.getImgLists().get(0));
				Platform plat = ShareSDK.getPlatform("WechatMoments");
				plat.setPlatformActionListener(DevAddActivity.this);
				plat.share(sp);
				// Records the share on the server at the same time; type 2 shows no dialog and
				// does not navigate, leaving that to this activity's PlatformActionListener
				// callbacks.
				share(2);
			}
		});
		mDialogShare.getShareOfPlaneLinear().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialogShare.dismiss();
				// Type 1 handles the whole flow itself: server record, toast and return to
				// MainActivity.
				share(1);
			}
		});

		mAddPicId = R.drawable.pic_add_photo;
		mResData = new ArrayList<String>();
		// Seeds the add-picture cell, so a new dish starts with count 1 and has no real images.
		mResData.add("");
		mAdapter = new AddPicAdapter(this, mResData);
		mGvShow.setAdapter(mAdapter);

		if (mEntityDev != null) {
			mTvFlavor.setText("口味: " + mStrFlavor);
			mEtName.setText(mEntityDev.dName);
			mEtMood.setText(mEntityDev.feeling);
			// Edit mode: the stored image URLs are added to the grid, so save passes the photo
			// check without new uploads.
			mAdapter.addAll(mEntityDev.imgList);
		}
	}

	/**
	 * Encodes the bitmap as PNG; the quality of 100 has no effect for this lossless format. The
	 * bitmap is recycled only after compress has read it, and only when needRecycle is true, so
	 * callers that keep using it pass false.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private String buildTransaction(final String type) {
		// Appends the current millisecond time to the type, e.g. type "img" at millis 12345 gives
		// "img12345"; a null type gives only the digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	LocationClient mLocClient;
	public MyLocationListener myListener = new MyLocationListener();
	/**
	 * Last accepted fix; save is refused with "定位中..." while it is null.
	 */
	private BDLocation mBdLocationLast = null;

	/**
	 * 初始化百度定位
	 */
	private void initBaidu() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("gcj02");// 返回gcj02坐标系的经纬度
		option.setScanSpan(30000);// 设置发起定位请求的间隔时间为30000ms
		// "all" asks for address details, which the listener reads through getAddrStr for the
		// label and for GeographyName.
		option.setAddrType("all");
		mLocClient.setLocOption(option);

	}

	// 百度监听器
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Accepts the first fix, and later ones only when longitude or latitude differ
				// exactly from the last, so repeated identical fixes every 30 s do not rewrite the
				// label.
				if (mBdLocationLast == null || mBdLocationLast.getLongitude() != location.getLongitude() || mBdLocationLast.getLatitude() != location.getLatitude()) {
					mBdLocationLast = location;
					LogUtils.d("loc:" + location.getAddrStr());
					LogUtils.d("lon:" + location.getLongitude() + ",lat:" + location.getLatitude());
					mTvLocation.setText(location.getAddrStr());
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	private void initWeiXin() {
		// Creates the WeChat API handle; its result is only stored in api.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
	}

	@Override
	protected void onPause() {
		// Stops updates while the screen is hidden; onResume starts them again, so the first fix
		// can only arrive after the first resume.
		if (mLocClient != null) {
			// 停止定位服务
			mLocClient.stop();
		}
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		LogUtils.d("onResume");
		if (mLocClient != null) {
			// 开启定位服务
			mLocClient.start();
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mImgBtnBack)) {
			finish();
		} else if (v.equals(mImgBtnRight)) {
			// 保存之后才有可分享的料理
			if (mEntityShared != null)
				mDialogShare.show();
		} else if (v.equals(mBtnSave)) {
			// Checks run in this order and stop at the first failure: name, flavor, at least one
			// real photo (count below 2 means only the add cell), then a location fix.
			if (TextUtils.isEmpty(mEtName.getText().toString())) {
				show("请输入菜名");
			} else if (mListFlavor == null && TextUtils.isEmpty(mStrFlavor)) {
				show(R.string.str_flavor_empty);
			} else if (mAdapter.getCount() < 2) {
				show("请上传图片");
			} else if (mBdLocationLast == null) {
				show("定位中...");
			} else {
				addDish();
			}
		} else if (v.equals(mTvFlavor)) {
			Bundle b = new Bundle();
			b.putInt("type", 1);
			toActivity(FlavorActivity.class, b);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the last cell opens the camera; taps on photos do nothing.
		if (position == mAdapter.getCount() - 1) {
			mCameraFacade.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The facade handles the result first; the picture path is read after it, and the upload
		// starts only for an OK picture request.
		mCameraFacade.onActivityResult(requestCode, resultCode, data, null);
		String picture = mCameraFacade.getCurrentPicture();
		if (resultCode == RESULT_OK && requestCode == CameraFacade.REQUEST_PICTURE) {
			upload(picture);
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes the registrations made in onCreate and initBaidu.
		if (mLocClient != null)
			mLocClient.unRegisterLocationListener(myListener);
		mLocalBroadcastManager.unregisterReceiver(mBroadcast);
		super.onDestroy();
	}

	/**
	 * 图片上传
	 */
	private void upload(String file) {
		HttpTools http = HttpTools.getInstance();
		RequestParams params = new RequestParams();
		// Adds the current milliseconds to the part name, so each upload gets a distinct field
		// name.
		params.addBodyParameter("file" + System.currentTimeMillis(), new File(file));
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/WebServer/webserverapi.ashx/UplodFile", params, new BambooCallBackAdapter() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				String result = responseInfo.result;
				LogUtils.d("imgs:" + result);
				if (!TextUtils.isEmpty(result)) {
					BodyFile b = (BodyFile) GsonQuick.fromJsontoBean(result, BodyFile.class);
					// Only errCode "2002" with a data list adds the first returned fileUrl to the
					// grid; any other reply is only logged.
					if ("2002".equals(b.errCode) && b.data != null) {
						mAdapter.add(b.data.get(0).fileUrl);
					}
				}
			}
		});
	}

	/**
	 * 添加Dish
	 */
	private void addDish() {
		mDialog.show();
		List<String> lists = mAdapter.getImgLists();
		// All image URLs go as a JSON list in ImgList, and the first one also goes alone as the
		// cover in ImgUrl.
		String imgs = GsonQuick.toJsonFromList(lists);
		HttpTools http = HttpTools.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("UID", mAppContext.mStrUid);
		// The "" + prefix turns each value into a string; a null field becomes the text "null".
		params.addBodyParameter("DName", "" + mEtName.getText().toString());
		params.addBodyParameter("ImgUrl", "" + lists.get(0));
		// Longitude goes in GeographyX and latitude in GeographyY, both from the last accepted
		// fix.
		params.addBodyParameter("GeographyX", "" + mBdLocationLast.getLongitude());
		params.addBodyParameter("GeographyY", "" + mBdLocationLast.getLatitude());
		params.addBodyParameter("TID", "" + mStrFlavor);
		params.addBodyParameter("PTPoint", "" + mStrPoint);
		params.addBodyParameter("GeographyName", "" + mTvLocation.getText());
		params.addBodyParameter("ImgList", "" + imgs);
		params.addBodyParameter("Feeling", "" + mEtMood.getText().toString());
		params.addBodyParameter("DState", "1");
		params.addBodyParameter("Foods", "" + mStrFood);
		params.addBodyParameter("FoodDs", "" + mStrDosage);
		LogUtils.d("foods---->>>>" + mStrFood + "," + mStrDosage);
		boolean isUpdate = false;
		if (mEntityDev != null) {
			// The presence of DID selects the update endpoint below instead of the add endpoint.
			params.addBodyParameter("DID", mEntityDev.dit + "");
			isUpdate = true;
		}
		http.send(HttpRequest.HttpMethod.POST, isUpdate ? "http://203.0.113.10/WebServer/webserverapi.ashx/UpdateMyDish" : "http://203.0.113.10/WebServer/webserverapi.ashx/AddMyDish", params, new BambooCallBackAdapter() {

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				mDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				mDialog.dismiss();
				String result = responseInfo.result;
				LogUtils.d(result);
				if (!TextUtils.isEmpty(result)) {
					BodyShared s = (BodyShared) GsonQuick.fromJsontoBean(result, BodyShared.class);
					// Only errCode "2002" stores the share data and opens the share dialog; any
					// other reply only dismisses the progress dialog.
					if ("2002".equals(s.errCode)) {
						mEntityShared = s.data;
						mDialogShare.show();
					}
				}
			}
		});
	}

	/**
	 * 分享
	 * 
	 * @param type
	 *            1: 成功后提示并返回首页 2: 朋友圈分享时同步记录
	 */
	private void share(final int type) {
		// Only type 1 relabels the progress dialog and later dismisses it and navigates; type 2
		// runs silently unless the server returns an error.
		if (type==1) {
			mDialog.setMessage("正在分享...");
		}
		HttpTools http = HttpTools.getInstance();
		RequestParams params = new RequestParams();
		// ODID is the saved dish id from the save reply.
		params.addQueryStringParameter("ODID", "" + mEntityShared.did);
		params.addQueryStringParameter("UID", "" + mAppContext.mStrUid);
		http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/WebServer/webserverapi.ashx/ShareDish", params, new BambooCallBackAdapter() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				if (type==1) {
					mDialog.dismiss();
				}
				
				String result = responseInfo.result;
				LogUtils.d("share:" + result);
				if (!TextUtils.isEmpty(result)) {
					EntityBase b = (EntityBase) GsonQuick.fromJsontoBean(result, EntityBase.class);
					if ("2002".equals(b.errCode)) {
						if (type==1) {
							show("分享成功");
							toActivity(MainActivity.class);
						}
					} else {
						// Any reply other than "2002" shows the server's errMsg, for both types.
						show(b.errMsg);
					}
				}
			}
		});
	}

	/**
	 * 微信广播接收器
	 */
	private class WXBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Receives the local "wxaction" broadcast registered in onCreate and returns to
			// MainActivity.
			if ("com.weldato.shanshice.wxaction".equals(intent.getAction())) {
				LogUtils.d("微信回调action");
				toActivity(MainActivity.class);
			}
		}
	}

	/**
	 * 分享取消
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		// Both onCancel and onComplete show a toast and go to MainActivity; onError only logs and
		// leaves the user on this screen.
		LogUtils.d("onCancel");
		show("取消分享");
		toActivity(MainActivity.class);
	}

	/**
	 * 分享成功
	 */
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
		LogUtils.d("onComplete");
		show("分享成功");
		toActivity(MainActivity.class);
	}

	/**
	 * 分享失败
	 */
	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		LogUtils.d("onError");
		
	}

}
