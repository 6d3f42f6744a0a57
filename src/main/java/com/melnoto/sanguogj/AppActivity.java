/*
 * Starts the game: on creation the activity stores itself in XAMain.activity and passes its saved
 * state to every lifecycle adapter.
 */
package com.melnoto.sanguogj;

import android.app.Activity;
import android.os.Bundle;

import com.prireza.main.XAMain;

/**
 * The game's activity: hands its start to XAMain, which creates the SDK adapters.
 */
public class AppActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XAMain.onCreate(this, savedInstanceState);
	}
}
