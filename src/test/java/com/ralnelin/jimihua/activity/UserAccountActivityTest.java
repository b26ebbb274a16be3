/*
 * Robolectric tests of the account screens against the test server: the Me tab and profile;
 * avatar, nickname, sex and password changes; logging out; and leaving the index while its
 * re-login is in flight. Each test signs in the PHONE user and works through dialogs found with
 * ShadowDialog. It then checks the toast, the views, and either UserDbUtil's stored user or the
 * server itself through renameElsewhere and logsIn. The camera and crop steps are answered by
 * writing JPEGs to the URIs their intents name and returning RESULT_OK.
 */
package com.ralnelin.jimihua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnelin.jimihua.AppTestBase;
import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.api.ApiClient;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.User;
import com.ralnelin.jimihua.common.AppConfig;
import com.ralnelin.jimihua.db.dao.UserDbUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;
import java.util.Map;

import javax.imageio.ImageIO;

public class UserAccountActivityTest extends AppTestBase {

	private static final String PHONE = "13800000001";

	/** J8: the Me tab shows the user as the server has it after the silent re-login (a password with '#'); the profile opens. */
	@Test
	public void meTabAndProfileShowTheUser() throws Exception {
		// The nickname is changed on the server after signing in, so seeing Writer on the Me tab
		// proves the tab loads the user from the server. The password contains a '#'.
		renameElsewhere(signIn(PHONE, "sy#55pass", "Reader"), "Writer");
		IndexActivity index = start(IndexActivity.class, null);
		click(index, R.id.rl_me);
		View me = index.findViewById(R.id.rl_userInfo);
		waitUntil("the server's nickname", () -> "Writer".equals(text(me.getRootView(), R.id.tv_user_nick)));
		click(index, R.id.rl_userInfo);
		UserAccountActivity account = start(UserAccountActivity.class, nextStarted());
		assertEquals("Writer", text(account.getWindow().getDecorView(), R.id.tv_user_nickname));
		// This user is expected to show as female, with the QQ binding row hidden.
		assertEquals(string(R.string.sex_female), text(account.getWindow().getDecorView(), R.id.tv_user_sex));
		assertEquals(View.GONE, account.findViewById(R.id.rl_binding_qq).getVisibility());
	}

