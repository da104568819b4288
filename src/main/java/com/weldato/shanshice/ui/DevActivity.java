/*
 * Lets the user compose a dish from food materials and get its score before moving on. On start it
 * empties a local food material table and refills it from the server. Each edit of the name field
 * queries that table with a LIKE match to fill the vertical list. Picking a material opens a
 * dosage dialog, and confirming adds the material to the horizontal chosen list. The confirm
 * button sends the chosen fids for scoring, and its tag ("0" unscored, "1" scored) gates the next
 * button, which forwards fids, score, dosages and dish data. When an existing dish is passed in,
 * its materials and stored score are preloaded.
 */
package com.weldato.shanshice.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldato.shanshice.R;
import com.weldato.shanshice.adapter.ChooseDevAdapter;
import com.weldato.shanshice.adapter.DevAdapter;
import com.weldato.shanshice.base.BaseActivity;
import com.weldato.shanshice.db.FoodMaterial;
import com.weldato.shanshice.entity.EntityDev;
import com.weldato.shanshice.entity.EntityFood;
import com.weldato.shanshice.entity.body.BodyDev;
import com.weldato.shanshice.entity.body.BodyFoodCL;
import com.weldato.shanshice.entity.body.BodyScore;
import com.weldato.shanshice.utils.BambooCallBackAdapter;
import com.weldato.shanshice.utils.bzy.GsonQuick;
import com.weldato.shanshice.utils.bzy.HttpTools;
import com.weldato.shanshice.utils.bzy.LogUtils;
import com.weldato.shanshice.views.HorizontalListView;
import com.weldato.shanshice.views.PrintDialog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives DevAdapter's add callbacks through add(), and handles back, confirm and next taps in
 * onClick.
 */
public class DevActivity extends BaseActivity implements View.OnClickListener, DevAdapter.OnAddFoodMaterialListener {

    @ViewInject(R.id.common_imgBtn_back)
    private ImageButton mImgBtnBack;
    @ViewInject(R.id.common_tv_title)
    private TextView mTvTitle;
    @ViewInject(R.id.common_tv_right)
    private TextView mTvRight;
    @ViewInject(R.id.et_name)
    private EditText mEtName;
    @ViewInject(R.id.lv_dev)
    private ListView mLvFoodMaterial;
    @ViewInject(R.id.hlv_dev)
    private HorizontalListView mHlvChoose;
    @ViewInject(R.id.tv_sure_dev)
    private TextView mTvOk;
    @ViewInject(R.id.relative_tishi)
    private RelativeLayout mRlHint;
    
    /**
     * Scratch list reused by the name search: it is cleared and refilled on every text change,
     * then copied into the list adapter.
     */
    private List<FoodMaterial> mListFoodMatarial = new ArrayList<FoodMaterial>();
    private DevAdapter mAdapterFoodMaterial;
    private DbUtils mDbUtils;
    /**
     * Material picked in the list, held between add() and the dosage dialog's OK handler, which
     * sets its dosage and adds it to the chosen list.
     */
    private FoodMaterial mChooseMaterial;
    private ChooseDevAdapter mAdapterChoose;
    private AlertDialog mDialogEdit;
    private EditText mEtDosage;
    private ProgressDialog mDialog;
    /**
     * JSON of the chosen fids, the score text and the JSON of their dosages, filled by scoring or
     * by dish preload and passed to DevAddActivity. Both arrays follow the chosen list's order, so
     * index i in each belongs to the same material.
     */
    private String mStrArr;
    private String mStrPoint;
    private String mStrDosages;
    private EntityDev mEntityDev;
    private InputMethodManager manager;
    private EntityFood mEntityFood;
    private PrintDialog mDialogPrint;

    @Override
    public int getLayoutId() {
        return R.layout.activity_develop;
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // An EntityFood under "result" means an existing dish is being edited; it triggers the
        // preload in initDatas and supplies the flavor for the next screen.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mEntityFood = (EntityFood) bundle.getSerializable("result");
        }
        
