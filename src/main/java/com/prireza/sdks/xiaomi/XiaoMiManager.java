/*
 * Connects the MiCommplatform game-center SDK to the game's script layer through
 * XAMain.dybCallback. A single instance from sharedManager stores the app credentials in
 * initParams. init then enables the manager and reports an init callback, and only after that does
 * login take effect. Payment takes two calls in order: workParams builds a MiBuyInfo and keeps it,
 * then work hands it to miUniPay and turns the result code into a "work" callback. Most lifecycle
 * hooks do nothing.
 */
package com.prireza.sdks.xiaomi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Process;

import com.prireza.interf.XACallFuncInterf;
import com.prireza.interf.XAGameInterf;
import com.prireza.interf.XALifeCycleInterf;
import com.prireza.interf.XAStatInterf;
import com.prireza.interf.XAWorkInterf;
import com.prireza.main.XAMain;
import com.prireza.util.XALog;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaoMiManager  implements XACallFuncInterf, XAGameInterf, XALifeCycleInterf, XAStatInterf, XAWorkInterf {
	private static final String TAG = "XiaoMiManager";
	
	private Activity 			activity;
	private static XiaoMiManager		_manager = null;
	/**
	 * Holds 0 until init sets it to 2. initParams returns early once it is above 0, and a repeated
	 * init returns early once it is above 1.
	 */
	private int					_init_ing = 0;
	private boolean 			_enabled = false;
	/**
	 * Written by a successful workParams and read by work. It is null until then, and a failed
	 * workParams leaves the previous order in place.
	 */
	MiBuyInfo 					_payParams = null;
	/**
	 * Set by initParams; _AppId is later sent as the order's cpUserInfo in workParams.
	 */
	private	static String 		_AppId = null;
	private	static String 		_AppKey = null;
	
	/**
	 * Copies every entry into a JSONObject and passes it to XAMain.dybCallback. All values are
	 * strings, for example code "0", and if put throws, nothing is sent.
	 */
	private void				sendMessageToJS( Map<String,String> params ) {
		try {
			JSONObject paramsJson = new JSONObject();
			for(String key: params.keySet()) {
				paramsJson.put(key, params.get(key));
			}
			XAMain.dybCallback(paramsJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Creates the instance on the first call and binds it to XAMain.activity at that moment; later
	 * calls reuse it.
	 */
	public static XiaoMiManager			sharedManager() {
		if ( _manager == null ) {
			_manager = new XiaoMiManager();
			_manager.setActivity(XAMain.activity);
		}
		return _manager;
	}
	
	public Activity					getActivity() {
		return activity;
	}
	
	public void 					setActivity(Activity act) {
		activity = act;
	}
	
	@Override
	public int 						getChannelFlag() {
		return 14;
	}
	
	@Override
	public void 					exit() {//退出游戏后需要主动杀死进程
		XALog.I("XiaoMiManager exit");
		// Only result code 10001 ends the process; any other code returns control to the game
		// without further action.
		MiCommplatform.getInstance().miAppExit(activity,new OnExitListner() {
			public void onExit(int code) {
				if (code == 10001) {
					Process.killProcess(Process.myPid());
				}
			}
		});
	}
	
	@Override
	public void 					login(final JSONObject sJson) {
		XALog.I("XiaoMiManager login");
		// Before init has enabled the manager, login does nothing and sends no callback.
		if ( !_enabled ) return;
		MiCommplatform.getInstance().onUserAgreed(activity);
		MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
			public void finishLoginProcess(int code, MiAccountInfo sAccount) {
				// Only code 0 reaches the script layer, with the uid as openId and the session id
				// as token. -102 ends the process, and the other codes only log, so the script
				// gets no login callback for them.
				switch (code) {
    			case 0://登录成功
    				XALog.I("XiaoMiManager 登录成功");
    				String uid = sAccount.getUid(); // 用户登陆成功后获得的 uid
    				String session = sAccount.getSessionId(); // session id
    				
    				Map<String,String> params = new HashMap<String,String>();
					params.put("callbackType", "login");
					params.put("code", "0");
					params.put("openId", uid);
					params.put("token", session);
					sendMessageToJS(params);
    				break;
    				
    			case -18006://登录操作正在进行中
    				XALog.I("XiaoMiManager 登录操作正在进行中 ");
    				break;
    				
    			case -102://登录失败
    				XALog.I("XiaoMiManager 登录失败 ");
    				Process.killProcess(Process.myPid());
    				break;
    				
    			case -12://取消登录
    				XALog.I("XiaoMiManager 取消登录 ");
    				break;
    				
    			default:
    				XALog.I("XiaoMiManager 登录失败 ");
    				break;
				}
			}
			
		});
	}

	@Override
	public void						logout() {
		XALog.I("XiaoMiManager logout");
		
	}

	@Override
	public void 					init(JSONObject sJson) {
		XALog.I("XiaoMiManager init");
		// A repeated init returns here, so the init callback with code "0" is sent at most once
		// for this instance.
		if ( _init_ing > 1 ) return;
		_init_ing=2;
		_enabled = true;

		Map<String,String> params = new HashMap<String,String>();
		params.put("callbackType", "init");
		params.put("code", "0");
		sendMessageToJS(params);		
	}
	
	@Override
	public boolean 					initParams(JSONObject sJson) {
		XALog.I("XiaoMiManager initParams");
		if ( _init_ing > 0 ) return true;

		try {
			_AppId = sJson.getString("AppId");
			_AppKey = sJson.getString("AppKey");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return true;
	}

	@Override
	public boolean					inited() {
		return _enabled;
	}

	@Override
	public void 					lifeCycle(int nStatus) {
		XALog.I("XiaoMiManager lifeCycle, Status : " + nStatus);
		// Only checks the enabled flag and logs; no status value triggers any action.
		if ( !_enabled ) {
			XALog.E("渠道未初始化!");
			return;
		}
	}

	@Override
	public void						onActivityResult( int requestCode, int resultCode, Intent data ) {
	}

	@Override
	public void						onNewIntent( Intent intent ) {
	}
	
	@Override
	public void 					onBackPressed() {
	}
	
	@Override
	public void 					onCreate( Bundle savedInstanceState ) {
	}

	@Override
	public void 					onStart() {

	}
	
	@Override
	public void 					onPause() {
	}

	@Override
	public void 					onResume() {
	}

	@Override
	public void 					onStop() {
	}

	@Override
	public void 					onDestroy() {
	}
	
	@Override
	public void 					onConfigurationChanged( Configuration newConfig ) {
	}
	
	@Override
	public void 					onRestart() {
	}
	
	@Override
	public void 					onSaveInstanceState( Bundle outState ) {
	}

	@Override
	public void 					onRestoreInstanceState( Bundle savedInstanceState ) {
	}
	
	@Override
	public String 					callFunc(final JSONObject sJson) {
		if ( sJson.has("funcName") ) {
			try {
				String funcName = sJson.getString("funcName");
				if( funcName.equals("showFloatButton") ){
				}else if(funcName.equals("hideFloatButton") ){
				}
				else if( funcName.equals("exitGame") ){
				}else if( funcName.equals("logout") ){
					logout();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		return "";
	}

	@Override
	public void 					upload(JSONObject sJson) {
		XALog.I("XiaoMiManager upload " + sJson);
		// Before init, events are rejected with an error log; otherwise a missing field for the
		// matched event type throws JSONException, which is logged.
		if ( !_enabled ) {
			XALog.E("渠道未初始化!");
			return;
		}	
		try {
			String eventType = sJson.getString("eventType");
			if (eventType.equals("create_role")){
				String roleId = sJson.getString("roleId");
				String zoneID = sJson.getString("serverId");
			}else if( eventType.equals("setLevel") ) {
				int iLevel = sJson.getInt("roleLevel");

			}else if(eventType.equals("role_login_success")){
				String roleId = sJson.getString("roleId");
				String roleName = sJson.getString("roleName");
				String roleLevel = sJson.getString("roleLevel");
				String zoneID = sJson.getString("serverId");
				String zoneName = sJson.getString("serverName");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean workParams(JSONObject sJson) {
		XALog.I("XiaoMiManager workParams, sJson: " + sJson);
		try {
			String zoneID = sJson.getString("server_id");
			String zoneName = sJson.getString("server_name");
			String userID = sJson.getString("role_id");
			String userName = sJson.getString("role_name");
			String userLevel = sJson.getString("role_level");
			String userVip = sJson.getString("vip_level");
			String balance = sJson.getString("remain_coin");
			String userParty = sJson.getString("party");
			
			String orderId = sJson.getString("orderId");
			String product_Name = sJson.getString("goodsName");
			String product_Desc = sJson.getString("goodsDesc");
			String product_Price = sJson.getString("payAmount");
			
			String product_URL = sJson.getString("notifyUrl");
			
			// These role and server details go into the order's extra info bundle.
			Bundle extras = new Bundle();
			extras.putString("balance",balance);
			extras.putString("vip",userVip);
			extras.putString("lv",userLevel);
			extras.putString("partyName",userParty);
			extras.putString("roleName",userName);
			extras.putString("roleId",userID);
			extras.putString("serverName",zoneName);
			
			MiBuyInfo payParams = new MiBuyInfo();
			payParams.setCpOrderId(orderId);
			// _AppId is null here if initParams never stored it.
			payParams.setCpUserInfo(_AppId);
			// payAmount must be a whole-number string; "6.5" makes Integer.parseInt throw
			// NumberFormatException, which returns false like a missing key.
			payParams.setAmount(Integer.parseInt(product_Price));
			payParams.setExtraInfo(extras);
			_payParams = payParams;
			
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}		
	
	@Override 
	public void 					work() {
		XALog.I("XiaoMiManager work ");
		MiCommplatform.getInstance().miUniPay(activity, _payParams, new OnPayProcessListener() {
		 
		 	@Override
		    public void finishPayProcess(int code) {
		 		Map<String,String> params = new HashMap<String,String>();
		 		// Result 0 sends code "0", -18004 sends "2" and -18003 sends "1". -18006 and every
		 		// other code only log, so the script gets no work callback for them.
		 		switch (code) {
		 			case 0:
		 				XALog.I("XiaoMiManager 支付成功");
			 			params.put("callbackType", "work");
			 			params.put("code", "0");
			 			sendMessageToJS(params);
			    		
		 			break;
		 			case -18004:
		 				XALog.I("XiaoMiManager 取消购买");
		 				params.put("callbackType", "work");
			 			params.put("code", "2");
			 			sendMessageToJS(params);
		 			break;
		 			case -18003:
		 				XALog.I("XiaoMiManager 支付失败");
		 				params.put("callbackType", "work");
		 				params.put("code", "1");
		 				sendMessageToJS(params);
		 			break;
		 			case -18006://操作正在进行中
		 				XALog.I("XiaoMiManager 操作正在进行中");
					break;
					default:
		 				XALog.I("XiaoMiManager 购买失败");
					break;
				}
			}
		});
	}
}
