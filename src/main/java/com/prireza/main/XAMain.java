/*
 * Routes calls from the game script to the SDK adapters that onCreate wires up. XiaoMiManager
 * serves as the game, work and named-call adapter, and with TapDBManager as a stat and lifecycle
 * adapter. Each script-facing method parses its JSON text and forwards it. Adapters answer through
 * dybCallback, which sends the JSON to the script bridge as a dybCallback(...) line. onCreate must
 * run first, because gameSDK, workSDK and callFuncSDK stay null until it does.
 */
package com.prireza.main;

import android.app.Activity;
import android.os.Bundle;

import com.prireza.interf.XACallFuncInterf;
import com.prireza.interf.XAGameInterf;
import com.prireza.interf.XALifeCycleInterf;
import com.prireza.interf.XAStatInterf;
import com.prireza.interf.XAWorkInterf;
import com.prireza.sdks.tapdb.TapDBManager;
import com.prireza.sdks.xiaomi.XiaoMiManager;
import com.prireza.util.XALog;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge between the game script and the SDK adapters: the script calls the static methods with
 * JSON text, and every adapter answers through dybCallback.
 */
public class XAMain {
	public static Activity				activity;
	private static XAGameInterf			gameSDK;
	private static XAWorkInterf			workSDK;
	private static XACallFuncInterf		callFuncSDK;
	/**
	 * These arrays stay empty until onCreate, so init, upload and lifeCycle do nothing if the
	 * script calls them first.
	 */
	private static XAStatInterf[]		statSDKs = {};
	private static XALifeCycleInterf[]	lifeCycleSDKs = {};

	public static void					onCreate(Activity act, Bundle savedInstanceState) {
		// The adapters copy activity when they are first created, so it is set before them.
		activity = act;
		XiaoMiManager channel = XiaoMiManager.sharedManager();
		TapDBManager tapDB = TapDBManager.sharedManager();
		gameSDK = channel;
		workSDK = channel;
		callFuncSDK = channel;
		// Array order is call order: every loop reaches XiaoMiManager before TapDBManager.
		statSDKs = new XAStatInterf[] { channel, tapDB };
		lifeCycleSDKs = new XALifeCycleInterf[] { channel, tapDB };
		for (XALifeCycleInterf sdk : lifeCycleSDKs) {
			sdk.onCreate(savedInstanceState);
		}
	}

	/**
	 * Bad JSON never throws back to the script: it is logged and replaced by an empty object, so
	 * adapters see missing keys instead. For example, work("not json") reaches workParams with {}.
	 */
	private static JSONObject			parse(String sJson) {
		try {
			return new JSONObject(sJson);
		} catch (JSONException e) {
			XALog.E("XAMain bad json: " + sJson);
			return new JSONObject();
		}
	}

	/**
	 * Every stat adapter judges the same JSON on its own, and one that rejects it is skipped while
	 * the others still init.
	 */
	public static void					init(String sJson) {
		JSONObject json = parse(sJson);
		for (XAStatInterf sdk : statSDKs) {
			if (sdk.initParams(json)) {
				sdk.init(json);
			}
		}
	}

	public static void					login(String sJson) {
		gameSDK.login(parse(sJson));
	}

	public static void					logout() {
		gameSDK.logout();
	}

	public static void					exit() {
		gameSDK.exit();
	}

	public static int					getChannelFlag() {
		return gameSDK.getChannelFlag();
	}

	public static void					work(String sJson) {
		if (workSDK.workParams(parse(sJson))) {
			workSDK.work();
		}
	}

	/**
	 * An adapter whose inited is false drops the event silently.
	 */
	public static void					upload(String sJson) {
		JSONObject json = parse(sJson);
		for (XAStatInterf sdk : statSDKs) {
			if (sdk.inited()) {
				sdk.upload(json);
			}
		}
	}

	public static String				callFunc(String sJson) {
		return callFuncSDK.callFunc(parse(sJson));
	}

	public static void					lifeCycle(int nStatus) {
		for (XALifeCycleInterf sdk : lifeCycleSDKs) {
			sdk.lifeCycle(nStatus);
		}
	}

	/**
	 * The object's text is spliced into script source, so a callback becomes a line such as
	 * dybCallback({"callbackType":"init"}).
	 */
	public static void					dybCallback(JSONObject sJson) {
		XALog.I("XAMain dybCallback: " + sJson);
		Cocos2dxJavascriptJavaBridge.evalString("dybCallback(" + sJson + ")");
	}
}
