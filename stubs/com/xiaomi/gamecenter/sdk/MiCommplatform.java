// Stand-in for the Xiaomi game-center SDK's sign-in, billing and exit dialog: a local account signs
// in, a payment answers unpaid (-18003) unless a test has set another code, and exit is confirmed.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

public class MiCommplatform {
	private static MiCommplatform instance;

	private final String uid = UUID.randomUUID().toString();
	private int payResultCode = -18003;

	public static MiCommplatform getInstance() {
		if (instance == null) {
			instance = new MiCommplatform();
		}
		return instance;
	}

	public void onUserAgreed(Activity activity) {
	}

	/**
	 * Answers at once with code 0 and a fresh session id, without the sign-in screen that the real
	 * SDK shows.
	 */
	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		listener.finishLoginProcess(0, new MiAccountInfo(uid, UUID.randomUUID().toString()));
	}

	/** Only a test's own call sets this; the stand-in takes no payment. */
	public void setPayResultCode(int code) {
		payResultCode = code;
	}

	public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
		listener.finishPayProcess(payResultCode);
	}

	public void miAppExit(Activity activity, OnExitListner listener) {
		listener.onExit(10001);
	}
}
