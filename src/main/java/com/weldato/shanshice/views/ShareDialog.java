/*
 * Bottom-sheet dialog: the constructor inflates the layout, wires only the cancel view to dismiss,
 * and pins the window to the bottom at full width. The two share rows are returned to the caller
 * to attach their actions.
 */
package com.weldato.shanshice.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.weldato.shanshice.R;

/**
 * 分享对话框：从屏幕底部弹出，有“朋友圈”“分享到广场”两项和取消
 * @note 两项的点击由调用方设置；取消只关闭对话框
 */
public class ShareDialog extends Dialog {

	private LinearLayout mLlFriend;
	private LinearLayout mLlPlane;

	public ShareDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.layout_dialog);
		mLlFriend = (LinearLayout) findViewById(R.id.linear_share_friend);
		mLlPlane = (LinearLayout) findViewById(R.id.linear_share_plane);
		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Tapping outside the window dismisses as well as the cancel view.
		setCanceledOnTouchOutside(true);

		// 贴底并占满屏宽
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		// MATCH_PARENT width overrides the theme's window width; the height wraps the rows.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public static ShareDialog createDialog(Context context) {
		// A bottom style, separate from the one PrintDialog uses.
		return new ShareDialog(context, R.style.MyDialogStyleBottom);
	}

	/** 分享到微信朋友圈 */
	public LinearLayout getShareOfFriendLinear() {
		return mLlFriend;
	}

	/** 分享到广场 */
	public LinearLayout getShareOfPlaneLinear() {
		return mLlPlane;
	}
}
