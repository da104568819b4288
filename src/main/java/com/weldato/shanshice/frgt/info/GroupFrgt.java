/*
 * Groups list in the message tabs. load returns every group the group manager currently holds.
 * Each row shows the group name with its member count and the group description, and a click opens
 * a group chat by group id.
 */
package com.weldato.shanshice.frgt.info;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.weldato.shanshice.R;
import com.weldato.shanshice.adapter.ViewHolder;

import java.util.List;

/**
 * “消息”中的群组：登录用户加入的群，点击进入群聊
 */
public class GroupFrgt extends InfoListFrgt<EMGroup> {

	public static final String TAG = "GroupFrgt";

	public static GroupFrgt newInstance() {
		return new GroupFrgt();
	}

	@Override
	int getLayoutId() {
		return R.layout.frgt_info_group;
	}

	@Override
	InfoAdapter<EMGroup> createAdapter() {
		return new GroupAdapter(mActivity);
	}

	/** 已加入的群 */
	@Override
	List<EMGroup> load() {
		return EMGroupManager.getInstance().getAllGroups();
	}

	@Override
	Intent chatIntent(EMGroup group) {
		return new Intent(mActivity, ChatActivity.class)
				.putExtra("chatType", ChatActivity.CHATTYPE_GROUP)
				.putExtra("groupId", group.getGroupId());
	}

	private static class GroupAdapter extends InfoAdapter<EMGroup> {

		GroupAdapter(Context context) {
			super(context);
		}

		@Override
		public int getItemResource() {
			return R.layout.row_group;
		}

		@Override
		public View getItemView(int position, View convertView) {
			TextView tvName = ViewHolder.get(convertView, R.id.name);
			TextView tvDesc = ViewHolder.get(convertView, R.id.signature);
			EMGroup group = mListData.get(position);
			// For example, a group named "Lunch" with 3 members shows as Lunch（3人）.
			tvName.setText(group.getGroupName() + "（" + group.getMembers().size() + "人）");
			// A null or empty description is set as an empty string, so a recycled row never keeps
			// its old text.
			tvDesc.setText(TextUtils.isEmpty(group.getDescription()) ? "" : group.getDescription());
			return convertView;
		}
	}
}
