/*
 * City picker. On create, when online, it fetches the city list once and shows it only when the
 * reply's errCode is "2002"; otherwise it shows errMsg as a toast. Picking a row packs the city
 * under "result" together with type 3, then jumps to the registration screen or the settings
 * screen depending on the type it was started with. It then finishes itself.
 */
package com.weldato.shanshice.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldato.shanshice.R;
import com.weldato.shanshice.adapter.CityAdapter;
import com.weldato.shanshice.base.BaseActivity;
import com.weldato.shanshice.entity.EntityCity;
import com.weldato.shanshice.entity.body.BodyCity;
import com.weldato.shanshice.utils.BambooCallBackAdapter;
import com.weldato.shanshice.utils.bzy.GsonQuick;
import com.weldato.shanshice.utils.bzy.HttpTools;
import com.weldato.shanshice.utils.bzy.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 功能：选择城市，选中的城市(type 3)交回调用的界面
 */
public class CityActivity extends BaseActivity {
	@ViewInject(R.id.common_imgBtn_back)
	private ImageButton mImgBtnBack;
	@ViewInject(R.id.common_tv_title)
	private TextView mTvTitle;
	@ViewInject(R.id.listview)
	private ListView mLvCity;
	private CityAdapter mAdapterCity;
	/**0 注册/完善信息, 1 设置*/
	private int miType;

	@Override
	public int getLayoutId() {
		return R.layout.activity_health;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without extras, miType stays 0, so the pick goes to the registration screen.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			miType = bundle.getInt("type");
		}
		ViewUtils.inject(this);
		initViews();
		initDatas();
	}

	@Override
	public void initDatas() {
		super.initDatas();
		getCity();
	}

	@Override
	public void initViews() {
		mTvTitle.setText("选择城市");
		mImgBtnBack.setVisibility(View.VISIBLE);
		mImgBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mLvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// mAdapterCity is set only after a successful reply. Before that the list has no
				// adapter, and so no rows to click.
				EntityCity city = mAdapterCity.getItem(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("result", city);
				bundle.putInt("type", 3);
				if (miType == 0) {
					toActivity(RegisterCommitActivity.class, bundle);
				} else {
					toActivity(SettingsActivity.class, bundle);
				}
				// Finishing removes the picker, so pressing back on the target screen does not
				// return here.
				finish();
			}
		});
	}

	/**获取城市列表*/
	private void getCity() {
		if (!isNetWork()) {
			return;
		}
		HttpTools http = HttpTools.getInstance();
		http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/WebServer/webserverapi.ashx/GetCityList", new BambooCallBackAdapter() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				String result = responseInfo.result;
				LogUtils.d("city:" + result);
				if (!TextUtils.isEmpty(result)) {
					BodyCity body = (BodyCity) GsonQuick.fromJsontoBean(result, BodyCity.class);
					if ("2002".equals(body.errCode)) {
						// Each successful reply builds a new adapter, which replaces any earlier
						// one.
						mAdapterCity = new CityAdapter(CityActivity.this, body.data);
						mLvCity.setAdapter(mAdapterCity);
					} else {
						Toast.makeText(CityActivity.this, body.errMsg, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
}