	/** J9: a photo taken and cropped is uploaded, stored with the user and shown as the avatar. */
	@Test
	public void changeAvatar() throws Exception {
		signIn(PHONE, "secret1", "Reader");
		UserAccountActivity account = start(UserAccountActivity.class, null);
		click(account, R.id.rl_replace_avatar);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.tv_camera).performClick();
		// The camera app writes its photo where asked, then the crop writes the square.
		IntentForResult camera = shadowOf(account).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		writeJpeg(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 300, 200);
		shadowOf(account).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(account).getNextStartedActivityForResult();
		// The crop intent names its output file in the output extra.
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		writeJpeg(crop.intent.getParcelableExtra("output"), 120, 120);
		shadowOf(account).receiveResult(crop.intent, Activity.RESULT_OK, null);
		waitToast(string(R.string.modification_success));
		assertFalse(dialog.isShowing());
		// The stored avatar is a URL on the test server, which shows the upload reached it.
		assertTrue(UserDbUtil.getCurrentUser(account).avatar.startsWith(server.getBaseUrl()));
		ImageView avatar = account.findViewById(R.id.iv_user_avatar);
		waitUntil("the new avatar shows", () -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 120);
	}

	/** J10: a new nickname is saved on the server and shown. */
	@Test
	public void changeNickname() throws Exception {
		signIn(PHONE, "secret1", "Reader");
		UserAccountActivity account = start(UserAccountActivity.class, null);
		click(account, R.id.rl_replace_nickname);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog opens with the current nickname already filled in.
		assertEquals("Reader", text(dialog.getWindow().getDecorView(), R.id.ed_nickname));
		type(dialog, R.id.ed_nickname, "写作者");
		dialog.findViewById(R.id.tv_submit).performClick();
		waitToast(string(R.string.modification_success));
		assertFalse(dialog.isShowing());
		assertEquals("写作者", text(account.getWindow().getDecorView(), R.id.tv_user_nickname));
		assertEquals("写作者", UserDbUtil.getCurrentUser(account).nickName);
	}

	/** The nickname dialog shakes an empty name and sends no unchanged one. */
	@Test
	public void nicknameRefusesEmptyOrUnchanged() throws Exception {
		signIn(PHONE, "secret1", "Reader");
		UserAccountActivity account = start(UserAccountActivity.class, null);
		click(account, R.id.rl_replace_nickname);
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog, R.id.ed_nickname, "");
		dialog.findViewById(R.id.tv_submit).performClick();
		// An empty name sets an animation on the field.
		assertNotNull(dialog.findViewById(R.id.ed_nickname).getAnimation());
		type(dialog, R.id.ed_nickname, "Reader");
		dialog.findViewById(R.id.tv_submit).performClick();
		// An unchanged name gives the modification_nickname_hint toast, and the dialog stays open.
		assertEquals(string(R.string.modification_nickname_hint), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
	}

	/** J11: choosing male saves and shows it; choosing it again only tells so. */
	@Test
	public void changeSex() throws Exception {
		signIn(PHONE, "secret1", "Reader");
		UserAccountActivity account = start(UserAccountActivity.class, null);
		click(account, R.id.rl_choose_sex);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.tv_male).performClick();
		waitToast(string(R.string.modification_success));
		assertFalse(dialog.isShowing());
		assertEquals(string(R.string.sex_male), text(account.getWindow().getDecorView(), R.id.tv_user_sex));
		// Choosing male a second time only shows the select_male_again toast.
		click(account, R.id.rl_choose_sex);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_male).performClick();
		assertEquals(string(R.string.select_male_again), ShadowToast.getTextOfLatestToast());
	}

	/** J12: the server checks the old password and takes the new one, a space or a '#' in them as typed. */
	@Test
	public void changePassword() throws Exception {
		// The old password has a space and the new one a '#'. logsIn URL-encodes them, so the
		// server must have stored them exactly as typed.
		signIn(PHONE, "moon lake", "Reader");
		UserAccountActivity account = start(UserAccountActivity.class, null);
		click(account, R.id.rl_modification_password);
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog, R.id.ed_old_password, "moon lake");
		type(dialog, R.id.ed_new_password1, "tea#time7");
		type(dialog, R.id.ed_new_password2, "tea#time7");
		dialog.findViewById(R.id.tv_submit).performClick();
		waitToast("密码修改成功");
		assertFalse(dialog.isShowing());
		// Afterwards the old password no longer logs in, and the new one does.
		assertFalse(logsIn("moon lake"));
		assertTrue(logsIn("tea#time7"));
	}

	/** The password dialog shakes an empty field, refuses differing new ones; the server a wrong old one. */
	@Test
	public void passwordChangeRefusesEmptyDifferentOrWrongOld() throws Exception {
		signIn(PHONE, "secret1", "Reader");
		UserAccountActivity account = start(UserAccountActivity.class, null);
		click(account, R.id.rl_modification_password);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Submitting with every field empty animates the old-password field.
		dialog.findViewById(R.id.tv_submit).performClick();
		assertNotNull(dialog.findViewById(R.id.ed_old_password).getAnimation());
		type(dialog, R.id.ed_old_password, "secret1");
		type(dialog, R.id.ed_new_password1, "secret2");
		type(dialog, R.id.ed_new_password2, "secret3");
		dialog.findViewById(R.id.tv_submit).performClick();
		assertEquals(string(R.string.new_password_different), ShadowToast.getTextOfLatestToast());
		// The new passwords now match, so the wrong old password reaches the server, which refuses
		// it. The dialog stays open and secret1 still logs in.
		type(dialog, R.id.ed_old_password, "secret9");
		type(dialog, R.id.ed_new_password2, "secret2");
		dialog.findViewById(R.id.tv_submit).performClick();
		waitToast("原密码错误");
		assertTrue(dialog.isShowing());
		assertTrue(logsIn("secret1"));
	}

	/** J13: log out from the account screen; the index gives way to the welcome screen's buttons. */
	@Test
	public void logOutReturnsToWelcome() throws Exception {
		User user = signIn(PHONE, "secret1", "Reader");
		// is_show_welcome is set false before the flow, and afterwards WelcomeActivity must show
		// its ll_login buttons.
		AppConfig.getAppConfig(RuntimeEnvironment.getApplication()).setBooleanPref("is_show_welcome", false);
		IndexActivity index = start(IndexActivity.class, null);
		click(index, R.id.rl_me);
		click(index, R.id.rl_account);
		Intent accountIntent = nextStarted();
		UserAccountActivity account = start(UserAccountActivity.class, accountIntent);
		click(account, R.id.bt_user_exit);
		assertTrue(account.isFinishing());
		// handBack delivers the account's result to the index, which then finishes and starts
		// WelcomeActivity. The user is then gone from UserDbUtil, both as the current user and by
		// encryptId.
		handBack(index, accountIntent, account);
		assertTrue(index.isFinishing());
		WelcomeActivity welcome = start(WelcomeActivity.class, nextStarted());
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.ll_login).getVisibility());
		assertNull(UserDbUtil.getCurrentUser(welcome));
		assertNull(UserDbUtil.queryUserByEncryptId(welcome, user.encryptId));
	}

	/** J8, J13: the index is left before the Me tab's silent re-login answers; the late answer is dropped. */
	@Test
	public void leavingTheIndexBeforeTheReloginAnswers() throws Exception {
		renameElsewhere(signIn(PHONE, "secret1", "Reader"), "Writer");
		// Built with a controller, so the test decides when to pause, stop and destroy.
		ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class).setup();
		index.get().findViewById(R.id.rl_me).performClick();
		waitUntil("the Me tab", () -> index.get().findViewById(R.id.rl_userInfo) != null);
		// The re-login stores the server's user, then hands its answer to the main thread, which is busy leaving.
		long end = System.currentTimeMillis() + 20000;
		while (!"Writer".equals(UserDbUtil.getCurrentUser(index.get()).nickName) && System.currentTimeMillis() < end)
			Thread.sleep(10);
		// After a short pause the activity is torn down while its answer may still be queued. idle
		// then runs that answer, and the test fails if it throws.
		Thread.sleep(100);
		index.pause().stop().destroy();
		idle();
		assertTrue(index.get().isDestroyed());
	}

	/** Another device changes the user's nickname on the server. */
	private static void renameElsewhere(User user, String nickName) throws Exception {
		// A GET to editNickName on the user's behalf; its result isn't checked.
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("encryptId", user.encryptId);
		params.put("nick_name", nickName);
		ApiClient.http_get("User/editNickName", params, false, true);
	}

	private static void type(Dialog dialog, int id, String text) {
		((TextView) dialog.findViewById(id)).setText(text);
	}

	private boolean logsIn(String password) throws Exception {
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("user_name", PHONE);
		// The password is URL-encoded, so a space or a '#' reaches the server as typed.
		params.put("pass_word", URLEncoder.encode(password, "utf-8"));
		return ApiClient.http_get("User/login", params, false, true).success;
	}

	/** Writes a JPEG of that size to the file the uri names, as the camera or crop app would. */
	private static void writeJpeg(Uri uri, int width, int height) throws Exception {
		// An RGB image of that size is created with no drawing and written as a JPEG to the path
		// of the URI.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", new File(uri.getPath()));
	}
}
