/*
 * Builds a modal agreement dialog from resources looked up by name and reports each user action to
 * a single OnClickListener. The constructor applies the theme and layout, turns off cancelling,
 * shows the dialog and then wires up its views, so the caller sets the listener while the dialog
 * is already visible. Two key phrases inside the checkbox sentence become tappable links for the
 * protocol and privacy documents. The agree button passes along the checkbox state at the moment
 * it is clicked.
 */
package com.melnoto.sanguogj;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public class PrivacyDialog extends Dialog {

	/**
	 * Null until setOnClickListener runs; every callback checks it, so taps made before then are
	 * ignored.
	 */
	private OnClickListener onClickListener = null;

	public PrivacyDialog(Context context) {
		// The theme and the layout are both resolved by name at runtime rather than through R
		// constants.
		super(context, context.getResources().getIdentifier("PrivacyThemeDialog", "style", context.getPackageName()));

		setContentView(context.getResources().getIdentifier("dialog_privacy", "layout", context.getPackageName()));

		// Because the dialog is not cancelable, neither back nor a tap outside closes it on its
		// own; back is routed to the listener instead.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		show();

		initView(context);
	}

	private void initView(Context context) {
		int tv_protocol_main_id = context.getResources().getIdentifier("tv_protocol_main", "id", context.getPackageName());
		int cb_protocol_id = context.getResources().getIdentifier("cb_protocol", "id", context.getPackageName());
		int tv_protocol_checkbox_id = context.getResources().getIdentifier("tv_protocol_checkbox", "id", context.getPackageName());
		int btn_refuse_id = context.getResources().getIdentifier("btn_refuse", "id", context.getPackageName());
		int btn_agree_id = context.getResources().getIdentifier("btn_agree", "id", context.getPackageName());
		int protocol_checkbox_content_id = context.getResources().getIdentifier("protocol_checkbox_content", "string", context.getPackageName());
		int privacy_tips_key1_id = context.getResources().getIdentifier("privacy_tips_key1", "string", context.getPackageName());
		int privacy_tips_key2_id = context.getResources().getIdentifier("privacy_tips_key2", "string", context.getPackageName());
		int blue_id = context.getResources().getIdentifier("colorBlue", "color", context.getPackageName());

		TextView tv_protocol_main = findViewById(tv_protocol_main_id);
		// Lets the main text scroll within its own bounds.
		tv_protocol_main.setMovementMethod(ScrollingMovementMethod.getInstance());

		final CheckBox cb_protocol = findViewById(cb_protocol_id);
		TextView tv_protocol_checkbox = findViewById(tv_protocol_checkbox_id);
		TextView btn_refuse = findViewById(btn_refuse_id);
		TextView btn_agree = findViewById(btn_agree_id);

		String content = context.getResources().getString(protocol_checkbox_content_id);
		String key1 = context.getResources().getString(privacy_tips_key1_id);
		String key2 = context.getResources().getString(privacy_tips_key2_id);

		// Finds each key phrase inside the checkbox sentence. Every span below covers start up to
		// start plus the key length, so a key found at index 5 with 4 characters spans indexes 5
		// to 9.
		int startIndex1 = content.indexOf(key1);
		int startIndex2 = content.indexOf(key2);

		SpannableString spannable = new SpannableString(content);
		// Both phrases are drawn in colorBlue.
		spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(blue_id)), startIndex1, startIndex1 + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(blue_id)), startIndex2, startIndex2 + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// Passing true makes 14 a size in density-independent pixels, not in raw pixels.
		spannable.setSpan(new AbsoluteSizeSpan(14, true), startIndex1, startIndex1 + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannable.setSpan(new AbsoluteSizeSpan(14, true), startIndex2, startIndex2 + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// The first phrase opens the protocol and the second opens the privacy document.
		// Overriding updateDrawState without calling super skips the default link styling, so
		// there is no underline and the blue span's color stays.
		spannable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View view) {
				if (onClickListener != null) {
					onClickListener.onProtocol();
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		}, startIndex1, startIndex1 + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View view) {
				if (onClickListener != null) {
					onClickListener.onPrivacy();
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		}, startIndex2, startIndex2 + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// The transparent highlight hides the flash on tap, and LinkMovementMethod is what makes
		// the ClickableSpans respond to touches.
		tv_protocol_checkbox.setHighlightColor(Color.TRANSPARENT);
		tv_protocol_checkbox.setMovementMethod(LinkMovementMethod.getInstance());
		tv_protocol_checkbox.setText(spannable);
		btn_refuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					onClickListener.onRefuse();
				}
			}
		});

		btn_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					// Reads the checkbox state at click time and leaves it to the listener to
					// decide what an unchecked agree means.
					onClickListener.onAgree(cb_protocol.isChecked());
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// super does not close the dialog because it is not cancelable, so the listener alone
		// decides what back does.
		super.onBackPressed();
		if (onClickListener != null) {
			onClickListener.onBackPressed();
		}
	}

	public void setOnClickListener(final OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * Callbacks for the five user actions; onAgree receives whether the checkbox was ticked.
	 */
	public interface OnClickListener {
		void onBackPressed();

		void onProtocol();

		void onPrivacy();

		void onAgree(boolean isAgree);

		void onRefuse();
	}
}
