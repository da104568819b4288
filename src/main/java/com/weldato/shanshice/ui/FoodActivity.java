/*
 * Lists food materials page by page in an XListView, filtered by a category id and the search box
 * text. If the intent passes a category id under "string", the category bar is hidden and only
 * that category is loaded. Otherwise the category list is fetched once and split into top-level
 * entries and child lists keyed by parent id, which feed two dropdown popups. Choosing a child
 * category or the "全部" entry, pressing search, or pulling to refresh resets the page counter to 1
 * and calls getFoodList. Its reply replaces the list on page 1 and appends on later pages, while
 * load-more requests the next page.
 */
package com.weldato.shanshice.ui;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weldato.shanshice.R;
import com.weldato.shanshice.adapter.FoodMetarialAdapter;
import com.weldato.shanshice.adapter.FoodTypeAdapter;
import com.weldato.shanshice.base.BaseActivity;
import com.weldato.shanshice.entity.EntityFoodMetarial;
import com.weldato.shanshice.entity.EntityFoodType;
import com.weldato.shanshice.entity.body.BodyFoodType;
import com.weldato.shanshice.entity.body.BodyMetarial;
import com.weldato.shanshice.utils.BambooCallBackAdapter;
import com.weldato.shanshice.utils.NetworkUtils;
import com.weldato.shanshice.utils.bzy.GsonQuick;
import com.weldato.shanshice.utils.bzy.HttpTools;
import com.weldato.shanshice.utils.bzy.LogUtils;
import com.weldato.shanshice.views.listview.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoodActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
    @ViewInject(R.id.lv_food)
    private XListView mLvFood;
    @ViewInject(R.id.linear_types)
    private LinearLayout mLlTypes;
    @ViewInject(R.id.common_tv_title)
    private TextView mTvTitle;
    @ViewInject(R.id.common_imgBtn_back)
    private ImageButton mImgBtnBack;
    @ViewInject(R.id.layout_child)
    private LinearLayout mLlChild;
    @ViewInject(R.id.layout_parent)
    private LinearLayout mLlParent;
    @ViewInject(R.id.btn_search)
    private Button mBtnSearch;
    @ViewInject(R.id.et_search)
    private EditText mEtSearch;
    @ViewInject(R.id.imgBtn_delete)
    private ImageButton mImgBtnDelete;
    private PopupWindow mPopWin;
    /**
     * Category id sent as FTID. It comes from the intent and is then set by category picks;
     * getFoodList turns an empty or null value into "0".
     */
    private String mStrFtid;    //查询用的食材分类id
    /**
     * Top-level id chosen in the first popup; the second popup shows mMapChild's list for this id.
     */
    private int miPid;         //选中的一级分类id


    /**
     * Top-level categories for the first popup. initDatas puts the "全部" entry with fTid 0 at index
     * 0 before any fetched entries are added.
     */
    private List<EntityFoodType> mListParent = new ArrayList<>();
    /**
     * Child categories grouped by their pid, filled by getFoodTypeList.
     */
    private Map<Integer,List<EntityFoodType>> mMapChild = new HashMap<Integer, List<EntityFoodType>>();

    private FoodMetarialAdapter mAdapterFood;
    /**
     * Next PageIndex to request; it advances only after a reply that carried at least one item.
     */
    private int miIndex = 1;
    private int miPageSize = 10;

    @Override
    public int getLayoutId(){
        return R.layout.activity_food;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            mStrFtid = bundle.getString("string");
        }
        ViewUtils.inject(this);
        initViews();
        initDatas();
    }

    @Override
    public void initDatas(){
        super.initDatas();
        EntityFoodType food = new EntityFoodType();
        food.fTid = 0;
        food.fTname = "全部";
        mListParent.add(food);
        // Categories are fetched only when no category id was passed in; the food list is
        // requested either way.
        if(TextUtils.isEmpty(mStrFtid)){   //如果为空
            getFoodTypeList();
        }
        getFoodList();
    }

    @Override
    public void initViews(){
        mTvTitle.setText(R.string.set_food);
        mImgBtnBack.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(mStrFtid)){   //已指定分类时,隐藏分类栏
            mLlTypes.setVisibility(View.GONE);
        }
        // The adapter starts with a null list and is filled later through addAll. Load-more stays
        // off until a full page arrives, while pull-to-refresh is on from the start.
        mAdapterFood = new FoodMetarialAdapter(this,null);
        mLvFood.setAdapter(mAdapterFood);
        mLvFood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position-1 skips the XListView header row. The chosen material's fid goes to
                // FoodDetailActivity as a string under "string".
                EntityFoodMetarial metarial = mAdapterFood.getItem(position-1);
                Bundle bundle = new Bundle();
                bundle.putString("string",metarial.fid+"");
                toActivity(FoodDetailActivity.class,bundle);
            }
        });
        mImgBtnBack.setOnClickListener(this);
        mLlParent.setOnClickListener(this);
        mLlChild.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        mLvFood.setPullLoadEnable(false);
        mLvFood.setPullRefreshEnable(true );
        mLvFood.setXListViewListener(this);
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The delete button shows only while the search box holds text. Clearing the box,
                // including the setText("") calls elsewhere, hides it again.
                if(s.length() == 0){
                    mImgBtnDelete.setVisibility(View.GONE);
                }else{
                    mImgBtnDelete.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mImgBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtSearch.setText("");
            }
        });
    }

    /**
     *
     * @param v  点击的布局
     * @param type   1:一级菜单  2:二级菜单
     * @param data   数据
     */
    private void showPopupWindow(final View v, final int type, final List<EntityFoodType> data){
        ListView lv = (ListView) LayoutInflater.from(this).inflate(R.layout.layout_popup,null);
        lv.setAdapter(new FoodTypeAdapter(this,data));
        // Each call builds a new PopupWindow as wide as the clicked bar and shows it just below
        // that bar.
        mPopWin = new PopupWindow(lv,v.getWidth(),ViewGroup.LayoutParams.WRAP_CONTENT,true);
        // The background lets the focusable popup close when the user touches outside it.
        mPopWin.setBackgroundDrawable(new BitmapDrawable());
        mPopWin.showAsDropDown(v);
        mPopWin.update();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EntityFoodType ftype = data.get(position);
                // The casts need the clicked bar to be a LinearLayout whose first child is a
                // TextView; that label then shows the chosen name.
                LinearLayout layout = (LinearLayout) v;
                TextView tv = (TextView) layout.getChildAt(0);
                tv.setText(ftype.fTname);
                mPopWin.dismiss();
                // Any pick clears the search box, so the next request sends an empty SearchTxt.
                mEtSearch.setText("");
                if(type == 1){  //父级别
                    // A top-level pick other than "全部" only records miPid and sends no request;
                    // the list changes once a child is chosen. Picking "全部" resets the child
                    // label, sets FTID "0" and reloads page 1.
                    miPid = ftype.fTid;
                    if(ftype.fTid == 0){  //如果点击的是全部
                        ((TextView)(mLlChild.getChildAt(0))).setText("小分类");
                        miIndex = 1;
                        mStrFtid = "0" ;
                        getFoodList();
                    }
                }else if(type == 2){     //二级菜单
                    // A child pick makes its fTid the filter and reloads from page 1.
                    mStrFtid = ftype.fTid + "";
                    miIndex = 1;
                    getFoodList();
                }
            }
        });
    }

    /**
     * 获取食材分类
     */
    private void getFoodTypeList(){
        // Nothing is requested when isNetWork() returns false.
        if(isNetWork()){
            HttpTools http = HttpTools.getInstance();
            http.send(HttpRequest.HttpMethod.GET,"http://203.0.113.10/WebServer/webserverapi.ashx/GetFoodTypeList" ,new BambooCallBackAdapter(){
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo){
                    super.onSuccess(responseInfo);
                    String result = responseInfo.result;
                    LogUtils.d("typelist:"+result);
                    if(!TextUtils.isEmpty(result)){
                        BodyFoodType body = (BodyFoodType) GsonQuick.fromJsontoBean(result,BodyFoodType.class);
                        if("2002".equals(body.errCode)){
                            List<EntityFoodType> types = body.data;
                            for (EntityFoodType type : types) {
                                // pid 0 marks a top-level entry, which is appended after "全部".
                                // Every other entry joins the list for its pid; for example,
                                // entries with pid 4 end up in mMapChild.get(4) in reply order.
                                if(type.pid == 0){     //一级目录
                                    mListParent.add(type);
                                }else{
                                    List<EntityFoodType> childList = mMapChild.get(type.pid);
                                    if(childList == null){
                                        childList = new ArrayList<EntityFoodType>();
                                    }
                                    childList.add(type);
                                    mMapChild.put(type.pid,childList);
                                }
                            }
                        }else{
                            show(body.errMsg);
                        }
                    }
                }
            });
        }
    }

    /**
     * 获取食材
     */
    private void getFoodList(){
        // With no network, no request is sent and the list indicators are stopped.
        if(NetworkUtils.checkNetState(this)){
            // An empty filter is sent as "0", the same id the "全部" entry carries.
            if(TextUtils.isEmpty(mStrFtid)){
                mStrFtid = "0";
            }
            HttpTools http = HttpTools.getInstance();
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("FTID", mStrFtid);
            params.addQueryStringParameter("PageIndex", "" + miIndex);
            params.addQueryStringParameter("PageSize", "" + miPageSize);
            // The current search text goes with every page, so paging continues the same search.
            params.addQueryStringParameter("SearchTxt", "" + mEtSearch.getText().toString());
            http.send(HttpRequest.HttpMethod.GET,"http://203.0.113.10/WebServer/webserverapi.ashx/GetFoodList",params,new BambooCallBackAdapter(){
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo){
                    super.onSuccess(responseInfo);
                    String result = responseInfo.result;
                    LogUtils.d("foodlist:" + result);
                    if(!TextUtils.isEmpty(result)){
                        BodyMetarial body = (BodyMetarial) GsonQuick.fromJsontoBean(result, BodyMetarial.class);
                        if("2002".equals(body.errCode)){
                            LogUtils.d("data-size:" + (body.data == null ? 0 : body.data.size()));
                            // Page 1 clears the adapter before adding, so a refresh, a new filter
                            // or a new search replaces the list.
                            if(miIndex <= 1){
                                mAdapterFood.clearAll();
                            }
                            if(body.data != null && body.data.size() > 0){
                                mAdapterFood.addAll(body.data);
                                // Example: page 1 returns 10 items, giving miIndex 2 with
                                // load-more on; page 2 returns 4, giving miIndex 3 with load-more
                                // off. An empty page leaves miIndex as it is and turns load-more
                                // off.
                                miIndex++;
                                if(body.data.size() < miPageSize){
                                    mLvFood.setPullLoadEnable(false);
                                }else{
                                    mLvFood.setPullLoadEnable(true);
                                }
                            }else{
                                mLvFood.setPullLoadEnable(false);
                            }
                        }else{
                            show(body.errMsg);
                        }
                    }
                    // stopLoad also runs for empty and error replies, in onFailure and on the
                    // no-network path, so the refresh and load-more indicators end on each of
                    // these paths.
                    stopLoad();
                }
                @Override
                public void onFailure(HttpException error, String msg){
                    super.onFailure(error, msg);
                    stopLoad();
                }
            });
        }else{
            stopLoad();
        }
    }

    @Override
    public void onClick(View v){
        if(v.equals(mImgBtnBack)){
            finish();
        }else if(v.equals(mLlParent)){
            showPopupWindow(v,1,mListParent);
        }else if(v.equals(mLlChild)){
            // The child popup lists the children of the last chosen top-level id.
            showPopupWindow(v,2,mMapChild.get(miPid));
        }else if(v.equals(mBtnSearch)){
            // Search restarts at page 1 and empties the list at once, before any reply arrives.
            miIndex = 1;
            mAdapterFood.clearAll();
            getFoodList();
        }
    }

    @Override
    public void onRefresh(){

        // Refresh keeps the current filter and search text and reloads page 1.
        miIndex = 1;
        getFoodList();
    }

    @Override
    public void onLoadMore(){
        // Load-more asks for page miIndex with the same filter and search text.
        getFoodList();
    }

    private void stopLoad(){
        // Both indicators are stopped, whichever one started the request.
        mLvFood.stopLoadMore();
        mLvFood.stopRefresh();
    }
}
