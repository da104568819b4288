package com.weldato.shanshice.frgt.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.weldato.shanshice.R;
import com.weldato.shanshice.adapter.BambooBaseAdapter;
import com.weldato.shanshice.adapter.ViewHolder;
import com.weldato.shanshice.base.BaseFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * “消息”中的群组：登录用户加入的群，点击进入群聊
 */
public class GroupFrgt extends BaseFragment {

	public static final String TAG = "GroupFrgt";

	@ViewInject(R.id.list)
	private ListView mLvGroup;
	private Activity mActivity;
	private GroupAdapter mAdapter;

	public static GroupFrgt newInstance() {
		return new GroupFrgt();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frgt_info_group, container, false);
		ViewUtils.inject(this, view);
		mLvGroup.setEmptyView(view.findViewById(android.R.id.empty));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new GroupAdapter(mActivity, null);
		mLvGroup.setAdapter(mAdapter);
		mLvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EMGroup group = mAdapter.getItem(position);
				Intent intent = new Intent(mActivity, ChatActivity.class);
				intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
				intent.putExtra("groupId", group.getGroupId());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refresh();
		}
	}

	/** 重新读取已加入的群 */
	private void refresh() {
		if (mAdapter != null) {
			mAdapter.setData(EMGroupManager.getInstance().getAllGroups());
		}
	}

	private static class GroupAdapter extends BambooBaseAdapter<EMGroup> {

		GroupAdapter(Context context, List<EMGroup> data) {
			super(context, data);
		}

		void setData(List<EMGroup> groups) {
			mListData.clear();
			mListData.addAll(groups);
			notifyDataSetChanged();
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
			tvName.setText(group.getGroupName() + "（" + group.getMembers().size() + "人）");
			tvDesc.setText(TextUtils.isEmpty(group.getDescription()) ? "" : group.getDescription());
			return convertView;
		}
	}
}
