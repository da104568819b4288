// Stand-in for the chat SDK's chat manager: login/logout against the in-memory chat service of
// ChatStore (a non-empty user name and password log in; the callback runs on the main looper),
// text messages to a user or a group and the logged-in user's conversations built from them.
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

	private static final String TAG = "EMChatManager";
	/** 未初始化 */
	private static final int ERROR_NOT_INITED = 1;
	/** 用户名或密码为空 */
	private static final int ERROR_INVALID_USER = 2;

	private static final EMChatManager INSTANCE = new EMChatManager();

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	/**
	 * 登录聊天服务器，结果在主线程回调
	 */
	public void login(final String username, String password, final EMCallBack callback) {
		// Any non-empty user name and password logs in, and the result is posted to the main
		// looper; the real chat SDK checks them against its server and calls back on its own
		// worker thread.
		final int code;
		final String message;
		synchronized (ChatStore.LOCK) {
			if (!ChatStore.sInited) {
				code = ERROR_NOT_INITED;
				message = "聊天服务未初始化";
			} else if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
				code = ERROR_INVALID_USER;
				message = "用户名或密码为空";
			} else {
				code = 0;
				message = null;
				if (!username.equals(ChatStore.sCurrentUser)) {
					ChatStore.LOADED_GROUPS.clear();
				}
				ChatStore.sCurrentUser = username;
			}
		}
		EMLog.d(TAG, "login " + username + (code == 0 ? " ok" : " failed: " + message));
		if (callback != null) {
			ChatStore.postToMain(new Runnable() {
				@Override
				public void run() {
					if (code == 0) {
						callback.onSuccess();
					} else {
						callback.onError(code, message);
					}
				}
			});
		}
	}

	public void logout() {
		synchronized (ChatStore.LOCK) {
			ChatStore.sCurrentUser = null;
			ChatStore.LOADED_GROUPS.clear();
		}
	}

	/** 当前登录的用户，未登录为 null */
	public String getCurrentUser() {
		synchronized (ChatStore.LOCK) {
			return ChatStore.sCurrentUser;
		}
	}

	/**
	 * 发送文字消息给用户，或 toGroup 为 true 时发到群 to
	 */
	public EMMessage sendMessage(String to, boolean toGroup, String text) throws EaseMobException {
		synchronized (ChatStore.LOCK) {
			String user = ChatStore.requireUser();
			if (TextUtils.isEmpty(to) || TextUtils.isEmpty(text)) {
				throw new EaseMobException("消息内容为空");
			}
			if (toGroup) {
				EMGroup group = ChatStore.GROUPS.get(to);
				if (group == null || !group.getMembers().contains(user)) {
					throw new EaseMobException("不在该群中");
				}
			} else if (to.equals(user)) {
				throw new EaseMobException("不能和自己聊天");
			}
			EMMessage msg = new EMMessage(user, to, toGroup, text, System.currentTimeMillis());
			ChatStore.MESSAGES.add(msg);
			return msg;
		}
	}

	/**
	 * 当前用户与某人（或某群）的会话
	 */
	public EMConversation getConversation(String userName, boolean group) {
		synchronized (ChatStore.LOCK) {
			String user = ChatStore.sCurrentUser;
			List<EMMessage> list = new ArrayList<EMMessage>();
			if (user != null) {
				for (EMMessage msg : ChatStore.MESSAGES) {
					if (userName.equals(peerOf(msg, user)) && msg.isGroup() == group) {
						list.add(msg);
					}
				}
			}
			return new EMConversation(userName, group, list);
		}
	}

	/**
	 * 当前用户的所有会话，最近有消息的在前
	 */
	public List<EMConversation> getAllConversations() {
		synchronized (ChatStore.LOCK) {
			String user = ChatStore.sCurrentUser;
			Map<String, EMConversation> map = new LinkedHashMap<String, EMConversation>();
			if (user != null) {
				for (EMMessage msg : ChatStore.MESSAGES) {
					String peer = peerOf(msg, user);
					if (peer == null) {
						continue;
					}
					String key = (msg.isGroup() ? "group:" : "user:") + peer;
					EMConversation conversation = map.get(key);
					if (conversation == null) {
						conversation = new EMConversation(peer, msg.isGroup(), new ArrayList<EMMessage>());
						map.put(key, conversation);
					}
					conversation.getAllMessages().add(msg);
				}
			}
			List<EMConversation> result = new ArrayList<EMConversation>(map.values());
			Collections.sort(result, new Comparator<EMConversation>() {
				@Override
				public int compare(EMConversation a, EMConversation b) {
					return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
				}
			});
			return result;
		}
	}

	/** 消息对 user 来说的会话对象：对方用户名或群 id，与 user 无关时为 null */
	private static String peerOf(EMMessage msg, String user) {
		if (msg.isGroup()) {
			EMGroup group = ChatStore.GROUPS.get(msg.getTo());
			return group != null && group.getMembers().contains(user) ? msg.getTo() : null;
		}
		if (user.equals(msg.getFrom())) {
			return msg.getTo();
		}
		if (user.equals(msg.getTo())) {
			return msg.getFrom();
		}
		return null;
	}
}
