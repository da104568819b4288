/*
 * Shows search results built from the EntityShake passed in the launching intent, with top-list
 * friends first and nearby friends after them, all in one XListView backed by FindResultAdapter.
 * initDatas tags each row with a type and records how many top-list rows lead the list. The
 * refresh button opens a popup whose two options set a sex filter and reload the nearby part from
 * page 1 through shake(). Pulling to load more calls shake() for the next page. shake() shares
 * miIndex, mStrSex and miEating with these handlers, so the page counter decides whether a reply
 * replaces the nearby rows or extends the list.
 */
package com.weldato.shanshice.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weldato.shanshice.R;
import com.weldato.shanshice.adapter.FindResultAdapter;
import com.weldato.shanshice.base.BaseActivity;
import com.weldato.shanshice.entity.EntityFriend;
import com.weldato.shanshice.entity.EntityShake;
import com.weldato.shanshice.entity.body.BodyFriend;
import com.weldato.shanshice.utils.BambooCallBackAdapter;
import com.weldato.shanshice.utils.DateUtil;
import com.weldato.shanshice.utils.bzy.GsonQuick;
import com.weldato.shanshice.utils.bzy.HttpTools;
import com.weldato.shanshice.utils.bzy.LogUtils;
import com.weldato.shanshice.views.listview.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FindResultActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
    @ViewInject(R.id.lv_result_find)
    private XListView mLvFindResult;
    @ViewInject(R.id.common_tv_title)
    private TextView mTvTitle;
    @ViewInject(R.id.common_imgBtn_back)
    private ImageButton mImgBtnBack;
    @ViewInject(R.id.common_imgBtn_right)
    private ImageButton mImgBtnRight;
    private PopupWindow mPopupWindow;

    private EntityShake mEntityShake;
    private FindResultAdapter mAdapterFind;
    private AppContext mAppContext;
    private String mStrWhere;    //搜索词
    /**
     * Next PageIndex to request. It starts at 2, so the first load-more follows the nearby rows
     * that came in the intent. Picking a sex resets it to 1, and each reply with errCode "2002"
     * adds one.
     */
    private int miIndex = 2;
    private int miPageSize = 10;
    /**
     * Sex filter sent with every shake() request; it stays empty until a popup option sets it.
     */
    private String mStrSex = "";
    private List<EntityFriend> mListFriend = new ArrayList<>();

    /**
     * Count of top-list rows at the head of mListFriend. A reloaded first nearby page is inserted
     * at this offset so those rows stay first; later pages are appended.
     */
    private int miEating = 0;    //吃货数量

    @Override
    public int getLayoutId(){
        return R.layout.activity_find;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mAppContext = AppContext.getInstance();
        ViewUtils.inject(this);

        // Extras must hold "result" (an EntityShake) and "string" (the search word). Neither is
        // checked for null here.
        Bundle bundle = getIntent().getExtras();
        mEntityShake = (EntityShake) bundle.getSerializable("result");
        mStrWhere = bundle.getString("string");
        initViews();
        initDatas();
    }

    @Override
    public void initDatas(){
        super.initDatas();
        // Top-list rows go first: the first gets type 1 and the rest type 2. Their count becomes
        // miEating and is passed to the adapter through setEatPerson.
        if(mEntityShake.top5List != null){
            for (int i=0;i<mEntityShake.top5List.size();i++) {
                EntityFriend friend = mEntityShake.top5List.get(i);
                if(i==0){
                    friend.type = 1;
                }else{
                    friend.type = 2;
                }
                mListFriend.add(friend);
            }
            miEating = mEntityShake.top5List.size();
        }
        // Nearby rows follow: the first gets type 3 and the rest type 2. Example: 5 top rows and
        // 10 nearby rows give types 1,2,2,2,2,3,2,...,2, with miEating 5.
        if(mEntityShake.nearbyList != null){
            for (int i=0;i<mEntityShake.nearbyList.size();i++) {
                EntityFriend friend = mEntityShake.nearbyList.get(i);
                if(i==0){
                    friend.type = 3;
                }else{
                    friend.type = 2;
                }
                mListFriend.add(friend);
            }
        }
        mAdapterFind = new FindResultAdapter(this,mListFriend);
        mAdapterFind.setEatPerson(miEating);
        mLvFindResult.setAdapter(mAdapterFind);
        // Load-more is offered only when the first nearby page holds exactly miPageSize (10)
        // entries. A missing or shorter list means no further page is requested.
        if(mEntityShake.nearbyList == null || mEntityShake.nearbyList.size() != miPageSize){
            mLvFindResult.setPullLoadEnable(false);
        }else{
            mLvFindResult.setPullLoadEnable(true);
        }
    }

    @Override
    public void initViews(){
        initPopup();
        // Only loading more is used here; onRefresh is empty, so pull-to-refresh stays off.
        mLvFindResult.setPullRefreshEnable(false);
        mLvFindResult.setXListViewListener(this);
        mImgBtnRight.setOnClickListener(this);
        mTvTitle.setText(R.string.bottom_find);
        mImgBtnBack.setVisibility(View.VISIBLE);
        mImgBtnBack.setOnClickListener(this);
        mImgBtnRight.setVisibility(View.VISIBLE);
        mImgBtnRight.setBackgroundResource(R.drawable.icon_refresh);
        mLvFindResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EntityFriend friend = mAdapterFind.getItem(position-1);//去掉前面的头部view
                Bundle bundle = new Bundle();
                // The chosen friend's uid is handed to PersonCenterActivity under the "string"
                // key.
                bundle.putString("string",friend.uid);
                toActivity(PersonCenterActivity.class,bundle);
            }
        });
    }

    @Override
    public void onClick(View v){
        if(v.equals(mImgBtnBack)){
            finish();
        }else if(v.equals(mImgBtnRight)){
            mPopupWindow.showAsDropDown(mImgBtnRight);
        }
    }

    private void initPopup(){
        View popupView = getLayoutInflater().inflate(R.layout.layout_popup_refresh,null);
        // Focusable popup spanning the full width. With the empty BitmapDrawable background set
        // below and outside touches enabled, a touch outside it dismisses it.
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap) null));
        LinearLayout manLayout = (LinearLayout) popupView.findViewById(R.id.linear_man);
        LinearLayout womenLayout = (LinearLayout) popupView.findViewById(R.id.linear_women);
        manLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking an option stores the filter and restarts at page 1 before calling
                // shake(), so the reply replaces the nearby rows instead of appending to them.
                mStrSex = "男";
                miIndex = 1;
                shake();
                mPopupWindow.dismiss();
            }
        });
        womenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStrSex = "女";
                miIndex = 1;
                shake();
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Posts a page request for nearby results carrying the search word, current location, current
     * time, user id and sex filter. The callback reads miIndex when the reply arrives, not when
     * the request is sent.
     */
    private void shake(){
        HttpTools http = HttpTools.getInstance();
        RequestParams params = new RequestParams();
        params.addBodyParameter("PageIndex", "" + miIndex);
        params.addBodyParameter("PageSize",""+miPageSize);
        params.addBodyParameter("SearchTxt","" + mStrWhere);
        // GeographyX carries the longitude and GeographyY the latitude, both read from the shared
        // AppContext location.
        params.addBodyParameter("GeographyX","" + mAppContext.mLocation.getLongitude());
        params.addBodyParameter("GeographyY","" + mAppContext.mLocation.getLatitude());
        params.addBodyParameter("ShakeTime",""+ DateUtil.getStrFromDate(new Date()));
        params.addBodyParameter("UID",""+mAppContext.mStrUid);
        params.addBodyParameter("Sex",mStrSex);
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/WebServer/webserverapi.ashx/Shake", params, new BambooCallBackAdapter(){
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo){
                super.onSuccess(responseInfo);
                String result = responseInfo.result;
                LogUtils.d(result);
                // An empty response body is ignored, leaving the list and the page counter
                // untouched.
                if(!TextUtils.isEmpty(result)){
                    BodyFriend body = (BodyFriend) GsonQuick.fromJsontoBean(result, BodyFriend.class);
                    if("2002".equals(body.errCode)){
                        //只替换吃货之后的附近列表
                        if(miIndex <= 1){
                            mAdapterFind.clear();
                        }
                        if(body.data != null){
                            // 同initDatas标记类型：重新加载的第一个为3，其余为2；后续页接在末尾
                            for (EntityFriend friend : body.data.nearbyList) {
                                friend.type = (miIndex <= 1 && friend == body.data.nearbyList.get(0)) ? 3 : 2;
                            }
                            // Example: with 5 top rows, a page-1 reply of 10 is inserted at index
                            // 5. The next page goes at getCount(), e.g. 15, after everything
                            // already shown.
                            mAdapterFind.addAll(miIndex <= 1 ? miEating : mAdapterFind.getCount(),body.data.nearbyList);
                        }
                        // The counter advances on every "2002" reply, even when body.data is null.
                        miIndex++;

                        // A page shorter than miPageSize turns load-more off and a full page keeps
                        // it on. With no data the setting is left as it was.
                        if(body.data != null && body.data.nearbyList.size() < miPageSize){
                            mLvFindResult.setPullLoadEnable(false);
                        }else if(body.data != null){
                            mLvFindResult.setPullLoadEnable(true);
                        }
                    }else{
                        // Any other errCode shows the server's errMsg through show() and leaves
                        // the list unchanged.
                        show(body.errMsg);
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh(){
    }

    @Override
    public void onLoadMore(){
        shake();
    }
}
