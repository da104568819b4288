/*
 * Shows the web page whose URL arrives in the intent extras under "string", inside an in-app
 * WebView. The "type" extra (default 0) picks the mode. Type 0 shows a fixed news title. Any other
 * type takes the title from the loaded page and shows a right-hand button that opens a share
 * dialog. The dialog's friend option shares a fixed web page, titled with the current title and
 * carrying the app logo, to WechatMoments through ShareSDK. Share results come back through this
 * activity's PlatformActionListener methods.
 */
package com.weldato.shanshice.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.weldato.shanshice.R;
import com.weldato.shanshice.base.BaseActivity;
import com.weldato.shanshice.views.ShareDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

/**
 * 文件描述 - 新闻详情界面
 */
public class NewsDetailActivity extends BaseActivity implements
        PlatformActionListener {
    @ViewInject(R.id.common_imgBtn_back)
    private ImageButton mImgBtnBack;
    @ViewInject(R.id.common_tv_title)
    private TextView mTvTitle;
    @ViewInject(R.id.webview)
    private WebView mWebView;
    private String mPageUrl;
    /**用于声明是专栏还是新闻动态详情分享的类型*/
    private int miType;
    /**右边的图片，左右两个都要写程序控制隐藏了，在布局中不方便直接隐藏*/
    @ViewInject(R.id.common_imgBtn_right)
    private ImageButton mImgBtnRight;
    private ShareDialog mDialogShare;
    @Override
    public int getLayoutId() {
        return R.layout.activity_news_detail;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be present. A missing "type" falls back to 0.
        Bundle bundle = getIntent().getExtras();
        mPageUrl = bundle.getString("string");
        miType = bundle.getInt("type",0);
        // Injection must come before initViews, which uses the injected views.
        ViewUtils.inject(this);
        initViews();
    }

    @Override
    public void initViews() {
        // Type 0 gets a fixed title and no share setup. Every other type enables sharing.
        if(miType == 0){
            mTvTitle.setText("新闻详情");
        }else{
                HashMap<String, Object> map = new HashMap<String, Object>();
                      // The same map, with BypassApproval false, is registered for both the Wechat
                      // and WechatMoments platforms before any share.
                      map.put("BypassApproval", false);
                      ShareSDK.setPlatformDevInfo("Wechat", map);
                      ShareSDK.setPlatformDevInfo("WechatMoments", map);
            // The dialog is created only in this branch, and the right button that opens it is
            // made visible only here too.
            mDialogShare = ShareDialog.createDialog(this);
            // Left blank until onReceivedTitle fills it from the page.
            mTvTitle.setText("");
            mImgBtnRight.setVisibility(View.VISIBLE);
            mImgBtnRight.setBackgroundResource(R.drawable.pic_detail_upload);
            mDialogShare.getShareOfFriendLinear().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialogShare.dismiss();
                    Platform.ShareParams sp = new Platform.ShareParams();  
                    // The shared title is whatever the page title set in the title view.
                    sp.setTitle(mTvTitle.getText().toString());  
                    sp.setText("");
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    // A fixed page address is shared, not mPageUrl.
                    sp.setUrl("http://203.0.113.10/WebServer/PhonePage/ShareSquare.aspx");
                    Bitmap bitmap= BitmapFactory.decodeResource(v.getResources(), R.drawable.logo);
                    sp.setImageData(bitmap);
                    Platform platW = ShareSDK.getPlatform("WechatMoments");
                    // Routes the outcome to onComplete, onCancel or onError below.
                    platW.setPlatformActionListener(NewsDetailActivity.this);
                    platW.share(sp);
                }
            });
            // Hides the dialog's other option, leaving only the friend share.
            mDialogShare.getShareOfPlaneLinear().setVisibility(View.GONE);
        }
        mImgBtnBack.setVisibility(View.VISIBLE);
        mImgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mImgBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogShare.show();
            }
        });
        //网页直接在此页面打开，而不是程序启动浏览器
        mWebView.getSettings().setJavaScriptEnabled(true);//这个设置支持js
        WebChromeClient wvcc = new WebChromeClient() {    
            @Override  
            public void onReceivedTitle(WebView view, String title) {  
                super.onReceivedTitle(view, title);  
               
                 if( title!=null ){  
                     // Only non-zero types take the page title, so type 0 keeps its fixed title.
                     if( miType != 0 ){
                         mTvTitle.setText(title);  
                     }
                 } 
            }    
        };  
       mWebView.setWebChromeClient(wvcc);  
        // Setting any WebViewClient makes link clicks load within this WebView.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(mPageUrl);
    }

    @Override
    public void onCancel(Platform arg0, int arg1) {
        // Tells the user the share was cancelled.
        show("取消分享");
    }

    @Override
    public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
        // Tells the user the share succeeded.
        show("分享成功");
    }

    @Override
    public void onError(Platform arg0, int arg1, Throwable arg2) {
    }
}
