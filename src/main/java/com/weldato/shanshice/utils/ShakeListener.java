/*
 * Detects shakes from accelerometer readings between start and stop. Each reading is compared with
 * the previous one. When the change is large enough, the OnShakeListener is called, at most once
 * per interval. The first reading after each start only seeds the previous values, so no shake is
 * measured against a stale baseline.
 */
package com.weldato.shanshice.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * 摇一摇监听：加速度计两次读数之差超过阈值即为一次摇动
 */
public class ShakeListener implements SensorEventListener {

	/** 两次读数间加速度变化的阈值(m/s²) */
	private static final float SHAKE_THRESHOLD = 12f;
	/** 两次摇动之间的最短间隔(ms) */
	private static final long SHAKE_INTERVAL = 1000;

	private SensorManager mSensorManager;
	private OnShakeListener mListener;
	private boolean mbStarted = false;
	private boolean mbHasLast = false;
	private float mLastX, mLastY, mLastZ;
	private long mLastShakeTime = -1;

	public ShakeListener(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mListener = listener;
	}

	/** 开始监听加速度计 */
	public void start() {
		// A second start while already registered, or a device without a SensorManager, does
		// nothing.
		if (mbStarted || mSensorManager == null) {
			return;
		}
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			mbHasLast = false;
			// mbStarted follows registerListener's result, so a failed registration leaves start
			// callable again.
			mbStarted = mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/** 停止监听 */
	public void stop() {
		if (mbStarted) {
			mSensorManager.unregisterListener(this);
			mbStarted = false;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Readings that arrive after stop, or that have fewer than three axes, are ignored.
		if (!mbStarted || event.values == null || event.values.length < 3) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		if (!mbHasLast) {
			mbHasLast = true;
			mLastX = x;
			mLastY = y;
			mLastZ = z;
			return;
		}
		float dx = x - mLastX;
		float dy = y - mLastY;
		float dz = z - mLastZ;
		// The previous values advance on every reading, so each step is compared only with the
		// reading just before it.
		mLastX = x;
		mLastY = y;
		mLastZ = z;
		// This is the length of the change vector: dx=8, dy=9, dz=0 gives about 12.04, just over
		// the threshold of 12.
		double delta = Math.sqrt(dx * dx + dy * dy + dz * dz);
		if (delta < SHAKE_THRESHOLD) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		// -1 means no shake has been reported yet. uptimeMillis is monotonic, so wall-clock
		// changes do not affect the gap. Shakes at 5000, 5600 and 6100 ms are reported at 5000 and
		// 6100.
		if (mLastShakeTime >= 0 && now - mLastShakeTime < SHAKE_INTERVAL) {
			return;
		}
		// The time is updated only when a shake is reported, so continuous shaking reports about
		// once per second.
		mLastShakeTime = now;
		if (mListener != null) {
			mListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// 只看读数的变化，精度不影响判断
	}

	/** 摇动回调 */
	public interface OnShakeListener {
		public void onShake();
	}
}
