/*
 * Walks the account screens against the test server: registering in two steps, logging in with
 * phone and password or with QQ and Weibo, and resetting a forgotten password. Screens are chained
 * by hand. Each test takes the intent an activity started, starts the target with it, and hands
 * results back, then checks toasts, finish state and the user UserDbUtil stores. Verification
 * codes are read back from the server with lastCode. Two tests instead call ApiClient directly
 * against a local HttpServer that answers every request with one fixed status, to pin down how
 * failed or non-JSON answers come back.
 */
package com.ralnelin.jimihua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralnelin.jimihua.AppTestBase;
import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.api.ApiClient;
import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Domain;
import com.ralnelin.jimihua.been.User;
import com.ralnelin.jimihua.common.AppConfig;
import com.ralnelin.jimihua.common.ReaderApplication;
import com.ralnelin.jimihua.db.dao.UserDbUtil;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;

public class LoginActivityTest extends AppTestBase {

	/**
	 * One phone shared by the tests; the server's lastCode is looked up by it.
	 */
	private static final String PHONE = "13800000001";

	/** J3: Welcome › Register, phone and code, then nickname and password (with a '#'); the index opens. */
	@Test
	public void registerFromWelcomeOpensTheIndex() {
		WelcomeActivity welcome = welcome();
		click(welcome, R.id.bt_regist);
		Intent askIntent = nextStarted();
		RegistCheckingCodeActivity ask = start(RegistCheckingCodeActivity.class, askIntent);
		type(ask, R.id.ed_phone, PHONE);
		click(ask, R.id.bt_getVerificationCode);
		// The second step opens only after the code request answers, so its intent is waited for
		// rather than read at once.
		Intent registerIntent = waitStarted("the second register step");
		RegisterActivity register = start(RegisterActivity.class, registerIntent);
		// The code the server sent this phone is typed back, so the step passes as a real user's
		// would.
		type(register, R.id.ed_verificationCode, server.lastCode(PHONE));
		type(register, R.id.ed_userName, "新读者");
		type(register, R.id.ed_password, "sy#55pass");
		click(register, R.id.bt_regist);
		waitToast(string(R.string.register_success));
		// Register's result goes back to the phone step, which must then finish; that step's
		// result goes back to Welcome, which opens the index.
		handBack(ask, registerIntent, register);
		assertTrue(ask.isFinishing());
		handBack(welcome, askIntent, ask);
		assertEquals(IndexActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("新读者", UserDbUtil.getCurrentUser(welcome).nickName);
	}

	/** J3 from Login › "register now": the registered user is Login's own result. */
	@Test
	public void registerFromLoginHandsTheUserOn() {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.tv_immediately_regist);
		Intent askIntent = nextStarted();
		assertEquals(RegistCheckingCodeActivity.class.getName(), askIntent.getComponent().getClassName());
		User user = new User();
		user.encryptId = "e1";
		// Login gets the phone step's OK result carrying a user. It finishes and passes that same
		// user on as its own result, checked by encryptId.
		shadowOf(login).receiveResult(askIntent, Activity.RESULT_OK, new Intent().putExtra("user", user));
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("e1", ((User) shadowOf(login).getResultIntent().getSerializableExtra("user")).encryptId);
	}

