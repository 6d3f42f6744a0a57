/*
 * Forwards game analytics events to the static TapDB API. sharedManager builds one instance bound
 * to the main activity. initParams reads settings from a JSON config, and init only turns on the
 * flag that inited reports. onCreate starts TapDB from the app's string resources. upload then
 * maps each event type to a TapDB call, and whether charges are reported depends on the
 * uploadWorkData flag set by initParams.
 */
package com.prireza.sdks.tapdb;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.tds.tapdb.sdk.TapDB;
import com.prireza.interf.XALifeCycleInterf;
import com.prireza.interf.XAStatInterf;
import com.prireza.main.XAMain;
import com.prireza.util.XALog;
import com.melnoto.sanguogj.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TapDBManager implements XALifeCycleInterf, XAStatInterf{
	/**
	 * Creates the instance on the first call and binds it to whatever XAMain.activity holds at
	 * that moment; later calls return the same object without rebinding the activity.
	 */
	public static TapDBManager		sharedManager() {
		if ( xamanager == null ) {
			xamanager = new TapDBManager();
			xamanager.setActivity(XAMain.activity);
		}
		return xamanager;
	}
	private static TapDBManager		xamanager = null;
	private Activity    			activity;
	private String					appId;
	private String					channel;
	private String					gameVersion;
	private boolean					requestPermission;
	private boolean		_enabled =	false;
	/**
	 * Stays false unless the config has TapDBUWD equal to 1; a value of 2, for example, gives
	 * false.
	 */
	private boolean		uploadWorkData = false;//是否上传充值流水数据
	
	public Activity					getActivity						() { return activity;}
	public String					getAppid						() { return appId;}
	public String					getChannel						() { return channel;}
	public String					getGameVersion					() { return gameVersion;}
	public boolean					getRequestPermission			() { return requestPermission;}
	
	/**
	 * The argument is ignored; this only sets the flag that inited() returns.
	 */
	public void init(JSONObject sJson) {
		_enabled = true;
	}

	/**
	 * Returns true only when TapDBAppId is present; absent optional keys fall back to "android",
	 * "1.0" and false. If a later key has the wrong type, the JSONException leaves the fields
	 * already set in place and the method returns false.
	 */
	public boolean initParams(JSONObject json) {
		boolean ret = false;

		try {
			if ( json.has("TapDBAppId") ) {
				setAppid(json.getString("TapDBAppId"));
				if(json.has("TapDBChannel")){
					setChannel(json.getString("TapDBChannel"));
				}else{
					setChannel("android");
				}
				if(json.has("TapDBVersion")){
					setGameVersion(json.getString("TapDBVersion"));
				}else{
					setGameVersion("1.0");
				}
				if ( json.has("requestpermission")) {
					setRequestPermission(json.getBoolean("requestpermission"));
				}else{
					setRequestPermission(false);
				}
				
				// When TapDBUWD is absent, the previous value of uploadWorkData is kept.
				if(json.has("TapDBUWD")){
					uploadWorkData = (json.getInt("TapDBUWD") == 1);
				}
				
				XALog.I("TapDBManager InitParams appId: " + getAppid());
				ret = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public boolean inited() {
		return _enabled;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	public void setAppid(String appId) {
		this.appId = appId;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public void setGameVersion(String version) {
		this.gameVersion = version;
	}
	public void setRequestPermission(boolean requestPermission){
		this.requestPermission = requestPermission;
	} 
	
	public void upload(JSONObject sJson) {
		XALog.I("TapDBManager upload: " + sJson);
		
		try {
			// A missing eventType or a missing field for the chosen branch throws JSONException,
			// which is logged, and no later TapDB call in this method runs.
			String eventType = sJson.getString("eventType");
			// Both event names set the user id and the name, so both userId and userName are
			// required for them.
			if(eventType.equals("setUser") || eventType.equals("complete_registration")){
				TapDB.setUser(sJson.getString("userId"));
				TapDB.setName(sJson.getString("userName"));
			}else if(eventType.equals("setLevel")){
				TapDB.setLevel(sJson.getInt("level"));
			}else if(eventType.equals("setServer")){
				TapDB.setServer(sJson.getString("server"));
			}
			
			// Charge events reach TapDB only when uploadWorkData is on, and only onChargeSuccess
			// produces a call, with amount read as a long.
			if(uploadWorkData){
				if(!eventType.equals("onChargeRequest")){
					if(eventType.equals("onChargeSuccess")){
						TapDB.onCharge(sJson.getString("orderId"),
								sJson.getString("product"),
								sJson.getLong("amount"),
								sJson.getString("currencyType"),
								sJson.getString("payment"));
					}else if(eventType.equals("onChargeFail")){
				
					}else if(eventType.equals("onChargeOnlySuccess")){
				
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void lifeCycle(int nStatus) {
		
	}

	/**
	 * Starts TapDB with values from string resources, not with the fields parsed by initParams.
	 * The activity must already be set through sharedManager, because a null activity makes
	 * getString throw NullPointerException.
	 */
	public void onCreate(Bundle savedInstanceState) {
		Activity mainActivity = getActivity();
		TapDB.init(mainActivity, mainActivity.getString(R.string.TapDB_AppId), mainActivity.getString(R.string.TapDB_Channel),mainActivity.getString(R.string.TapDB_Version));
	}
	public void onStart() {
		
	}
	public void onPause() {
		
	}
	public void onResume() {
		
	}
	public void onSaveInstanceState(Bundle outState) {
		
	}
	public void onRestoreInstanceState(Bundle savedInstanceState) {

	}
	public void onConfigurationChanged(Configuration newConfig) {
		
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	public void onNewIntent(Intent intent) {
		
	}
	public void onRestart() {
		
	}
	public void onStop() {
		
	}
	public void onDestroy() {
		
	}
	public void onBackPressed() {
		
	}

}
