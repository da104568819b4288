// Stand-in for the chat UI demo's chat screen: shows the peer (extra "userId") or the group (extra
// "chatType" 2 with "groupId"), the in-memory messages of that conversation, and sends text
// messages through the chat stand-in.
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.easemob.exceptions.EaseMobException;
import com.weldato.shanshice.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Only text messages are shown and sent here; the chat UI demo's own chat screen also handles
 * voice, image and other message types.
 */
public class ChatActivity extends Activity implements View.OnClickListener {

	/** 单聊 */
	public static final int CHATTYPE_SINGLE = 1;
	/** 群聊 */
	public static final int CHATTYPE_GROUP = 2;

	private ListView mListView;
	private EditText mEtMessage;
	private Button mBtnSend;
	private ImageButton mImgBtnBack;
	private boolean mbIsGroup;
	private String mStrToChat;
	private Map<String, User> mContacts;
	private final List<EMMessage> mMessages = new ArrayList<EMMessage>();
	private MessageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		mbIsGroup = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE) == CHATTYPE_GROUP;
		mStrToChat = getIntent().getStringExtra(mbIsGroup ? "groupId" : "userId");
		if (TextUtils.isEmpty(mStrToChat)) {
			finish();
			return;
		}
		if (!mbIsGroup && mStrToChat.equals(EMChatManager.getInstance().getCurrentUser())) {
			Toast.makeText(this, R.string.Cant_chat_with_yourself, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mContacts = new UserDao(this).getContactList();

		TextView title = (TextView) findViewById(R.id.common_tv_title);
		title.setText(titleOf());
		mImgBtnBack = (ImageButton) findViewById(R.id.common_imgBtn_back);
		mImgBtnBack.setVisibility(View.VISIBLE);
		mImgBtnBack.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.list);
		mEtMessage = (EditText) findViewById(R.id.et_sendmessage);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
		mAdapter = new MessageAdapter();
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mImgBtnBack)) {
			finish();
		} else if (v.equals(mBtnSend)) {
			String text = mEtMessage.getText().toString();
			if (TextUtils.isEmpty(text.trim())) {
				return;
			}
			try {
				EMChatManager.getInstance().sendMessage(mStrToChat, mbIsGroup, text);
				mEtMessage.setText("");
				refresh();
			} catch (EaseMobException e) {
				Toast.makeText(this, getString(R.string.send_fail) + e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 标题：群名，或好友昵称（没有时用户名） */
	private String titleOf() {
		if (mbIsGroup) {
			EMGroup group = EMGroupManager.getInstance().getGroup(mStrToChat);
			return group == null ? mStrToChat : group.getGroupName();
		}
		return nameOf(mStrToChat);
	}

	private String nameOf(String username) {
		User user = mContacts.get(username);
		return user == null || TextUtils.isEmpty(user.getNick()) ? username : user.getNick();
	}

	private void refresh() {
		mMessages.clear();
		mMessages.addAll(EMChatManager.getInstance().getConversation(mStrToChat, mbIsGroup).getAllMessages());
		mAdapter.notifyDataSetChanged();
		if (!mMessages.isEmpty()) {
			mListView.setSelection(mMessages.size() - 1);
		}
	}

	private class MessageAdapter extends BaseAdapter {
		private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return isSent(getItem(position)) ? 0 : 1;
		}

		private boolean isSent(EMMessage msg) {
			return msg.getFrom().equals(EMChatManager.getInstance().getCurrentUser());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage msg = getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(
						isSent(msg) ? R.layout.row_sent_message : R.layout.row_received_message, parent, false);
			}
			((TextView) convertView.findViewById(R.id.timestamp)).setText(mFormat.format(new Date(msg.getMsgTime())));
			// 群聊中收到的消息标出发送人
			TextView tvFrom = (TextView) convertView.findViewById(R.id.tv_userid);
			tvFrom.setVisibility(mbIsGroup && !isSent(msg) ? View.VISIBLE : View.GONE);
			tvFrom.setText(nameOf(msg.getFrom()));
			((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(msg.getText());
			return convertView;
		}
	}
}