	/** Register refuses a bad phone, then shakes an empty code, then the server refuses a wrong code. */
	@Test
	public void registerRefusesABadPhoneAnEmptyCodeAndAWrongCode() {
		RegistCheckingCodeActivity ask = start(RegistCheckingCodeActivity.class, null);
		// Seven digits are refused locally with the phone_error toast, before any screen opens.
		type(ask, R.id.ed_phone, "1380000");
		click(ask, R.id.bt_getVerificationCode);
		assertEquals(string(R.string.phone_error), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		type(ask, R.id.ed_phone, PHONE);
		click(ask, R.id.bt_getVerificationCode);
		RegisterActivity register = start(RegisterActivity.class, waitStarted("the second register step"));
		type(register, R.id.ed_userName, "新读者");
		type(register, R.id.ed_password, "secret1");
		// With the code field empty the tap only shakes that field, which shows as an animation
		// set on it.
		click(register, R.id.bt_regist);
		assertNotNull(register.findViewById(R.id.ed_verificationCode).getAnimation());
		// Prefixing 'x' to the real code makes it surely wrong. The server's refusal comes as a
		// toast, Register stays open and no current user is stored.
		type(register, R.id.ed_verificationCode, "x" + server.lastCode(PHONE));
		click(register, R.id.bt_regist);
		waitToast("验证码错误");
		assertFalse(register.isFinishing());
		assertNull(UserDbUtil.getCurrentUser(register));
	}

	/** The code is sent again only once the 59 s countdown has run out. */
	@Test
	public void codeIsSentAgainOnlyAfterTheCountdown() {
		RegistCheckingCodeActivity ask = start(RegistCheckingCodeActivity.class, null);
		type(ask, R.id.ed_phone, PHONE);
		click(ask, R.id.bt_getVerificationCode);
		RegisterActivity register = start(RegisterActivity.class, waitStarted("the second register step"));
		// A tap while the countdown runs starts nothing, so the loading view stays gone.
		click(register, R.id.bt_getVerificationVode_again);
		assertEquals(View.GONE, register.findViewById(R.id.pb_loading).getVisibility());
		// The main looper is advanced one second at a time, 59 times, so each per-second tick of
		// the countdown runs in turn.
		for (int second = 0; second < 59; second++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals(string(R.string.get_verification_code),
				((TextView) register.findViewById(R.id.bt_getVerificationVode_again)).getHint().toString());
		// Older toasts are cleared so waitToast can only match the toast of the tap below.
		ShadowToast.reset();
		click(register, R.id.bt_getVerificationVode_again);
		waitToast("验证码已发送至" + PHONE);
	}

	/** J4: Welcome › Login with phone and password (with a space); the user is stored and the index opens. */
	@Test
	public void logInFromWelcomeOpensTheIndex() throws Exception {
		// The account exists on the server before the log-in, and the space in its password has to
		// survive the trip.
		register(PHONE, "moon lake", "Reader");
		WelcomeActivity welcome = welcome();
		click(welcome, R.id.bt_login);
		Intent loginIntent = nextStarted();
		LoginActivity login = start(LoginActivity.class, loginIntent);
		type(login, R.id.ed_userName, PHONE);
		type(login, R.id.ed_password, "moon lake");
		click(login, R.id.bt_login);
		waitToast(string(R.string.login_success));
		assertTrue(login.isFinishing());
		// Login finishes itself; its result handed to Welcome is what opens the index and leaves
		// the nickname stored.
		handBack(welcome, loginIntent, login);
		assertEquals(IndexActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("Reader", UserDbUtil.getCurrentUser(welcome).nickName);
	}

	/** Log-in shakes an empty phone, refuses a bad one, shakes an empty password; the server a wrong one. */
	@Test
	public void logInRefusesEmptyFieldsABadPhoneAndAWrongPassword() throws Exception {
		register(PHONE, "secret1", "Reader");
		LoginActivity login = start(LoginActivity.class, null);
		// An empty phone only shakes the field.
		click(login, R.id.bt_login);
		assertNotNull(login.findViewById(R.id.ed_userName).getAnimation());
		// Eleven digits, yet refused as a bad phone because of the leading 2.
		type(login, R.id.ed_userName, "23800000001");
		click(login, R.id.bt_login);
		assertEquals(string(R.string.phone_error), ShadowToast.getTextOfLatestToast());
		type(login, R.id.ed_userName, PHONE);
		click(login, R.id.bt_login);
		assertNotNull(login.findViewById(R.id.ed_password).getAnimation());
		// A password the server rejects leaves Login open and stores no user.
		type(login, R.id.ed_password, "secret2");
		click(login, R.id.bt_login);
		waitToast("密码错误");
		assertFalse(login.isFinishing());
		assertNull(UserDbUtil.getCurrentUser(login));
	}

	/** J4: a log-in keeps failing quietly once every domain of the list answered out of service. */
	@Test
	public void logInFailsQuietlyOnceEveryDomainIsDown() throws Exception {
		// Status 503 with an empty body, served as the only domain in the list.
		HttpServer down = down(503, "");
		try {
			Domain domain = new Domain();
			domain.domainName = "http://127.0.0.1:" + down.getAddress().getPort() + "/";
			// Both the domain list and URL_DOMAIN point at the down server, so any retry across
			// the list lands there too.
			ReaderApplication.doMainList = Collections.singletonList(domain);
			ApiUrl.URL_DOMAIN = domain.domainName;
			// Three calls in a row each return null rather than throwing, including after the list
			// is used up.
			for (int i = 0; i < 3; i++)
				assertNull(ApiClient.http_get("User/login", ApiUtil.addRequiredParam(), false, true));
		} finally {
			down.stop(0);
			// The static list and its index are reset so later tests start from the normal
			// domains.
			ReaderApplication.doMainList = null;
			ReaderApplication.domainIndex = 0;
		}
	}

	/** J4: a gateway's error page in answer to a log-in posted is a failed log-in, as one got is. */
	@Test
	public void aGatewayErrorPageIsAFailedLogIn() throws Exception {
		// A 502 whose body is an HTML page rather than a JSON answer.
		HttpServer down = down(502, "<html><body>502 Bad Gateway</body></html>");
		try {
			ApiUrl.URL_DOMAIN = "http://127.0.0.1:" + down.getAddress().getPort() + "/";
			// Both the GET and the POST form of the log-in must come back as null.
			assertNull(ApiClient.http_get("User/login", ApiUtil.addRequiredParam(), false, true));
			assertNull(ApiClient._post("User/login", ApiUtil.addRequiredParamByPost(), null, false));
		} finally {
			down.stop(0);
		}
	}

	/** A server on a free port answering every request with this status and body. */
	private static HttpServer down(int status, String body) throws Exception {
		// Port 0 lets the system pick a free port; backlog 0 takes the system default.
		HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		down.createContext("/", exchange -> {
			byte[] bytes = body.getBytes("UTF-8");
			// For an empty body, length -1 tells HttpServer that no body follows; 0 would mean a
			// chunked body of unknown length.
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			// Closing the exchange ends the response, so the client is not left waiting for more.
			exchange.close();
		});
		down.start();
		return down;
	}

	/** J5: QQ log-in with the account QQ hands over; the server makes a QQ user. */
	@Test
	public void logInWithQQ() {
		// Primes the account QQ hands over: open id, token, expiry, nickname, gender and an avatar
		// URL on the test server.
		Tencent.handAccount("QQ-OPENID-1", "qq-token", 7776000, "企鹅读者", "男", server.getBaseUrl() + "qq.png");
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.bt_login_qq);
		waitToast(string(R.string.login_success));
		User user = (User) shadowOf(login).getResultIntent().getSerializableExtra("user");
		// registerType 1 marks a QQ user, and the gender value 男 is stored as sex 1.
		assertEquals(1, user.registerType);
		assertEquals("企鹅读者", UserDbUtil.getCurrentUser(login).nickName);
		assertEquals(1, UserDbUtil.getCurrentUser(login).sex);
	}

	/** J6: Weibo log-in with the account Weibo hands over; the server makes a Weibo user. */
	@Test
	public void logInWithWeibo() {
		SsoHandler.handAccount("5001", "wb-token", 7776000, "微博读者", "f", server.getBaseUrl() + "wb.png");
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.bt_login_sina);
		waitToast(string(R.string.login_success));
		User user = (User) shadowOf(login).getResultIntent().getSerializableExtra("user");
		// registerType 2 marks a Weibo user, and gender f is stored as sex 2.
		assertEquals(2, user.registerType);
		assertEquals("微博读者", UserDbUtil.getCurrentUser(login).nickName);
		assertEquals(2, UserDbUtil.getCurrentUser(login).sex);
	}

	/** Without their services QQ and Weibo log-in show the error and log no one in. */
	@Test
	public void logInWithoutQQOrWeiboShowsTheError() {
		// No account was primed, so both log-ins report their service unavailable; each error
		// toast is awaited in turn.
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.bt_login_qq);
		waitToast("QQLogin:QQ登录服务不可用");
		click(login, R.id.bt_login_sina);
		waitToast("WeiboLogin onWeiboException:微博登录服务不可用");
		assertFalse(login.isFinishing());
		assertNull(UserDbUtil.getCurrentUser(login));
	}

