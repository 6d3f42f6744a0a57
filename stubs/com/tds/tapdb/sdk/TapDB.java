// Stand-in for the TapDB analytics SDK: nothing is sent; each call is logged under the tag TapDB.
package com.tds.tapdb.sdk;

import android.content.Context;
import android.util.Log;

public class TapDB {
	private static final String TAG = "TapDB";

	public static void init(Context context, String appId, String channel, String version) {
		Log.i(TAG, "init appId=" + appId + " channel=" + channel + " version=" + version);
	}

	public static void setUser(String userId) {
		Log.i(TAG, "setUser " + userId);
	}

	public static void setName(String name) {
		Log.i(TAG, "setName " + name);
	}

	public static void setLevel(int level) {
		Log.i(TAG, "setLevel " + level);
	}

	public static void setServer(String server) {
		Log.i(TAG, "setServer " + server);
	}

	public static void onCharge(String orderId, String product, long amount, String currencyType, String payment) {
		Log.i(TAG, "onCharge orderId=" + orderId + " product=" + product + " amount=" + amount
				+ " currencyType=" + currencyType + " payment=" + payment);
	}
}
