/*
 * Hook for named calls: XAMain.callFunc passes in parsed JSON and returns the string to the
 * script.
 */
package com.prireza.interf;

import org.json.JSONObject;

public interface XACallFuncInterf {
	String callFunc(JSONObject sJson);
}
