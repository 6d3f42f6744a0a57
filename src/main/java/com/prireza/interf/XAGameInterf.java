/*
 * Account actions of the channel adapter, which XAMain forwards unchanged: login, logout, exit and
 * the channel flag.
 */
package com.prireza.interf;

import org.json.JSONObject;

public interface XAGameInterf {
	int getChannelFlag();

	void login(JSONObject sJson);

	void logout();

	void exit();
}
