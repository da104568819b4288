/*
 * Fetches the taste list from the server and shows it in a ListView through FlavorAdapter. The
 * right-hand "确定" button gathers the checked entries and opens the next screen with them. The
 * "type" extra chooses that screen: 0 leads to RegisterCommitActivity and anything else to
 * DevAddActivity. Both receive the list under "result" with type 1.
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
import com.weldato.shanshice.adapter.FlavorAdapter;
import com.weldato.shanshice.base.BaseActivity;
import com.weldato.shanshice.entity.EntityFlavor;
import com.weldato.shanshice.entity.body.BodyFlavor;
import com.weldato.shanshice.utils.BambooCallBackAdapter;
import com.weldato.shanshice.utils.bzy.GsonQuick;
import com.weldato.shanshice.utils.bzy.HttpTools;
import com.weldato.shanshice.utils.bzy.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.List;

public class FlavorActivity extends BaseActivity{
    @ViewInject(R.id.common_tv_title)
    private TextView mTvTitle;
    @ViewInject(R.id.common_imgBtn_back)
    private ImageButton mImgBtnBack;
    @ViewInject(R.id.common_tv_right)
    private TextView mTvRight;
    @ViewInject(R.id.listview)
    private ListView mLvFlavor;
    /**
     * Caller mode taken from the "type" extra; 0 selects the registration path in the confirm
     * handler. It stays 0 when there are no extras, and Bundle.getInt also returns 0 for a missing
     * key.
     */
    private int miType;   //0注册
    /**
     * Created only when the taste request returns errCode "2002", so it is null until then.
     */
    private FlavorAdapter mAdapterFlavor;
    @Override
    public int getLayoutId(){
        return R.layout.activity_health;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            miType = bundle.getInt("type");
        }
        // Injection must run before initViews, which dereferences every @ViewInject field.
        ViewUtils.inject(this);
        initViews();
        initDatas();
    }

    @Override
    public void initDatas(){
        super.initDatas();
        getTaste();
    }

    @Override
    public void initViews(){
        mTvTitle.setText(R.string.title_flavor);
        mImgBtnBack.setVisibility(View.VISIBLE);
        mTvRight.setText("确定");
        mTvRight.setVisibility(View.VISIBLE);
        mImgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLvFlavor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        mTvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to confirm until the list has arrived.
                if(mAdapterFlavor == null){
                    return;
                }
                List<EntityFlavor> lists = mAdapterFlavor.getCheckedData();
                Bundle bundle = new Bundle();
                // The checked list is cast to Serializable so it can be put into the bundle under
                // "result". Type 1 is always sent onward, whatever miType was.
                bundle.putSerializable("result",(Serializable)lists);
                bundle.putInt("type",1);
                if(miType == 0){    //注册
                    toActivity(RegisterCommitActivity.class,bundle);
                }else{
                    toActivity(DevAddActivity.class, bundle);
                }
            }
        });
    }

    /**
     * 获取口味
     */
    private void getTaste(){
        HttpTools http = HttpTools.getInstance();
        // A GET with no parameters. Only onSuccess is overridden here, so a failed request leaves
        // mAdapterFlavor null and the confirm button doing nothing.
        http.send(HttpRequest.HttpMethod.GET,"http://203.0.113.10/WebServer/webserverapi.ashx/GetTaste" ,new BambooCallBackAdapter(){
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo){
                super.onSuccess(responseInfo);
                String result = responseInfo.result;
                LogUtils.d("flavor:" + result);
                // An empty reply body changes nothing.
                if(!TextUtils.isEmpty(result)){
                    BodyFlavor body = (BodyFlavor) GsonQuick.fromJsontoBean(result,BodyFlavor.class);
                    if("2002".equals(body.errCode)){
                        // On errCode "2002" a new adapter is built from body.data and attached.
                        // Other codes show errMsg in a short toast.
                        mAdapterFlavor = new FlavorAdapter(FlavorActivity.this,body.data);
                        mLvFlavor.setAdapter(mAdapterFlavor);
                    }else{
                        Toast.makeText(FlavorActivity.this,body.errMsg,Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
