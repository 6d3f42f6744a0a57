/*
 * Robolectric tests of the consent dialog in PermissionActivity and of the policy pages in
 * PrivacyPolicyActivity. Each test starts the activity, finds the dialog through ShadowDialog, and
 * checks toasts, permission requests and started activities through Robolectric shadows.
 * Robolectric gives each test a fresh application, so consent always starts unset. Agreeing stores
 * consent in shared preferences, so a second start within one test skips the dialog. The last test
 * writes those preferences directly to check how stored values are read back.
 */
package com.melnoto.sanguogj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

	/**
	 * setup() drives create, start and resume, so the consent dialog is already showing when this
	 * returns.
	 */
	private static PermissionActivity start() {
		return Robolectric.buildActivity(PermissionActivity.class).setup().get();
	}

	/**
	 * A view id missing from the dialog makes findViewById return null and the click throw.
	 */
	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	@Test
	public void agreeingRequestsPermissionsOnceThenStartsTheGame() {
		PermissionActivity activity = start();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		// With the protocol box unticked, agree must only show the no-check toast: the dialog
		// stays open and no permission is requested.
		click(dialog, R.id.btn_agree);
		assertEquals(activity.getString(R.string.check_tips_no_check), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(activity).getLastRequestedPermission());

		((CheckBox) dialog.findViewById(R.id.cb_protocol)).setChecked(true);
		// Once the box is ticked, agree closes the dialog, stores consent, and asks for both
		// permissions in a single request.
		click(dialog, R.id.btn_agree);
		assertFalse(dialog.isShowing());
		assertTrue(PermissionActivity.isPermissionActivityAgree(activity));
		String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		assertArrayEquals(asked, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

		// A partly denied result still starts the game: with request code 1 and the first of two
		// permissions denied, AppActivity starts and this activity finishes.
		activity.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
		assertEquals(AppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// The dialog count taken here lets the second start prove it added no dialog: stored
		// consent skips both the dialog and the permission request.
		int dialogs = ShadowDialog.getShownDialogs().size();
		PermissionActivity later = start();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertNull(shadowOf(later).getLastRequestedPermission());
		assertEquals(AppActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
		assertTrue(later.isFinishing());
	}

	@Test
	public void refuseToastsAndBackFinishes() {
		PermissionActivity activity = start();
		Dialog dialog = ShadowDialog.getLatestDialog();

		// Refuse only shows a toast, and the activity stays open, so the player can still agree.
		click(dialog, R.id.btn_refuse);
		assertEquals(activity.getString(R.string.check_tips_refuse), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// Back on the dialog finishes the activity without starting the game.
		dialog.onBackPressed();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Checks the page heading against titleId and returns the URL loaded by the WebView that the
	 * page places first in web_view_container.
	 */
	private static String shownPage(PrivacyPolicyActivity page, int titleId) {
		assertEquals(page.getString(titleId), ((TextView) page.findViewById(R.id.text_privacy_title)).getText().toString());
		WebView web = (WebView) ((FrameLayout) page.findViewById(R.id.web_view_container)).getChildAt(0);
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void linksOpenTheirPolicyPages() {
		PermissionActivity activity = start();
		TextView links = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_protocol_checkbox);
		Spanned text = (Spanned) links.getText();
		ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
		// The consent text carries exactly two clickable spans, one for each policy link.
		assertEquals(2, spans.length);
		int[] titles = {R.string.opt_protocol, R.string.opt_privacy};
		String[] pages = {"user_protocol.html", "privacy_policy.html"};
		for (ClickableSpan span : spans) {
			// Each span is matched to its page by its start offset, not by its place in the array:
			// the span that starts at privacy_tips_key1's text is the user protocol, and the other
			// is the privacy policy.
			int i = text.getSpanStart(span) == text.toString().indexOf(activity.getString(R.string.privacy_tips_key1)) ? 0 : 1;
			span.onClick(links);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			// The link passes the title string id as the int extra "title". A page built from that
			// intent must show the same heading and load the matching asset.
			assertEquals(titles[i], intent.getIntExtra("title", 0));
			PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
			assertEquals("file:///android_asset/" + pages[i], shownPage(page, titles[i]));
		}

		// With no title extra, the page falls back to the privacy policy heading and file.
		PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
		assertEquals("file:///android_asset/privacy_policy.html", shownPage(page, R.string.opt_privacy));
		page.findViewById(R.id.btn_back).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void consentAndStoredFlagsAreRead() {
		Context context = RuntimeEnvironment.getApplication();
		// Sensitive access follows the same stored flag that agreeing sets.
		assertFalse(PermissionActivity.isAccessSensitiveInformationEnable(context));
		PermissionActivity.setBoolForKey(context, "isPermissionActivityAgree", true);
		assertTrue(PermissionActivity.isAccessSensitiveInformationEnable(context));

		context.getSharedPreferences("PermissionActivityPrefsFile", Context.MODE_PRIVATE).edit()
				.putString("text", "true").putInt("number", 3).putLong("other", 1L).commit();
		// getBoolForKey accepts stored values that are not booleans. The string "true" and the int
		// 3 both read as true, while for the long the default comes back: true with default true,
		// false with default false.
		assertTrue(PermissionActivity.getBoolForKey(context, "text", false));
		assertTrue(PermissionActivity.getBoolForKey(context, "number", false));
		assertTrue(PermissionActivity.getBoolForKey(context, "other", true));
		assertFalse(PermissionActivity.getBoolForKey(context, "other", false));
	}
}
