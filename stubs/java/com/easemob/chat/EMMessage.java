// Stand-in for the chat SDK's message: a text message from one user to a user or a group, kept in
// memory by ChatStore.
package com.easemob.chat;

public class EMMessage {

	private final String from;
	private final String to;
	private final boolean group;
	private final String text;
	private final long msgTime;

	EMMessage(String from, String to, boolean group, String text, long msgTime) {
		this.from = from;
		this.to = to;
		this.group = group;
		this.text = text;
		this.msgTime = msgTime;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	/** 是否群消息（to 为群 id） */
	public boolean isGroup() {
		return group;
	}

	public String getText() {
		return text;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
