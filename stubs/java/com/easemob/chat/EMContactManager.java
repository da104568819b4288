// Stand-in for the chat SDK's contact manager: the logged-in user's contacts and black list in the
// in-memory chat service of ChatStore; addContact makes a plain two-way friendship.
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {

	private static final EMContactManager INSTANCE = new EMContactManager();

	private EMContactManager() {
	}

	public static EMContactManager getInstance() {
		return INSTANCE;
	}

	/** 当前用户的好友 */
	public List<String> getContactUserNames() throws EaseMobException {
		synchronized (ChatStore.LOCK) {
			return new ArrayList<String>(ChatStore.contactsOf(ChatStore.requireUser()));
		}
	}

	/**
	 * 加好友：对方进入当前用户的好友列表，当前用户也进入对方的
	 */
	public void addContact(String toAddUsername, String reason) throws EaseMobException {
		// Both users become contacts at once, with no request to accept; the real chat SDK sends
		// the reason with a friend invitation that the other user must accept.
		synchronized (ChatStore.LOCK) {
			String user = ChatStore.requireUser();
			if (TextUtils.isEmpty(toAddUsername)) {
				throw new EaseMobException("用户名为空");
			}
			if (toAddUsername.equals(user)) {
				throw new EaseMobException("不能添加自己");
			}
			ChatStore.contactsOf(user).add(toAddUsername);
			ChatStore.contactsOf(toAddUsername).add(user);
		}
		EMLog.d("EMContactManager", "add contact " + toAddUsername + ": " + reason);
	}

	/** 当前用户的黑名单 */
	public List<String> getBlackListUsernamesFromServer() throws EaseMobException {
		synchronized (ChatStore.LOCK) {
			List<String> list = ChatStore.BLACK_LISTS.get(ChatStore.requireUser());
			return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
		}
	}

	/** 保存当前用户的黑名单 */
	public void saveBlackList(List<String> blackList) {
		synchronized (ChatStore.LOCK) {
			if (ChatStore.sCurrentUser != null) {
				ChatStore.BLACK_LISTS.put(ChatStore.sCurrentUser, new ArrayList<String>(blackList));
			}
		}
	}
}
