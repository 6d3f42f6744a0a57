/*
 * Shows one of the two bundled HTML documents in a WebView under a title. The caller passes a
 * string resource id in the "title" extra, which is shown as the title and also selects the
 * document: privacy_policy.html when it equals opt_privacy, otherwise user_protocol.html. Without
 * the extra the privacy document is shown.
 */
package com.melnoto.sanguogj;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PrivacyPolicyActivity extends Activity {

	private static final String TAG = PrivacyPolicyActivity.class.getSimpleName();

	private TextView text_privacy_title;
	private Button btn_back;
	private WebView web_view;
	private FrameLayout web_view_container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int activity_privacy_policy_id = this.getResources().getIdentifier("activity_privacy_policy", "layout", this.getPackageName());
		int btn_back_id = this.getResources().getIdentifier("btn_back", "id", this.getPackageName());
		int opt_privacy_id = this.getResources().getIdentifier("opt_privacy", "string", this.getPackageName());

		setContentView(activity_privacy_policy_id);
		btn_back = findViewById(btn_back_id);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Falls back to opt_privacy when no title extra was sent.
		initView(getIntent().getIntExtra("title", opt_privacy_id));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Detaches the WebView from its container first, so it is no longer in the view tree when
		// destroy releases it.
		web_view_container.removeAllViews();
		web_view.destroy();
	}

	private void initView(int title_id) {
		int text_privacy_title_id = this.getResources().getIdentifier("text_privacy_title", "id", this.getPackageName());
		int web_view_container_id = this.getResources().getIdentifier("web_view_container", "id", this.getPackageName());
		int opt_privacy_id = this.getResources().getIdentifier("opt_privacy", "string", this.getPackageName());

		text_privacy_title = findViewById(text_privacy_title_id);
		text_privacy_title.setText(title_id);
		web_view_container = findViewById(web_view_container_id);

		// Created with the application context rather than the activity and added in code, so
		// onDestroy can remove it and destroy it.
		web_view = new WebView(getApplicationContext());

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		web_view.setLayoutParams(params);

		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		web_view.setWebViewClient(new WebViewClient());
		web_view_container.addView(web_view);

		// Any id other than opt_privacy, including opt_protocol, loads the user protocol.
		if (opt_privacy_id == title_id) {
			web_view.loadUrl("file:///android_asset/privacy_policy.html");
		} else {
			web_view.loadUrl("file:///android_asset/user_protocol.html");
		}
	}
}
