/*
 * Schedules a repeating wake-up alarm that broadcasts to AlarmReceiverLogin every 30 seconds, and
 * cancels it on stop. start and stop rebuild an equal PendingIntent with the same receiver and
 * request code 0. That match is how stop finds the alarm that start registered.
 */
package com.weldato.shanshice.utils.bzy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.weldato.shanshice.receiver.AlarmReceiverLogin;
import com.weldato.shanshice.ui.AppContext;

/**
 * 聊天登录重试定时器：每隔一段时间广播给AlarmReceiverLogin，登录成功后停止
 */
public class PPTimer {

	/** 重试间隔(ms) */
	private static final long INTERVAL = 30 * 1000;

	private static PPTimer mInstance;

	private PPTimer() {
	}

	public static synchronized PPTimer getInstance() {
		if (mInstance == null) {
			mInstance = new PPTimer();
		}
		return mInstance;
	}

	/** 开始定时，已在定时则重新计时 */
	public void start() {
		Context context = AppContext.getInstance();
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The first firing is one interval from now on the elapsed clock, which keeps counting
		// during sleep. AlarmManager replaces an existing alarm with a matching intent, so calling
		// start again restarts the count.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + INTERVAL, INTERVAL,
				getPendingIntent(context, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/** 停止定时 */
	public void stop() {
		Context context = AppContext.getInstance();
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// FLAG_NO_CREATE returns null when no matching intent exists, so stop then does nothing.
		PendingIntent pendingIntent = getPendingIntent(context, PendingIntent.FLAG_NO_CREATE);
		if (pendingIntent != null) {
			manager.cancel(pendingIntent);
			pendingIntent.cancel();
		}
	}

	/** 发给AlarmReceiverLogin的广播 */
	private PendingIntent getPendingIntent(Context context, int flag) {
		Intent intent = new Intent(context, AlarmReceiverLogin.class);
		return PendingIntent.getBroadcast(context, 0, intent, flag | PendingIntent.FLAG_IMMUTABLE);
	}
}
