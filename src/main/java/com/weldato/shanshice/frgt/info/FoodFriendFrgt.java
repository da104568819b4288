/*
 * Friends list in the message tabs. load reads the locally stored contacts, drops the
 * request-and-notice entry, and sorts the rest by header letter with "#" last, then by display
 * name. The adapter depends on that order to show a header only on the first row of each letter
 * group. A click opens a one-to-one chat keyed by the user name.
 */
package com.weldato.shanshice.frgt.info;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.weldato.shanshice.R;
import com.weldato.shanshice.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * “消息”中的食友：登录时同步到本地的好友，按首字母分组，点击进入聊天
 */
public class FoodFriendFrgt extends InfoListFrgt<User> {

	public static final String TAG = "FoodFriendFrgt";
	/** 登录同步时存的“申请与通知”条目，不是好友 */
	private static final String NEW_FRIENDS_USERNAME = "item_new_friends";

	public static FoodFriendFrgt newInstance() {
		return new FoodFriendFrgt();
	}

	@Override
	int getLayoutId() {
		return R.layout.frgt_info_friend;
	}

	@Override
	InfoAdapter<User> createAdapter() {
		return new FriendAdapter(mActivity);
	}

	@Override
	Intent chatIntent(User user) {
		return new Intent(mActivity, ChatActivity.class).putExtra("userId", user.getUsername());
	}

	/** 重新读取本地好友，首字母排序，“#”在最后 */
	@Override
	List<User> load() {
		List<User> users = new ArrayList<User>();
		for (User user : new UserDao(mActivity).getContactList().values()) {
			if (!NEW_FRIENDS_USERNAME.equals(user.getUsername())) {
				users.add(user);
			}
		}
		Collections.sort(users, new Comparator<User>() {
			@Override
			public int compare(User a, User b) {
				// Headers are compared first. For example, headers "B", "#" and "A" sort to A, B,
				// #, and a user with an empty header counts as "#".
				String ha = headerOf(a);
				String hb = headerOf(b);
				if (!ha.equals(hb)) {
					if ("#".equals(ha)) {
						return 1;
					}
					if ("#".equals(hb)) {
						return -1;
					}
					return ha.compareTo(hb);
				}
				// Within one header group, the nick decides the order, or the user name when the
				// nick is empty.
				return nameOf(a).compareTo(nameOf(b));
			}
		});
		return users;
	}

	private static String headerOf(User user) {
		return TextUtils.isEmpty(user.getHeader()) ? "#" : user.getHeader();
	}

	private static String nameOf(User user) {
		return TextUtils.isEmpty(user.getNick()) ? user.getUsername() : user.getNick();
	}

	private static class FriendAdapter extends InfoAdapter<User> {

		FriendAdapter(Context context) {
			super(context);
		}

		@Override
		public int getItemResource() {
			return R.layout.row_contact;
		}

		@Override
		public View getItemView(int position, View convertView) {
			TextView tvHeader = ViewHolder.get(convertView, R.id.header);
			TextView tvName = ViewHolder.get(convertView, R.id.name);
			User user = mListData.get(position);
			String header = headerOf(user);
			// 每组第一个显示首字母
			if (position == 0 || !header.equals(headerOf(mListData.get(position - 1)))) {
				tvHeader.setVisibility(View.VISIBLE);
				tvHeader.setText(header);
			} else {
				tvHeader.setVisibility(View.GONE);
			}
			tvName.setText(nameOf(user));
			return convertView;
		}
	}
}
