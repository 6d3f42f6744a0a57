/*
 * Runs the real XAMain against the SDK stubs under Robolectric. It checks what reaches the script
 * and TapDB by reading the log lines the stubs write. startGame builds AppActivity, which rewires
 * XAMain, and then clears the log so that each case sees only its own lines.
 */
package com.prireza.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.melnoto.sanguogj.AppActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapters are singletons that outlive a test, so the cases run in name order, each holding
 * what the earlier ones left: TapDB's init without TapDBAppId comes before the one with it.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class XAMainTest {
	/**
	 * A complete order: d_ renames party and changes payAmount to 6.5 to show that either change
	 * stops the order before any callback.
	 */
	private static final String ORDER = "{\"server_id\":\"1\",\"server_name\":\"s1\",\"role_id\":\"r1\",\"role_name\":\"n\","
			+ "\"role_level\":\"5\",\"vip_level\":\"0\",\"remain_coin\":\"10\",\"party\":\"p\",\"orderId\":\"o1\","
			+ "\"goodsName\":\"gold\",\"goodsDesc\":\"60 gold\",\"payAmount\":\"6\",\"notifyUrl\":\"http://localhost/notify\"}";

	/**
	 * Clearing after setup drops the lines the start wrote, such as TapDB's init, so callbacks()
	 * and tapDB() see only this case.
	 */
	private static void startGame() {
		Robolectric.buildActivity(AppActivity.class).setup();
		ShadowLog.clear();
	}

	/** What reached the game script, as the JSON inside each dybCallback(...) line. */
	private static List<JSONObject> callbacks() throws Exception {
		List<JSONObject> sent = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
			// Cuts off the "dybCallback(" prefix and the closing parenthesis that
			// XAMain.dybCallback adds, leaving the JSON text; a line of any other shape throws
			// here.
			sent.add(new JSONObject(item.msg.substring("dybCallback(".length(), item.msg.length() - 1)));
		}
		return sent;
	}

	private static List<String> tapDB() {
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TapDB")) {
			calls.add(item.msg);
		}
		return calls;
	}

	@Test
	public void a_startInitsTapDBFromStrings() {
		// No startGame here, because the log must keep the TapDB init that creating the activity
		// triggers, with its values read from string resources.
		Robolectric.buildActivity(AppActivity.class).setup();
		assertTrue(tapDB().contains("init appId=tapdb_app_id channel=xiaomi version=1.0"));
		assertEquals(14, XAMain.getChannelFlag());
	}

	@Test
	public void b_initCallsBackOnceAndTapDBNeedsItsAppId() throws Exception {
		startGame();
		// A login before any init sends nothing back, and a second init sends no second callback,
		// so these three calls yield exactly one init callback.
		XAMain.login("{}");
		XAMain.init("{\"AppId\":\"mi\",\"AppKey\":\"key\"}");
		XAMain.init("{\"AppId\":\"mi\",\"AppKey\":\"key\"}");
		List<JSONObject> sent = callbacks();
		assertEquals(1, sent.size());
		assertEquals("init", sent.get(0).getString("callbackType"));

		// Without TapDBAppId the TapDB adapter stays uninited, so this upload never reaches the
		// stub.
		XAMain.upload("{\"eventType\":\"setUser\",\"userId\":\"u1\",\"userName\":\"n\"}");
		assertTrue(tapDB().isEmpty());
	}

	@Test
	public void c_loginSendsOpenIdAndToken() throws Exception {
		startGame();
		// Relies on b_'s init, since in b_ the same login made before init sent nothing back.
		XAMain.login("{}");
		JSONObject login = callbacks().get(0);
		assertEquals("login", login.getString("callbackType"));
		assertEquals("0", login.getString("code"));
		assertFalse(login.getString("openId").isEmpty());
		assertFalse(login.getString("token").isEmpty());
	}

	@Test
	public void d_workAnswersThePaymentResult() throws Exception {
		startGame();
		XAMain.work(ORDER);
		// The stub answers a payment with the code set here. With its default code the first work
		// sends code 1, and with 0 the second sends code 0.
		MiCommplatform.getInstance().setPayResultCode(0);
		XAMain.work(ORDER);
		// A renamed party, a fractional payAmount and bad JSON each stop before payment, so none
		// of them sends a callback.
		XAMain.work(ORDER.replace("\"party\"", "\"guild\""));
		XAMain.work(ORDER.replace("\"payAmount\":\"6\"", "\"payAmount\":\"6.5\""));
		XAMain.work("not json");
		// Restores the stub's default, because the stub's single instance outlives this test.
		MiCommplatform.getInstance().setPayResultCode(-18003);
		List<JSONObject> sent = callbacks();
		assertEquals(2, sent.size());
		assertEquals("work", sent.get(0).getString("callbackType"));
		assertEquals("1", sent.get(0).getString("code"));
		assertEquals("0", sent.get(1).getString("code"));
	}

	@Test
	public void e_uploadReportsUserAndChargeToTapDB() {
		startGame();
		// With TapDBAppId present, TapDB's initParams accepts the JSON, so the uploads below reach
		// the stub.
		XAMain.init("{\"TapDBAppId\":\"tap\",\"TapDBUWD\":1}");
		XAMain.upload("{\"eventType\":\"setUser\",\"userId\":\"u1\",\"userName\":\"n\"}");
		XAMain.upload("{\"eventType\":\"onChargeSuccess\",\"orderId\":\"o1\",\"product\":\"gold\",\"amount\":600,"
				+ "\"currencyType\":\"CNY\",\"payment\":\"mipay\"}");
		List<String> calls = tapDB();
		assertTrue(calls.contains("setUser u1"));
		assertTrue(calls.contains("onCharge orderId=o1 product=gold amount=600 currencyType=CNY payment=mipay"));
	}

	@Test
	public void f_callFuncLogoutAndExit() {
		startGame();
		// callFunc with funcName logout returns an empty string and logs through XALog instead of
		// calling back to the script.
		assertEquals("", XAMain.callFunc("{\"funcName\":\"logout\"}"));
		assertEquals("XiaoMiManager logout", ShadowLog.getLogsForTag("XALog").get(0).msg);

		// The stub confirms exit at once and the adapter then kills the process, which
		// ShadowProcess records instead of dying.
		XAMain.exit();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