        // Injection must run before initViews and initDatas, which use the annotated views.
        ViewUtils.inject(this);
        
        // The database must exist before initDatas, whose first step deletes from it.
        mDbUtils = DbUtils.create(this);
        mDbUtils.configAllowTransaction(true);
        mDbUtils.configDebug(true);
        
        manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        mDialogPrint = PrintDialog.createDialog(this);
        mDialogPrint.getOkView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// An empty field counts as zero, so a material can be added with dosage 0.
					// Text that is not an integer, such as "1.5", makes valueOf throw, and the
					// dialog stays open with an error toast.
					String dos = mDialogPrint.getEditText().getText().toString();
					if (TextUtils.isEmpty(dos)) {
						dos = "0";
					}
	                int dosage = Integer.valueOf(dos);
	                // Any change to the selection resets the button to unscored, tag "0", so the
	                // next screen is blocked until the score is recomputed.
	                mTvOk.setText("确定");
	                mTvOk.setTag("0");
	                mRlHint.setVisibility(View.GONE);
	                mChooseMaterial.dosage = dosage;
	                mAdapterChoose.add(mChooseMaterial);
	                mDialogPrint.getEditText().setText("");
	                mDialogPrint.dismiss();
	            } catch (Exception e) {
	                show("输入有误,请重新输入");
	            }
			}
		});
        mDialogPrint.getCancelView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialogPrint.dismiss();
			}
		});
        
        mDialog = new ProgressDialog(this);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.item_dialog_edit, null);
        mEtDosage = (EditText) view.findViewById(R.id.et_dosage);
        builder.setTitle("输入提示:");
        builder.setView(view);
        
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Unlike the print dialog, an empty field here makes valueOf throw and shows
                    // the error message instead of becoming zero.
                    int dosage = Integer.valueOf(mEtDosage.getText().toString());
                    mTvOk.setText("确定");
                    mTvOk.setTag("0");
                    mRlHint.setVisibility(View.GONE);
                    mChooseMaterial.dosage = dosage;
                    mAdapterChoose.add(mChooseMaterial);
                    mEtDosage.setText("");
                } catch (Exception e) {
                    show("输入有误,请重新输入");
                }
                
            }
        });
        builder.setNegativeButton("取消", null);
        mDialogEdit = builder.create();
        
        
        initViews();
        initDatas();
    }

    @Override
    public void initDatas() {
        super.initDatas();
        // The load's success callback writes into mAdapterFoodMaterial, which is assigned only on
        // the next line.
        getFoodToYF();
        mAdapterFoodMaterial = new DevAdapter(this, null);
        mLvFoodMaterial.setAdapter(mAdapterFoodMaterial);
        mAdapterFoodMaterial.setOnAddFoodMaterialListener(this);
        
        mAdapterChoose = new ChooseDevAdapter(this, null);
        mHlvChoose.setAdapter(mAdapterChoose);
        
        // Preloading happens only when editing an existing dish.
        if (mEntityFood != null) {
            getMyDishOne();
        }
        
    }

    @Override
    public void initViews() {
        mTvTitle.setText(R.string.arrange_top_develop);
        mImgBtnBack.setVisibility(View.VISIBLE);
        mImgBtnBack.setOnClickListener(this);
        
        mTvRight.setText(R.string.str_next);
        mTvRight.setVisibility(View.VISIBLE);
        mTvRight.setOnClickListener(this);
        
        mTvOk.setOnClickListener(this);
        
        mHlvChoose.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                    long arg3) {
                // Removing a chosen item changes the selection, so the score is invalidated; the
                // hint reappears once nothing is left.
                mAdapterChoose.remove(position);
                mTvOk.setText("确定");
                mTvOk.setTag("0");
                if (mAdapterChoose.getCount() == 0) {
                    mRlHint.setVisibility(View.VISIBLE);
                }
            }
        });
        
        mEtName.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Each keystroke rebuilds the results from the local table. The text is
                    // wrapped as %text%, so typing "fi" matches any fName containing it, and an
                    // empty field matches every row.
                    mListFoodMatarial.clear();
                    Cursor cursor = mDbUtils.execQuery(new SqlInfo("SELECT * FROM foodmetarial WHERE fName like ?", "%" + s + "%"));
                    while(cursor.moveToNext()) {
                        LogUtils.d(cursor.getString(cursor.getColumnIndex("fName")));
                        FoodMaterial matarial = new FoodMaterial();
                        matarial.setId(cursor.getLong(cursor.getColumnIndex("id")));
                        matarial.setFid(cursor.getInt(cursor.getColumnIndex("fid")));
                        matarial.setfName(cursor.getString(cursor.getColumnIndex("fName")));
                        matarial.setImgUrl(cursor.getString(cursor.getColumnIndex("imgUrl")));
                        matarial.setKll(cursor.getString(cursor.getColumnIndex("kll")));
                        matarial.setMaxW(cursor.getInt(cursor.getColumnIndex("maxW")));
                        matarial.setMinW(cursor.getInt(cursor.getColumnIndex("minW")));
                        matarial.setQzw(cursor.getFloat(cursor.getColumnIndex("qzw")));
                        matarial.setScmd(cursor.getString(cursor.getColumnIndex("scmd")));
                        mListFoodMatarial.add(matarial);
                    }
                    // The adapter's contents are replaced, not appended to, so results from
                    // earlier keystrokes do not pile up.
                    mAdapterFoodMaterial.clear();
                    mAdapterFoodMaterial.addAll(mListFoodMatarial);
                    if (cursor != null) {
                        cursor.close();
                    }
                    
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mImgBtnBack)) {
            finish();
        } else if (v.equals(mTvOk)) {
            // Scoring is requested only while unscored; tapping a displayed score does nothing.
            int tag = Integer.valueOf(mTvOk.getTag().toString());
            if (tag == 0) {
                getFoodsPoint();
            }
        } else if (v.equals(mTvRight)) {
            // Tag "1" is set only by a successful score or a dish preload, so this check is the
            // gate for moving on.
            int tag = Integer.valueOf(mTvOk.getTag().toString());
            if (tag == 0) {
                show("请先计算分数");
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("string", mStrArr);
                bundle.putString("point", mStrPoint);
                bundle.putSerializable("result", mEntityDev);
                bundle.putString("dosage", mStrDosages);
                if (mEntityFood != null) {
                    // The flavor key is sent only when editing an existing dish.
                    bundle.putString("flavor", mEntityFood.tid);
                }
                toActivity(DevAddActivity.class, bundle);
            }
        }
    }
    
    // Clears the local food material table and reloads it from the server.
    private void getFoodToYF() {
        // Deletion runs before the request, so stale rows are gone even if the request fails. A
        // delete error is only logged, and the download still proceeds.
        try {
            mDbUtils.deleteAll(FoodMaterial.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        HttpTools http = HttpTools.getInstance();
        http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/WebServer/webserverapi.ashx/GetFoodToYF", 
                new BambooCallBackAdapter() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        super.onSuccess(responseInfo);
                        String result = responseInfo.result;
                        LogUtils.d(result);
                        if (!TextUtils.isEmpty(result)) {
                            BodyFoodCL body = (BodyFoodCL) GsonQuick.fromJsontoBean(result, BodyFoodCL.class);
                            // Only a response whose errCode equals "2002" is used; others are
                            // ignored without a message. The rows go both to the list on screen
                            // and to the table that the name search queries.
                            if ("2002".equals(body.errCode)) {
                                List<FoodMaterial> foods = body.data;
                                mAdapterFoodMaterial.addAll(foods);
                                try {
                                    mDbUtils.saveAll(foods);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void add(FoodMaterial material) {
        mChooseMaterial = material;
        hideKeyboard();
        // A material already in the chosen list is rejected with a toast, so each material appears
        // once; mChooseMaterial is still overwritten.
        if (mAdapterChoose.isExist(material)) {
            show("已添加");
        } else {
            mDialogPrint.show();
        }
    }
    
    private void getFoodsPoint() {
        mDialog.setMessage("正在计算分数...");
        mDialog.show();
        // Fids are collected in chosen-list order; materials with fid 3 then 7 give [3, 7] before
        // serialization.
        List<Integer> lists = new ArrayList<Integer>();
        for (int i = 0; i < mAdapterChoose.getCount(); i++) {
            FoodMaterial fm = mAdapterChoose.getItem(i);
            lists.add(fm.getFid());
        }
        mStrArr = GsonQuick.toJsonFromList(lists);
        // Dosages are captured now but are not sent; only fids go in the request, and the dosages
        // are passed to the next screen.
        mStrDosages = getDosageArr();
        HttpTools http = HttpTools.getInstance();
        RequestParams params = new RequestParams();
        params.addBodyParameter("fids", mStrArr);
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/WebServer/webserverapi.ashx/GetFoodsPoint", params, new BambooCallBackAdapter() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure only the progress dialog closes; the tag stays "0", so the user can
                // tap again to retry.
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
                    BodyScore score = (BodyScore) GsonQuick.fromJsontoBean(result, BodyScore.class);
                    // A response with another errCode shows its errMsg and leaves the tag at "0".
                    // An empty body only dismisses the progress dialog.
                    if (!"2002".equals(score.errCode)) {
                        show(score.errMsg);
                        return;
                    }
                    // A score of 85 shows as "85分", stores "85" in mStrPoint and sets tag "1",
                    // which unlocks the next button.
                    mTvOk.setText(score.data+"分");
                    mTvOk.setTag("1");
                    mStrPoint = score.data+"";
                }
            }
        });
    }
    
    /**
     * Same loop as in getFoodsPoint; besides returning the JSON, it also stores it in mStrArr.
     */
    private String getFoodsArr() {
        List<Integer> lists = new ArrayList<Integer>();
        for (int i = 0; i < mAdapterChoose.getCount(); i++) {
            FoodMaterial fm = mAdapterChoose.getItem(i);
            lists.add(fm.getFid());
        }
        mStrArr = GsonQuick.toJsonFromList(lists);
        return mStrArr;
    }
    
    private String getDosageArr() {
        List<Integer> lists = new ArrayList<Integer>();
        for (int i = 0; i < mAdapterChoose.getCount(); i++) {
            FoodMaterial fm = mAdapterChoose.getItem(i);
            lists.add(fm.dosage);
        }
        mStrDosages = GsonQuick.toJsonFromList(lists);
        return mStrDosages;
    }
    
    private void getMyDishOne() {
        HttpTools http = HttpTools.getInstance();
        RequestParams params = new RequestParams();
        // Fetches the edited dish by its did, with DState fixed to "1".
        params.addQueryStringParameter("DID", mEntityFood.did+"");
        params.addQueryStringParameter("DState", "1");
        http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/WebServer/webserverapi.ashx/GetMyDishOne", params, new BambooCallBackAdapter() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                String result = responseInfo.result;
                LogUtils.d("dish:"+result);
                if (!TextUtils.isEmpty(result)) {
                    BodyDev body = (BodyDev) GsonQuick.fromJsontoBean(result, BodyDev.class);
                    if ("2002".equals(body.errCode)) {
                        List<FoodMaterial> lists = body.data.foods;
                        // With foods present, the chosen list is filled and the dish's stored
                        // pTPoint is reused as the score, marking it scored without a scoring
                        // request.
                        if (lists != null) {
                            mAdapterChoose.addAll(lists);
                            mRlHint.setVisibility(View.GONE);
                            mTvOk.setText(mEntityFood.pTPoint+"分");
                            mTvOk.setTag("1");
                            mStrPoint = mEntityFood.pTPoint+"";
                        }
                        // mEntityDev and the two arrays are set even when foods is null; in that
                        // case the arrays come from whatever the chosen list already holds.
                        mEntityDev = body.data;
                        mStrArr = getFoodsArr();
                        mStrDosages = getDosageArr();
                        
                    }
                }
            }
        });
    }
    
}
