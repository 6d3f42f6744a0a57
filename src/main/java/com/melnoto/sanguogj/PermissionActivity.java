/*
 * Gates the start of AppActivity behind a one-time privacy agreement and a one-time runtime
 * permission request. Both outcomes are kept as booleans in a private SharedPreferences file.
 * onCreate shows the dialog only when this activity is the task root, and the dialog's agree path
 * stores the agreement flag and calls startRequestPermission. That method either asks for
 * phone-state and external-storage permissions or goes straight to AppActivity, and once the
 * permission result arrives the request flag is stored so later launches skip the request. If
 * either HTML asset cannot be opened, the dialog is skipped and the flow carries on as if no
 * agreement were needed.
 */
package com.melnoto.sanguogj;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends Activity {
	/**
	 * Name of the SharedPreferences file that holds both the agreement flag and the request flag;
	 * every read and write here goes through it.
	 */
	private final static String PREFS_NAME = "PermissionActivityPrefsFile";

	/**
	 * 判断用户是否同意相关协议
	 */
	public static boolean isAccessSensitiveInformationEnable(Context context) {
		// Returns true below Android 6.0, after a stored agreement, or when either policy asset is
		// missing. It returns false only when both assets open and the user has not agreed yet,
		// which matches the checks in showPrivacyDialog.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}

		if (isPermissionActivityAgree(context)) {
			return true;
		}

		// Opening each asset only proves that it exists; the streams are closed at once and never
		// read.
		try {
			//检查协议文件是否存在
			InputStream userStream = context.getAssets().open("user_protocol.html");
			userStream.close();
			InputStream privacyStream = context.getAssets().open("privacy_policy.html");
			privacyStream.close();
		} catch (IOException e) {
			Log.e("PermissionActivity", e.toString());
			// With a document missing there is nothing to agree to, so access counts as allowed.
			return true;
		}

		return false;
	}

	public static boolean isPermissionActivityAgree(Context context) {
		return getBoolForKey(context, "isPermissionActivityAgree", false);
	}

	public static boolean isPermissionActivityRequest(Context context) {
		return getBoolForKey(context, "isPermissionActivityRequest", false);
	}

	/**
	 * apply() updates the in-memory values at once and writes to disk in the background, so a read
	 * right after this in the same process already sees the new value.
	 */
	public static void setBoolForKey(Context context, String key, boolean value) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	/**
	 * getBoolean throws when the stored value has another type, and the fallback then converts it.
	 * A String is parsed with Boolean.parseBoolean, ignoring case, and an Integer or Float counts
	 * as true when nonzero, so a stored Integer 2 gives true. Any other type yields defaultValue.
	 */
	public static boolean getBoolForKey(Context context, String key, boolean defaultValue) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		try {
			return preferences.getBoolean(key, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
			Object value = preferences.getAll().get(key);
			if (value instanceof String) {
				return Boolean.parseBoolean(value.toString());
			} else if (value instanceof Integer) {
				return (Integer) value != 0;
			} else if (value instanceof Float) {
				return (float) value != 0.0f;
			} else {
				return defaultValue;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Unless this is the root of its task it closes without showing anything, so the agreement
		// flow runs only as the task's first activity.
		if (!isTaskRoot()) {
			finish();
		} else {
			showPrivacyDialog();
		}
	}

	/**
	 * Finishing right after the start takes this activity off the back stack, so pressing back in
	 * AppActivity does not return here.
	 */
	public void jumpToAppActivity() {
		startActivity(new Intent(this, AppActivity.class));
		finish();
	}

	/**
	 * Collects only the permissions that are not yet granted. With none missing it continues
	 * straight to AppActivity; otherwise it requests them with code 1, the code that
	 * onRequestPermissionsResult handles.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void checkAndRequestPermission() {
		List<String> lackedPermission = new ArrayList<>();
		if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
			lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
		}

		if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
			lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		if (lackedPermission.size() == 0) {
			jumpToAppActivity();
		} else {
			// toArray fills the presized array in list order, so with both missing it holds
			// READ_PHONE_STATE and then WRITE_EXTERNAL_STORAGE.
			String[] requestPermissions = new String[lackedPermission.size()];
			lackedPermission.toArray(requestPermissions);
			requestPermissions(requestPermissions, 1);
		}
	}

	private void showPrivacyDialog() {
		// Resource ids are looked up by name at runtime, and getIdentifier returns 0 for a name
		// that does not exist.
		int check_tips_refuse_id = this.getResources().getIdentifier("check_tips_refuse", "string", this.getPackageName());
		int check_tips_no_check_id = this.getResources().getIdentifier("check_tips_no_check", "string", this.getPackageName());
		int opt_protocol_id = this.getResources().getIdentifier("opt_protocol", "string", this.getPackageName());
		int opt_privacy_id = this.getResources().getIdentifier("opt_privacy", "string", this.getPackageName());

		//判断是否同意过
		if (isPermissionActivityAgree(this)) {
			startRequestPermission();
			return;
		}

		//检查是否存在
		try {
			InputStream userStream = this.getAssets().open("user_protocol.html");
			userStream.close();
			InputStream privacyStream = this.getAssets().open("privacy_policy.html");
			privacyStream.close();
		} catch (IOException e) {
			//文件不在，不弹出
			startRequestPermission();
			return;
		}

		// The dialog shows itself in its constructor, so the listener and the width below are
		// applied to a dialog that is already on screen.
		PrivacyDialog privacyDialog = new PrivacyDialog(this);
		privacyDialog.setOnClickListener(new PrivacyDialog.OnClickListener() {
			@Override
			public void onBackPressed() {
				privacyDialog.dismiss();
				finish();
			}

			@Override
			public void onProtocol() {
				Intent intent = new Intent(PermissionActivity.this, PrivacyPolicyActivity.class);
				// Passes the string resource id, not its text; PrivacyPolicyActivity compares it
				// with opt_privacy to pick which asset to load.
				intent.putExtra("title", opt_protocol_id);
				startActivity(intent);
			}

			@Override
			public void onPrivacy() {
				Intent intent = new Intent(PermissionActivity.this, PrivacyPolicyActivity.class);
				intent.putExtra("title", opt_privacy_id);
				startActivity(intent);
			}

			@Override
			public void onAgree(boolean check) {
				// Agreeing counts only when the checkbox is ticked; otherwise the dialog stays
				// open and a toast explains why.
				if (check) {
					privacyDialog.dismiss();

					setBoolForKey(PermissionActivity.this, "isPermissionActivityAgree", true);

					startRequestPermission();
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(PermissionActivity.this, getString(check_tips_no_check_id), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

			@Override
			public void onRefuse() {
				// Refusing only shows a toast and leaves the dialog open; the user leaves without
				// agreeing through back, which finishes this activity.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(PermissionActivity.this, getString(check_tips_refuse_id), Toast.LENGTH_SHORT).show();
					}
				});
			}
		});

		//设置宽度
		Display d = getWindowManager().getDefaultDisplay();
		// Sets the dialog width to 90 percent of the display width, for example 972 pixels on a
		// display 1080 pixels wide.
		WindowManager.LayoutParams p = privacyDialog.getWindow().getAttributes();
		p.width = (int) (d.getWidth() * 0.9);
		privacyDialog.getWindow().setAttributes(p);
	}

	public void startRequestPermission() {
		// The permission request runs at most once, because after any result the stored request
		// flag sends later launches straight to AppActivity. Versions below 6.0 always go straight
		// there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isPermissionActivityRequest(this)) {
			checkAndRequestPermission();
		} else {
			jumpToAppActivity();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1:
				// The flag is stored whatever the user chose, and the app continues to AppActivity
				// whether or not the permissions were granted.
				setBoolForKey(this, "isPermissionActivityRequest", true);

				boolean granted = true;
				for (int ret : grantResults) {
					granted &= ret == PackageManager.PERMISSION_GRANTED;
				}

				jumpToAppActivity();
				break;
		}
	}
}
