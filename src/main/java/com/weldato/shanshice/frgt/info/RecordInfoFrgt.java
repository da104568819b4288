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

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.weldato.shanshice.R;
import com.weldato.shanshice.adapter.BambooBaseAdapter;
import com.weldato.shanshice.adapter.ViewHolder;
import com.weldato.shanshice.base.BaseFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * “消息”中的会话记录：登录用户的会话，显示对方和最后一条消息，点击进入聊天
 */
public class RecordInfoFrgt extends BaseFragment {

	public static final String TAG = "RecordInfoFrgt";

	@ViewInject(R.id.list)
	private ListView mLvRecord;
	private Activity mActivity;
	private RecordAdapter mAdapter;

	public static RecordInfoFrgt newInstance() {
		return new RecordInfoFrgt();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frgt_info_record, container, false);
		ViewUtils.inject(this, view);
		mLvRecord.setEmptyView(view.findViewById(android.R.id.empty));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new RecordAdapter(mActivity, null);
		mLvRecord.setAdapter(mAdapter);
		mLvRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EMConversation conversation = mAdapter.getItem(position);
				Intent intent = new Intent(mActivity, ChatActivity.class);
				if (conversation.isGroup()) {
					intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
					intent.putExtra("groupId", conversation.getUserName());
				} else {
					intent.putExtra("userId", conversation.getUserName());
				}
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

	/** 重新读取会话 */
	private void refresh() {
		if (mAdapter != null) {
			mAdapter.setData(EMChatManager.getInstance().getAllConversations(),
					new UserDao(mActivity).getContactList());
		}
	}

	private static class RecordAdapter extends BambooBaseAdapter<EMConversation> {
		private final SimpleDateFormat mFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		private Map<String, User> mContacts;

		RecordAdapter(Context context, List<EMConversation> data) {
			super(context, data);
		}

		void setData(List<EMConversation> conversations, Map<String, User> contacts) {
			mContacts = contacts;
			mListData.clear();
			mListData.addAll(conversations);
			notifyDataSetChanged();
		}

		@Override
		public int getItemResource() {
			return R.layout.row_chat_history;
		}

		@Override
		public View getItemView(int position, View convertView) {
			TextView tvName = ViewHolder.get(convertView, R.id.name);
			TextView tvMessage = ViewHolder.get(convertView, R.id.message);
			TextView tvTime = ViewHolder.get(convertView, R.id.time);
			EMConversation conversation = mListData.get(position);
			EMMessage last = conversation.getLastMessage();
			tvName.setText(nameOf(conversation));
			tvMessage.setText(last.getText());
			tvTime.setText(mFormat.format(new Date(last.getMsgTime())));
			return convertView;
		}

		/** 群名，或好友昵称（没有时用户名） */
		private String nameOf(EMConversation conversation) {
			String id = conversation.getUserName();
			if (conversation.isGroup()) {
				EMGroup group = EMGroupManager.getInstance().getGroup(id);
				return group == null ? id : group.getGroupName();
			}
			User user = mContacts == null ? null : mContacts.get(id);
			return user == null || TextUtils.isEmpty(user.getNick()) ? id : user.getNick();
		}
	}
}
