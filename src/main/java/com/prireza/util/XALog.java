/*
 * Thin wrapper over android.util.Log that writes info and error lines under the single tag XALog.
 */
package com.prireza.util;

import android.util.Log;

public class XALog {
	private static final String TAG = "XALog";

	public static void I(String msg) {
		Log.i(TAG, msg);
	}

	public static void E(String msg) {
		Log.e(TAG, msg);
	}
}
