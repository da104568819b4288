/*
 * Conversation list in the message tabs. load refreshes the adapter's contact map from the local
 * contact store and returns all conversations held by the chat manager. Each row shows the other
 * side's name, the last message text, and its time as two-digit month-day and 24-hour hour:minute.
 * A click opens a group chat when the conversation is a group, otherwise a one-to-one chat; both
 * are keyed by the conversation's user name.
 */
package com.weldato.shanshice.frgt.info;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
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
import com.weldato.shanshice.adapter.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * “消息”中的会话记录：登录用户的会话，显示对方和最后一条消息，点击进入聊天
 */
public class RecordInfoFrgt extends InfoListFrgt<EMConversation> {

	public static final String TAG = "RecordInfoFrgt";

	/**
	 * Kept so that load can hand a fresh contact map to the adapter. It is set in createAdapter,
	 * which runs before the base class ever calls load.
	 */
	private RecordAdapter mRecordAdapter;

	public static RecordInfoFrgt newInstance() {
		return new RecordInfoFrgt();
	}

	@Override
	int getLayoutId() {
		return R.layout.frgt_info_record;
	}

	@Override
	InfoAdapter<EMConversation> createAdapter() {
		mRecordAdapter = new RecordAdapter(mActivity);
		return mRecordAdapter;
	}

	/** 会话，并重新读取好友昵称 */
	@Override
	List<EMConversation> load() {
		// Contacts are read again on every load, so a nick changed since the last showing appears.
		mRecordAdapter.mContacts = new UserDao(mActivity).getContactList();
		return EMChatManager.getInstance().getAllConversations();
	}

	@Override
	Intent chatIntent(EMConversation conversation) {
		Intent intent = new Intent(mActivity, ChatActivity.class);
		if (conversation.isGroup()) {
			intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
			intent.putExtra("groupId", conversation.getUserName());
		} else {
			intent.putExtra("userId", conversation.getUserName());
		}
		return intent;
	}

	private static class RecordAdapter extends InfoAdapter<EMConversation> {
		private final SimpleDateFormat mFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		private Map<String, User> mContacts;

		RecordAdapter(Context context) {
			super(context);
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
				// A group id that the group manager no longer knows is shown as the raw id.
				EMGroup group = EMGroupManager.getInstance().getGroup(id);
				return group == null ? id : group.getGroupName();
			}
			// mContacts is null until the first load, and until then names fall back to the id. A
			// contact without a nick also shows the id.
			User user = mContacts == null ? null : mContacts.get(id);
			return user == null || TextUtils.isEmpty(user.getNick()) ? id : user.getNick();
		}
	}
}
