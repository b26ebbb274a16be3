/*
 * Drives the index screen as a signed-in user against the test server to check two jobs beyond its
 * tabs: opening the help page in a web view, and offering, downloading and installing a newer APK.
 * Each test signs in, starts IndexActivity, and reads what the app started or showed through
 * Robolectric shadows: the next started intent, the latest dialog, or the last URL a WebView
 * loaded. The update tests set the server's offered version before the index starts, because the
 * offer shows up once the screen is open.
 */
package com.ralnelin.jimihua.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.ralnelin.jimihua.AppTestBase;
import com.ralnelin.jimihua.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** What the index offers besides its tabs' own jobs: the help page and the app update. */
public class IndexAppTest extends AppTestBase {

	/** J50: Me › help opens the help center on the server's help page. */
	@Test
	public void helpRowOpensTheHelpPage() throws Exception {
		signIn("13800000011", "secret1", "Helpme");
		IndexActivity index = start(IndexActivity.class, null);
		// The Me tab is tapped first, as a user would, before its help row.
		click(index, R.id.rl_me);
		click(index, R.id.rl_help);
		// Robolectric only records activity starts and does not launch them, so the recorded
		// intent is started by hand.
		HelpCenterActivity help = start(HelpCenterActivity.class, nextStarted());
		WebView page = help.findViewById(R.id.webView);
		assertEquals(server.getBaseUrl() + "Index/helpCenter", shadowOf(page).getLastLoadedUrl());
	}

	/** J51: a newer version offers its log; updating downloads the APK and hands it to the installer. */
	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		// Any bytes will do for the APK, because they are only compared byte for byte with the
		// file handed to the installer.
		byte[] apk = "PK new version".getBytes("UTF-8");
		server.setNewVersion(5, "1.2", "Faster reading", apk);
		signIn("13800000012", "secret2", "Updater");
		start(IndexActivity.class, null);
		// The offer arrives asynchronously, so the test polls for a dialog instead of asserting
		// right after start.
		waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.version_update), text(offer.getWindow().getDecorView(), R.id.dg_title));
		assertEquals("Faster reading", text(offer.getWindow().getDecorView(), R.id.dg_content));
		// The right button accepts the update, and the dialog shown next must carry the
		// update_progress view.
		offer.findViewById(R.id.dg_bt_right).performClick();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.update_progress));

		// peekNextStartedActivity looks without taking the intent, so the intent stays in place
		// for nextStarted below; only an ACTION_VIEW intent counts as the installer.
		waitUntil("the installer started", () -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return i != null && Intent.ACTION_VIEW.equals(i.getAction());
		});
		Intent install = nextStarted();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data is a file path, and that file must hold exactly the served bytes.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	/** A download that fails tells so and hands nothing to the installer. */
	@Test
	public void failedDownloadIsToldAndInstallsNothing() throws Exception {
		server.setNewVersion(5, "1.2", "Faster reading", new byte[] { 1 });
		signIn("13800000013", "secret3", "Updater");
		start(IndexActivity.class, null);
		waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
		// The APK the dialog points at is withdrawn before the download starts.
		server.setNewVersion(6, "1.3", "Newer still", new byte[] { 2 });
		ShadowDialog.getLatestDialog().findViewById(R.id.dg_bt_right).performClick();
		// The failure shows as the network_request_failed toast, and no intent may be started
		// after it.
		waitToast(string(R.string.network_request_failed));
		assertNull(nextStarted());
	}
}
