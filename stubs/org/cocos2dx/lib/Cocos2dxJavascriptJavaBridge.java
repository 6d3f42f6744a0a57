// Stand-in for the Cocos2d-x engine's script bridge (the engine and its scripts are not part of
// this project): each script line is logged under the tag Cocos2dxJavascriptJavaBridge.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
	/**
	 * Evaluates no script here, unlike the engine's bridge.
	 */
	public static void evalString(String value) {
		Log.i("Cocos2dxJavascriptJavaBridge", value);
	}
}
