/*
 * Activity lifecycle hooks that XAMain sends to each adapter in array order. XAMain calls only
 * onCreate, from its own onCreate, and lifeCycle, with the script's status number.
 */
package com.prireza.interf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface XALifeCycleInterf {
	void onCreate(Bundle savedInstanceState);

	void onStart();

	void onRestart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	void onSaveInstanceState(Bundle outState);

	void onRestoreInstanceState(Bundle savedInstanceState);

	void onConfigurationChanged(Configuration newConfig);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onNewIntent(Intent intent);

	void onBackPressed();

	/**
	 * The status number arrives unchanged from XAMain.lifeCycle, and XAMain gives its values no
	 * meaning.
	 */
	void lifeCycle(int nStatus);
}
