// Stand-in for the chat SDK's group manager: groups in the in-memory chat service of ChatStore.
// getGroupsFromServer loads the groups the logged-in user is in; getAllGroups answers the loaded
// ones; createGroup makes a group owned by the logged-in user.
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

	private static final EMGroupManager INSTANCE = new EMGroupManager();

	private EMGroupManager() {
	}

	public static EMGroupManager getInstance() {
		return INSTANCE;
	}

	/** 取当前用户加入的群并载入本地 */
	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		synchronized (ChatStore.LOCK) {
			String user = ChatStore.requireUser();
			ChatStore.LOADED_GROUPS.clear();
			for (EMGroup group : ChatStore.GROUPS.values()) {
				if (group.getMembers().contains(user)) {
					ChatStore.LOADED_GROUPS.add(group);
				}
			}
			return new ArrayList<EMGroup>(ChatStore.LOADED_GROUPS);
		}
	}

	/** 本地已载入的群 */
	public List<EMGroup> getAllGroups() {
		synchronized (ChatStore.LOCK) {
			return new ArrayList<EMGroup>(ChatStore.LOADED_GROUPS);
		}
	}

	/** 按 id 取群，没有为 null */
	public EMGroup getGroup(String groupId) {
		synchronized (ChatStore.LOCK) {
			return ChatStore.GROUPS.get(groupId);
		}
	}

	/**
	 * 建群：当前用户为群主，连同 members 为成员，并载入本地
	 */
	public EMGroup createGroup(String groupName, String desc, String[] members) throws EaseMobException {
		synchronized (ChatStore.LOCK) {
			String user = ChatStore.requireUser();
			if (TextUtils.isEmpty(groupName)) {
				throw new EaseMobException("群名为空");
			}
			List<String> all = new ArrayList<String>();
			all.add(user);
			for (String member : members) {
				if (!TextUtils.isEmpty(member) && !all.contains(member)) {
					all.add(member);
				}
			}
			String id = "group" + (ChatStore.GROUPS.size() + 1);
			EMGroup group = new EMGroup(id, groupName, desc, user, all);
			ChatStore.GROUPS.put(id, group);
			ChatStore.LOADED_GROUPS.add(group);
			return group;
		}
	}
}
