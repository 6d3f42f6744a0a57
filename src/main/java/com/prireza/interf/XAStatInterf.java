/*
 * Analytics adapter: XAMain calls init only after initParams accepts the JSON, and calls upload
 * only while inited returns true.
 */
package com.prireza.interf;

import org.json.JSONObject;

public interface XAStatInterf {
	void init(JSONObject sJson);

	boolean initParams(JSONObject sJson);

	boolean inited();

	void upload(JSONObject sJson);
}
