/*
 * Two-step job: XAMain calls work only after workParams has accepted the parsed JSON.
 */
package com.prireza.interf;

import org.json.JSONObject;

public interface XAWorkInterf {
	boolean workParams(JSONObject sJson);

	void work();
}
