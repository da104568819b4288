/*
 * Shows a user's profile and lets the viewer act on it, by the uid passed in the "string" extra.
 * The layout is bound by annotation and views are set up first. Then two independent GET requests
 * fill the profile fields, the photo strip and the dish list. When the uid is the logged-in
 * user's, the photo strip also takes camera or gallery pictures: each picture is uploaded, and
 * then the whole image list is posted back. Otherwise the add-friend and chat buttons act on the
 * loaded user. The `user` field is null until the profile request succeeds, and taking photos and
 * clicking the buttons both wait for it.
 */
package com.weldato.shanshice.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.weldato.shanshice.R;
import com.weldato.shanshice.adapter.ArrangeMineAdapter;
import com.weldato.shanshice.adapter.PhotoAdapter;
import com.weldato.shanshice.base.BaseActivity;
import com.weldato.shanshice.entity.EntityFile;
import com.weldato.shanshice.entity.EntityHealth;
import com.weldato.shanshice.entity.EntityUserDetail;
import com.weldato.shanshice.entity.body.BodyFile;
import com.weldato.shanshice.entity.body.BodyFoods;
import com.weldato.shanshice.entity.body.BodyUserDetail;
import com.weldato.shanshice.utils.BambooCallBackAdapter;
import com.weldato.shanshice.utils.bzy.GsonQuick;
import com.weldato.shanshice.utils.bzy.HttpTools;
import com.weldato.shanshice.utils.bzy.LogUtils;
import com.weldato.shanshice.utils.camera.CameraFacade;
import com.weldato.shanshice.views.HorizontalListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PersonCenterActivity extends BaseActivity implements PhotoAdapter.OnTakePhotoListener,View.OnClickListener{
	@Override
	public int getLayoutId() {
		return R.layout.activity_person;
	}
	@ViewInject(R.id.hlv_dev)
	private HorizontalListView mHlvPhoto;
	@ViewInject(R.id.lv_person)
	private ListView mLvFood;
	@ViewInject(R.id.tv_center_name)
	private TextView mTvName;
	@ViewInject(R.id.tv_center_remark)
	private TextView mTvRemark;
	@ViewInject(R.id.tv_center_age)
	private TextView mTvAge;
	@ViewInject(R.id.tv_center_sex)
	private TextView mTvSex;
	@ViewInject(R.id.tv_center_height)
	private TextView mTvHeight;
	@ViewInject(R.id.tv_center_weight)
	private TextView mTvWeight;
	@ViewInject(R.id.tv_center_city)
	private TextView mTvCity;
	@ViewInject(R.id.tv_center_job)
	private TextView mTvJob;
	@ViewInject(R.id.tv_center_demand)
	private TextView mTvDemand;
	@ViewInject(R.id.scroll_person)
	private ScrollView mScrollViewPerson;
	private PhotoAdapter mAdapterPhoto;
	private CameraFacade mCameraFacade;
	private ImageView mIvCurrent;
	private ProgressDialog mDialog;
	private AppContext mAppContext;
	private String mStrUid;
	@ViewInject(R.id.linear_bottom)
	private LinearLayout mLlBottom;
	@ViewInject(R.id.linear_add)
	private LinearLayout mLlAdd;
	@ViewInject(R.id.linear_chat)
	private LinearLayout mLlChat;
	private ArrangeMineAdapter mAdapterMine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The profile uid comes from the "string" extra; the same key is used when launching the
		// photo browser.
		mStrUid = getIntent().getExtras().getString("string");
		mAppContext = AppContext.getInstance();
		ViewUtils.inject(this);
		// initViews must run before initDatas, because it creates mDialog, which getUserInfoByUID
		// shows immediately.
		initViews();
		initDatas();
	}
	@Override
	public void initDatas() {
		super.initDatas();
		getUserInfoByUID();
		getDish();
	}

	/**
	 * 初始化View
	 **/
	@Override
	public void initViews() {
		mScrollViewPerson.smoothScrollTo(0,0);
		// Viewing one's own profile hides the bottom add/chat bar and wires the camera. The
		// adapter starts with a single empty string, and clicks on empty entries are ignored
		// below, so that slot never opens the browser.
		if (mStrUid.equals(mAppContext.mStrUid)){
			mLlBottom.setVisibility(View.GONE);
			List<String> data = new ArrayList<>();
			data.add("");
			mAdapterPhoto = new PhotoAdapter(this,data,true);
			mAdapterPhoto.setOnTakePhotoListener(this);
			mCameraFacade = CameraFacade.getInstance();
			mCameraFacade.init(this);
			mCameraFacade.setIsOutput(true);
		}else {
			// For another user's profile no CameraFacade is created, so onActivityResult ignores
			// results there.
			mAdapterPhoto = new PhotoAdapter(this,null,false);
		}
		mHlvPhoto.setAdapter(mAdapterPhoto);
		mDialog = new ProgressDialog(this);
		mHlvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String url = mAdapterPhoto.getItem(position);
				// The serialized image list and the clicked position are passed on;
				// PhotoBrowseActivity reads them as "string" and "type" to pick its starting page.
				String json = GsonQuick.toJsonFromList(mAdapterPhoto.getImgLists("www"));
				if (!(url == null || "".equals(url))){
					Bundle bundle = new Bundle();
					bundle.putString("string",json);
					bundle.putInt("type",position);
					toActivity(PhotoBrowseActivity.class,bundle);
				}
			}
		});
		mLlAdd.setOnClickListener(this);
		mLlChat.setOnClickListener(this);
	}

	//相片选择及上传//
	@Override
	public void take(ImageView iv) {
		// Taking a photo is refused until the profile has loaded, since updateImgList needs
		// user.headImg.
		if (user == null)
			return;
		mIvCurrent = iv;
		mCameraFacade.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mCameraFacade != null){
			mCameraFacade.onActivityResult(requestCode, resultCode, data, mIvCurrent);
			// Every result is handed to the camera helper, but only REQUEST_PICTURE results start
			// an upload.
			if (requestCode == CameraFacade.REQUEST_PICTURE)
				upload();
		}
	}
	private void upload() {
		// An empty current picture path means no file was produced, so the message is shown and
		// nothing is sent.
		if (TextUtils.isEmpty(mCameraFacade.getCurrentPicture())){
			show("不存在sdcard");
		}else {
			mDialog.setMessage("正在上传...");
			mDialog.show();
			HttpTools http = HttpTools.getInstance();
			RequestParams params = new RequestParams();
			// The picture is sent as a multipart "file" body parameter.
			params.addBodyParameter("file",new File(mCameraFacade.getCurrentPicture()));
			http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/WebServer/webserverapi.ashx/UplodFile", params, new BambooCallBackAdapter(){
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
					if (!TextUtils.isEmpty(result)){
						BodyFile bodyFile = (BodyFile) GsonQuick.fromJsontoBean(result,BodyFile.class);
						// Only when errCode is "2002" and data is present is the first returned
						// file's URL added to the strip. The full list is then re-sent to the
						// server.
						if ("2002".equals(bodyFile.errCode)){
							if (bodyFile.data != null) {
								EntityFile entityFile = bodyFile.data.get(0);
								mAdapterPhoto.add(entityFile.fileUrl);
								updateImgList();
							}
						}
					}
				}
			});
		}
	}
	private void updateImgList() {
		// The list sent for the logged-in uid is built by the adapter from headImg. The callback
		// overrides nothing, so the response is not inspected.
		String imgs = GsonQuick.toJsonFromList(mAdapterPhoto.getImgLists(user.headImg));
		LogUtils.d("imgs:"+imgs);
		HttpTools http = HttpTools.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("UID",mAppContext.mStrUid);
		params.addBodyParameter("ImgList",imgs);
		http.send(HttpRequest.HttpMethod.POST,"http://203.0.113.10/WebServer/webserverapi.ashx/UpdateUserImgList",params,new BambooCallBackAdapter(){

		});
	}

	private void getUserInfoByUID() {
		mDialog.setMessage("正在获取用户信息...");
		mDialog.show();
		HttpTools http = HttpTools.getInstance();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("UID",mStrUid);
		http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/WebServer/webserverapi.ashx/GetUserInfoByUID", params, new BambooCallBackAdapter() {
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				mDialog.dismiss();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				// The dialog is dismissed only if still showing; the dish request never shows it.
				if (mDialog.isShowing())
					mDialog.dismiss();
				String result = responseInfo.result;
				LogUtils.d("userInfo:" + result);
				if (!TextUtils.isEmpty(result)) {
					BodyUserDetail bodyUserDetail = (BodyUserDetail) GsonQuick.fromJsontoBean(result, BodyUserDetail.class);
					if ("2002".equals(bodyUserDetail.errCode)) {
						// Storing user here is what enables take() and the add/chat clicks.
						user = bodyUserDetail.data;
						mTvName.setText(user.uNeName);
						if (!TextUtils.isEmpty(user.remark)){
							mTvRemark.setText(user.remark);
						}else {
							// An empty remark is displayed as "暂无".
							mTvRemark.setText("暂无");
						}
						mTvAge.setText(user.age+" 岁");
						mTvSex.setText(user.sex);
						mTvHeight.setText(user.high+" cm");
						mTvWeight.setText(user.weight+" kg");
						mTvCity.setText(user.city);
						mTvJob.setText(user.job);
						// Health names are joined with commas and the trailing comma is cut off.
						// For example, "A" and "B" give "A,B," and then "A,B". An empty or null
						// list leaves the demand text unchanged.
						StringBuilder sb = new StringBuilder();
						if (user.hNid != null){
							for (EntityHealth health : user.hNid){
								sb.append(health.name+",");
							}
							String txt = sb.toString();
							if (!TextUtils.isEmpty(txt)) {
								String h = txt.substring(0, txt.length() - 1);
								mTvDemand.setText(h);
							}
						}
						// The head image is always the first photo, followed by any extra images,
						// so position 0 in the browser is the avatar.
						List<String> lists = new ArrayList<>();
						lists.add(user.headImg);
						if (user.imgList != null && user.imgList.size() > 0){
							lists.addAll(user.imgList);
						}
						mAdapterPhoto.addAll(lists);
					} else {
						show(bodyUserDetail.errMsg);
					}
				}
			}
		});
	}
	/**
	 * Requests the first page of five dishes for this uid with DState "1" and an empty filter. It
	 * shows no dialog and has no failure handler.
	 */
	private void getDish() {
		HttpTools http = HttpTools.getInstance();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("UID",mStrUid);
		params.addQueryStringParameter("PageIndex","1");
		params.addQueryStringParameter("PageSize","5");
		params.addQueryStringParameter("WhereTxt","");
		params.addQueryStringParameter("DState","1");
		http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/WebServer/webserverapi.ashx/GetMyDishList", params, new BambooCallBackAdapter() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				String result = responseInfo.result;
				LogUtils.d("dish:"+result);
				if (!TextUtils.isEmpty(result)){
					BodyFoods bodyFoods = (BodyFoods) GsonQuick.fromJsontoBean(result, BodyFoods.class);
					if ("2002".equals(bodyFoods.errCode)){
						mAdapterMine = new ArrangeMineAdapter(PersonCenterActivity.this,bodyFoods.data);
						mLvFood.setAdapter(mAdapterMine);
						// The list gets its full content height, so every fetched row is visible
						// at once without scrolling inside the list.
						setListViewHeightBasedOnChildren(mLvFood);
					}else {
						show(bodyFoods.errMsg);
					}
				}
			}
		});
	}
	/**
	 * Measures every row with unconstrained specs and sets the list's height to their sum plus the
	 * dividers between rows. For example, three rows of 100 px with a 2 px divider give 300 + 2 ×
	 * 2 = 304 px. It returns without change when the list has no adapter.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter mAdapter = listView.getAdapter();
		if (mAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// A fresh view is inflated for each row (no convert view), so the measurement reflects
			// that row's own content.
			View mView = mAdapter.getView(i, null, listView);

			mView.measure(
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));

			totalHeight += mView.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (mAdapter.getCount() - 1));
		listView.setLayoutParams(params);

		// requestLayout makes the new height take effect on the next layout pass.
		listView.requestLayout();
	}

	/**
	 * The loaded profile, shared by the photo, upload and click paths; null until GetUserInfoByUID
	 * succeeds with errCode "2002".
	 */
	EntityUserDetail user;

	@Override
	public void onClick(View v) {
		// Clicks before the profile loads are ignored, because both actions need user.uLoginName.
		if (user == null)
			return;
		if (v.equals(mLlAdd)){
			LogUtils.d("loginName:"+user.uLoginName);
			mDialog.setMessage("正在发送请求...");
			mDialog.show();
			// The contact request runs on a background thread. Both outcomes return to the UI
			// thread to dismiss the dialog and toast; a failure toast adds the exception message.
			new Thread(new Runnable() {
				public void run() {
					try {
						String s = getResources().getString(R.string.Add_a_friend);
						EMContactManager.getInstance().addContact(user.uLoginName, s );
						runOnUiThread(new Runnable() {
							public void run() {
								mDialog.dismiss();
								String s1 = getResources().getString(R.string.send_successful);
								Toast.makeText(getApplicationContext(), s1, Toast.LENGTH_LONG).show();
							}
						});
					} catch (final Exception e) {
						runOnUiThread(new Runnable() {
							public void run() {
								mDialog.dismiss();
								String s2 = getResources().getString(R.string.Request_add_buddy_failure);
								Toast.makeText(getApplicationContext(), s2+e.getMessage(), Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}).start();
		}else if (v.equals(mLlChat)){
			// Chat is opened with the login name as the "userId" extra.
			startActivity(new Intent(this, ChatActivity.class).putExtra("userId", user.uLoginName));
		}
	}
}
