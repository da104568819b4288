// Stand-in for the chat SDK's conversation: the messages the logged-in user exchanged with one peer
// (or in one group), oldest first, as ChatStore holds them.
package com.easemob.chat;

import java.util.List;

public class EMConversation {

	private final String userName;
	private final boolean group;
	private final List<EMMessage> messages;

	EMConversation(String userName, boolean group, List<EMMessage> messages) {
		this.userName = userName;
		this.group = group;
		this.messages = messages;
	}

	/** 对方用户名，群会话为群 id */
	public String getUserName() {
		return userName;
	}

	public boolean isGroup() {
		return group;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	/** 最后一条消息，没有时为 null */
	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}
}
