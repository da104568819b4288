// Stand-in for the chat SDK's entry point: init() starts the in-memory chat service of ChatStore,
// isLoggedIn() tells whether a user is logged in to it.
package com.easemob.chat;

import android.content.Context;

import com.easemob.util.EMLog;

public class EMChat {

	private static final EMChat INSTANCE = new EMChat();

	private EMChat() {
	}

	public static EMChat getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		synchronized (ChatStore.LOCK) {
			ChatStore.sInited = true;
		}
		EMLog.d("EMChat", "init by " + context.getPackageName());
	}

	public boolean isLoggedIn() {
		synchronized (ChatStore.LOCK) {
			return ChatStore.sCurrentUser != null;
		}
	}
}
