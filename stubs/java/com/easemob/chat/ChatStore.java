// Part of the chat SDK stand-in: the one process-wide place where the in-memory chat service keeps
// who is logged in, everyone's contacts and black lists, the groups and all messages.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ChatStore {

	static final Object LOCK = new Object();

	/** init() 是否已调用 */
	static boolean sInited;
	/** 当前登录的用户，未登录为 null */
	static String sCurrentUser;
	/** 用户 -> 好友 */
	static final Map<String, Set<String>> CONTACTS = new HashMap<String, Set<String>>();
	/** 用户 -> 黑名单 */
	static final Map<String, List<String>> BLACK_LISTS = new HashMap<String, List<String>>();
	/** 群 id -> 群 */
	static final Map<String, EMGroup> GROUPS = new LinkedHashMap<String, EMGroup>();
	/** 当前用户本地已载入的群 */
	static final List<EMGroup> LOADED_GROUPS = new ArrayList<EMGroup>();
	/** 所有消息，按发送先后 */
	static final List<EMMessage> MESSAGES = new ArrayList<EMMessage>();

	private ChatStore() {
	}

	/** 好友集合，没有时建立 */
	static Set<String> contactsOf(String user) {
		Set<String> set = CONTACTS.get(user);
		if (set == null) {
			set = new LinkedHashSet<String>();
			CONTACTS.put(user, set);
		}
		return set;
	}

	/** 当前登录用户，未登录时抛出异常 */
	static String requireUser() throws com.easemob.exceptions.EaseMobException {
		if (sCurrentUser == null) {
			throw new com.easemob.exceptions.EaseMobException("未登录聊天服务器");
		}
		return sCurrentUser;
	}

	/** 回调放到主线程执行 */
	static void postToMain(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