	/** J7: Login › forgot password › phone, code and new password (with a '#'); the new password logs in. */
	@Test
	public void resetAForgottenPassword() throws Exception {
		register(PHONE, "secret1", "Reader");
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.tv_forgetPassword);
		ResetPasswordCheckingCodeActivity ask = start(ResetPasswordCheckingCodeActivity.class, nextStarted());
		type(ask, R.id.ed_phone, PHONE);
		click(ask, R.id.bt_getVerificationCode);
		Intent resetIntent = waitStarted("the reset screen");
		ResetPasswordActivity reset = start(ResetPasswordActivity.class, resetIntent);
		type(reset, R.id.ed_verificationCode, server.lastCode(PHONE));
		type(reset, R.id.ed_password, "sy#77new");
		click(reset, R.id.bt_reset);
		waitToast("密码已重置");
		assertTrue(reset.isFinishing());
		handBack(ask, resetIntent, reset);
		assertTrue(ask.isFinishing());
		type(login, R.id.ed_userName, PHONE);
		// 'sy' is the part before the '#'. It must be refused, which shows the whole new password
		// was stored and not a cut one.
		type(login, R.id.ed_password, "sy");
		click(login, R.id.bt_login);
		waitToast("密码错误");
		type(login, R.id.ed_password, "sy#77new");
		click(login, R.id.bt_login);
		waitToast(string(R.string.login_success));
	}

	/** The welcome screen of a user who has seen the guide. */
	private static WelcomeActivity welcome() {
		// The guide flag is cleared before the start, because WelcomeActivity reads it when it
		// opens.
		AppConfig.getAppConfig(RuntimeEnvironment.getApplication()).setBooleanPref("is_show_welcome", false);
		return start(WelcomeActivity.class, null);
	}
}
