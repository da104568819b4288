/*
 * Stand-in for the SMS verification-code gateway: no message leaves the device. Sending records a
 * random 4-digit code for the phone number (and logs it); checking answers whether a code matches
 * the one recorded for that number.
 */
package cn.smssdk;

import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class SMSSDK {

	private static final String TAG = "SMSSDK";
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Map<String, String> CODES = new HashMap<String, String>();

	/** "Sends" a new code to phone: records it, replacing an earlier one, and logs it. */
	public static synchronized void sendCode(String phone) {
		String code = String.format("%04d", RANDOM.nextInt(10000));
		CODES.put(phone, code);
		Log.i(TAG, "verification code for " + phone + ": " + code);
	}

	/** True when code is the one last sent to phone. */
	public static synchronized boolean checkCode(String phone, String code) {
		String sent = CODES.get(phone);
		return sent != null && sent.equals(code);
	}

	/** The code last sent to phone, or null; the stand-in's inbox for tests. */
	public static synchronized String lastCode(String phone) {
		return CODES.get(phone);
	}
}
