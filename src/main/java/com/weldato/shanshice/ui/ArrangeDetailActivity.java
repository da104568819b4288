/*
 * Shows one item's detail page in a WebView and lets the user comment on it, collect it, or open
 * an editor when the item is their own. onCreate reads the page URL, title, item ID, type,
 * ownership flag and item entity from the extras, then injects the views and registers for
 * location updates before setting up the views. The page calls back through a JavaScript object
 * named Share to open an image browser or to delete a comment. Each server call is a GET request
 * sent through HttpTools; on errCode "2002", every call except collectDish makes the page reload
 * its comments by running its lodPL() function.
 */
package com.weldato.shanshice.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.weldato.shanshice.R;
import com.weldato.shanshice.base.BaseActivity;
import com.weldato.shanshice.entity.EntityBase;
import com.weldato.shanshice.entity.EntityFood;
import com.weldato.shanshice.utils.BambooCallBackAdapter;
import com.weldato.shanshice.utils.bzy.GsonQuick;
import com.weldato.shanshice.utils.bzy.HttpTools;
import com.weldato.shanshice.utils.bzy.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ArrangeDetailActivity extends BaseActivity implements View.OnClickListener, Observer {


	@ViewInject(R.id.webview)
	private WebView mWebView;

	@ViewInject(R.id.common_tv_title)
	private TextView mTvTitle;

	@ViewInject(R.id.common_imgBtn_back)
	private ImageButton mImgBtnBack;

	@ViewInject(R.id.btn_send)
	private Button mBtnSend;

	@ViewInject(R.id.et_content)
	private EditText mEtContent;

	@ViewInject(R.id.imgBtn_star)
	private ImageButton mImgBtnStar;

	@ViewInject(R.id.linear_bottom)
	private LinearLayout mLlBottom;

	@ViewInject(R.id.tv_right)
	private TextView mTvRight;

	private AppContext mAppContext;

	private BDLocation mBDLocation;

	/**
	 * Entity received under "result"; it is forwarded to DevActivity when the owner taps the edit
	 * text.
	 */
	private EntityFood mEntityFoodCurrent;

	private String mPageUrl = "";
	/**
	 * Item ID from the "ID" extra, sent with the comment, collect-count and collect requests.
	 */
	private String mStrDid = "";
	/**
	 * Type from the "type" extra; "2" hides the comment bar on other users' items, and the value
	 * is also sent as DState.
	 */
	private String mStrType="";

	private String name = "";

	/**
	 * True when the item belongs to the current user; it switches the bottom area to edit mode.
	 */
	private boolean mbIsSelf;

	@Override
	public int getLayoutId() {
		return R.layout.activity_arrange_detail;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		mPageUrl = bundle.getString("string");
		name = bundle.getString("name");
		mStrDid = bundle.getString("ID");
		mStrType=bundle.getString("type");
		mbIsSelf = bundle.getBoolean("self");

		mEntityFoodCurrent = (EntityFood) bundle.getSerializable("result");

		mAppContext = AppContext.getInstance();
		// Injection fills the @ViewInject fields, so it must run before initViews touches them.
		ViewUtils.inject(this);

		// Registered here and removed in onDestroy; update ignores notifications, and collectDish
		// reads the latest location from AppContext itself.
		mAppContext.addLocationObserver(this);
		initViews();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initViews() {
		mTvTitle.setText(name);
		mImgBtnBack.setVisibility(View.VISIBLE);
		mImgBtnBack.setOnClickListener(this);
		mBtnSend.setOnClickListener(this);
		mImgBtnStar.setOnClickListener(this);
		mTvRight.setOnClickListener(this);

		mWebView.getSettings().setJavaScriptEnabled(true);
		// Page script reaches these methods under the name Share; on newer Android versions, only
		// methods marked @JavascriptInterface can be called.
		mWebView.addJavascriptInterface(new Share(this), "Share");
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(mPageUrl);

		// Owners get the edit text instead of the comment bar and star; for other users, type "2"
		// hides only the comment bar.
		if (mbIsSelf) {
			mLlBottom.setVisibility(View.GONE);
			mImgBtnStar.setVisibility(View.GONE);
			mTvRight.setVisibility(View.VISIBLE);
			mTvRight.setText("修改");
		} else {
			if ("2".equals(mStrType)) {
				mLlBottom.setVisibility(View.GONE);
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity; the edit text opens DevActivity with the current entity.
		if (v.equals(mImgBtnBack)) {
			this.finish();
		} else if (v.equals(mBtnSend)) {
			String strTxt = mEtContent.getText().toString();
			// Empty input only shows a prompt, and no request is sent.
			if (TextUtils.isEmpty(strTxt)) {
				show("请输入内容");
			} else {
				addComment(strTxt);
			}
		} else if (v.equals(mImgBtnStar)) {
			collectDish();
		} else if (v.equals(mTvRight)) {
			Bundle oBundle = new Bundle();
			oBundle.putSerializable("result", mEntityFoodCurrent);
			toActivity(DevActivity.class, oBundle);
		}

	}

	@Override
	public void update(Observable arg0, Object arg1) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAppContext.deleteLocationObserver(this);
	}

	private class Share {
		private Context mContext;

		private Share(Context context) {
			mContext = context;
		}

		@JavascriptInterface
		public void ShowImages(String selectedImage, String jsonImage) {
			LogUtils.d(selectedImage + "," + jsonImage);
			List<String> lists = GsonQuick.toList(jsonImage, String.class);

			int index = 0;
			for (int i = 0; i < lists.size(); i++) {
				if (selectedImage.equals(lists.get(i))) {
					index = i;
					break;
				}
			}

			Bundle bundle = new Bundle();
			bundle.putString("string", jsonImage);
			bundle.putInt("type", index);
			toActivity(PhotoBrowseActivity.class, bundle);
		}

		/**
		 * Asks for confirmation before deleting comment id; cancelling just closes the dialog and
		 * sends no request.
		 */
		@JavascriptInterface
		public void DeleteComment(final int id) {
			LogUtils.d(id + "");
			// 由页面脚本在 WebView 的桥接线程调用，对话框须在主线程创建
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The dialog is built on the activity instance that was handed to Share.
					AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
					dialog.setMessage("是否确定删除?");
					dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteComment(id);
							dialog.dismiss();
						}
					}).setNegativeButton("取消", null);
					dialog.show();
				}
			});
		}
	}

	/**
	 * Deletes comment nCID on the server. On errCode "2002" it reloads the page's comment list and
	 * shows a message; otherwise it shows the server's errMsg. An empty reply is ignored.
	 */
	private void deleteComment(final int nCID) {
		HttpTools oHttpTools = HttpTools.getInstance();
		RequestParams oParams = new RequestParams();
		oParams.addQueryStringParameter("CID", nCID + "");
		oHttpTools.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/WebServer/webserverapi.ashx/DeleteComment", oParams,
				new BambooCallBackAdapter() {
					@Override
					public void onSuccess(ResponseInfo<String> oResponseInfo) {
						super.onSuccess(oResponseInfo);
						String strResult = oResponseInfo.result;
						LogUtils.d(strResult);
						if (!TextUtils.isEmpty(strResult)) {
							EntityBase oEntityBase = (EntityBase) GsonQuick.fromJsontoBean(strResult, EntityBase.class);
							if ("2002".equals(oEntityBase.errCode)) {
								mWebView.loadUrl("javascript:lodPL()");
								show("删除功能");
							} else {
								show(oEntityBase.errMsg);
							}
						}
					}
				});
	}

	/**
	 * Posts Content for this item as the current user. Only errCode "2002" has a visible effect:
	 * comments reload, the keyboard hides and the input is cleared. Any other code shows nothing.
	 */
	private void addComment(final String Content) {
		HttpTools oHttpTools = HttpTools.getInstance();
		RequestParams oParams = new RequestParams();
		oParams.addQueryStringParameter("DID", mStrDid + "");
		oParams.addQueryStringParameter("UID", mAppContext.mStrUid + "");
		oParams.addQueryStringParameter("Content", Content);
		oHttpTools.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/WebServer/webserverapi.ashx/AddComment", oParams,
				new BambooCallBackAdapter() {
					@Override
					public void onSuccess(ResponseInfo<String> oResponseInfo) {
						super.onSuccess(oResponseInfo);
						String strResult = oResponseInfo.result;
						LogUtils.d(strResult);
						if (!TextUtils.isEmpty(strResult)) {
							EntityBase oEntityBase = (EntityBase) GsonQuick.fromJsontoBean(strResult, EntityBase.class);
							if ("2002".equals(oEntityBase.errCode)) {
								mWebView.loadUrl("javascript:lodPL()");
								hideKeyboard();
								mEtContent.setText("");
								show("评论成功");
							}
						}
					}
				});
	}

	/**
	 * Sends the item ID and type to raise its collect count; on errCode "2002" the page reloads
	 * its comments.
	 */
	private void addCollectCount() {
		HttpTools oHttpTools = HttpTools.getInstance();
		RequestParams oParams = new RequestParams();
		oParams.addQueryStringParameter("DID", mStrDid + "");
		oParams.addQueryStringParameter("DState", mStrType);
		oHttpTools.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/WebServer/webserverapi.ashx/AddCollectCount", oParams,
				new BambooCallBackAdapter() {
					@Override
					public void onSuccess(ResponseInfo<String> oResponseInfo) {
						super.onSuccess(oResponseInfo);
						String strResult = oResponseInfo.result;
						LogUtils.d(strResult);
						if (!TextUtils.isEmpty(strResult)) {
							EntityBase oEntityBase = (EntityBase) GsonQuick.fromJsontoBean(strResult, EntityBase.class);
							if ("2002".equals(oEntityBase.errCode)) {
								mWebView.loadUrl("javascript:lodPL()");
							}
						}
					}
				});
	}

	/**
	 * Collecting needs a known location: if AppContext has none cached, this shows a failure
	 * message and sends nothing.
	 */
	private void collectDish() {
		mBDLocation = mAppContext.mLocation;
		if (mBDLocation == null) {
			show("添加失败");
		} else {

			HttpTools oHttpTools = HttpTools.getInstance();
			RequestParams oParams = new RequestParams();
			oParams.addQueryStringParameter("GeographyName", mBDLocation.getAddrStr() + "");
			// Longitude is sent as GeographyX and latitude as GeographyY.
			oParams.addQueryStringParameter("GeographyX", mBDLocation.getLongitude() + "");
			oParams.addQueryStringParameter("GeographyY", mBDLocation.getLatitude() + "");
			oParams.addQueryStringParameter("ODID", mStrDid + "");
			oParams.addQueryStringParameter("UID", mAppContext.mStrUid + "");

			oHttpTools.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/WebServer/webserverapi.ashx/CollectDish", oParams,
					new BambooCallBackAdapter() {
						@Override
						public void onSuccess(ResponseInfo<String> oResponseInfo) {
							super.onSuccess(oResponseInfo);
							String strResult = oResponseInfo.result;
							LogUtils.d(strResult);
							if (!TextUtils.isEmpty(strResult)) {
								EntityBase oEntityBase = (EntityBase) GsonQuick.fromJsontoBean(strResult, EntityBase.class);
								// The server's errMsg is shown whatever the errCode, so it serves
								// as both the success and the failure message.
								show(oEntityBase.errMsg);
							}
						}
					});
		}
	}
}
