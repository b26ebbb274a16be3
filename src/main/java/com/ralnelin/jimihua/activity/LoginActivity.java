/*
 * Presents a login dialog that signs the user in with a phone number and password, or through QQ
 * or Weibo authorization, and then hands the result to background tasks that log in to the app
 * server. Password login checks the input in checkInput and runs LoginUtil behind the shared
 * loading dialog. QQ goes tencent.login, qqLoginListener, getQQUserInfo, requestLoginQQ. Weibo
 * goes mSSOHandler.authorize, UsersAPI.show, userAPIRequestListener, requestLoginWeibo. Server
 * tasks report through the UI handler to handleUiMessage, which returns the user to the caller
 * with setResult. onActivityResult must pass results on to both SDKs for their listeners to fire.
 */
package com.ralnelin.jimihua.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.qq.QQLoginInfo;
import com.ralnelin.jimihua.been.qq.QQUserInfo;
import com.ralnelin.jimihua.been.weibo.User;
import com.ralnelin.jimihua.been.weibo.UsersAPI;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.LoginUtil;
import com.ralnelin.jimihua.logic.QQLoginUtil;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.util.StringUtils;
import com.ralnelin.jimihua.widget.ReaderDialog;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Locale;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Weibo app key, redirect URL and scope are passed together into AuthInfo in onCreate; the
	 * scope is a comma-separated list of permissions asked for at authorization.
	 */
	public static final String WEIBO_APPKEY = "YOUR_WEIBO_APP_KEY";
	public static final String REDIRECT_URL = "http://app.example";
	public static final String WEIBO_SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog,invitation_write";
	/**
	 * The QQ app id goes to Tencent.createInstance, and TENCENT_SCOPE is passed to tencent.login.
	 */
	public static final String TENCENT_APPID = "YOUR_TENCENT_APP_ID";
    public static final String TENCENT_SCOPE = "all";
    /**
     * Request code for the registration screen; onActivityResult matches it to pass a successful
     * registration on to this activity's own caller.
     */
    public static final int REGIST_REQUEST = 0x102;
    
    /**
     * ViewInject gives each field its layout id and, where set, names onClick as its click
     * handler; onClick then dispatches on the view id.
     */
    @ViewInject(id=R.id.rl_backgroud,click="onClick")
	private RelativeLayout backgroudRl;
    @ViewInject(id=R.id.iv_close,click="onClick")
    private ImageView closeIv;
    @ViewInject(id=R.id.rl_dialog,click="onClick")
    private RelativeLayout dialogRl;
    @ViewInject(id=R.id.ed_userName)
    private EditText usernameEd;
    @ViewInject(id=R.id.view_userName_divider)
    private View userNameDividerView;
    @ViewInject(id=R.id.ed_password)
    private EditText passwordEd;
    @ViewInject(id=R.id.view_password_divider)
    private View passwordDividerView;
    @ViewInject(id=R.id.tv_forgetPassword,click="onClick")
    private TextView forgetPasswordTv;
    @ViewInject(id=R.id.bt_login,click="onClick")
    private Button loginBtn;
    @ViewInject(id=R.id.rl_regist)
    private RelativeLayout registRl;
    @ViewInject(id=R.id.tv_immediately_regist,click="onClick")
    private TextView immediatelyRegistTv;
    @ViewInject(id=R.id.bt_regist,click="onClick")
    private Button registBtn;
    @ViewInject(id=R.id.bt_login_sina,click="onClick")
    private TextView loginSinaTv; 
    @ViewInject(id=R.id.bt_login_qq,click="onClick")
    private TextView loginQQTv;
	/**
	 * Shake animation, loaded by shakeView on first use and reused for every later shake.
	 */
	private Animation animation;
	private ReaderDialog readerDialog;
	private LoginUtil loginUtil;
	private String userName,password;
	/**
	 * Holds the latest server login task for both QQ and Weibo; each new request replaces it.
	 */
	private QQLoginUtil qqLoginUtil;

	private Gson gson;
	private Tencent tencent = null;
	private AuthInfo mAuthInfo = null;
	private SsoHandler mSSOHandler = null;
	/**
	 * Gets the QQ authorization result from tencent.login, delivered through
	 * Tencent.onActivityResultData. CustomIUiListener has already reported a null response and
	 * passes null on, so this skips null and otherwise parses QQLoginInfo before fetching the
	 * profile.
	 */
	IUiListener qqLoginListener = new CustomIUiListener("QQLogin") {
		@Override
		public void doComplete(JSONObject response) {
			if(response != null){
				QQLoginInfo info = gson.fromJson(response.toString(), QQLoginInfo.class);
				//请求QQ服务器获取用户信息
				getQQUserInfo(info);
			}
		}
	};
	/**
	 * Gets the Weibo profile JSON from UsersAPI.show. A parsed User is logged and sent to
	 * requestLoginWeibo. A response that does not parse shows the tag plus raw response as a
	 * toast, and an empty response does nothing.
	 */
	private RequestListener userAPIRequestListener = new RequestListener() {
		private String tag = "WeiboUser";

		@Override
		public void onComplete(String response) {
			String info = tag + " onComplete:" + response;
			LogUtils.info("RequestListener-->onComplete"+"  response-->"+response);
			LogUtils.info(info);
			
			if (!TextUtils.isEmpty(response)) {
				// 调用 User#parse 将JSON串解析成User对象
				User user = User.parse(response);
				if (user != null) {
					info = String.format(Locale.getDefault(),
							"user.screen_name=%s|,user.gender=%s",
							user.screen_name, user.gender);
					LogUtils.info(info);
					
					info = String.format(Locale.getDefault(),
							"user.avatar_hd=%s|", user.avatar_hd);
					LogUtils.info(info);
					
					info = String.format(Locale.getDefault(), "user.idstr=%s",
							user.idstr);
					LogUtils.info(info);
					
					//请求服务器登录
					requestLoginWeibo(user);
					
				} else {
					showToast(info);
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			LogUtils.info("RequestListener-->onWeiboException"+"  WeiboException-->"+e);
			String info = tag + " onWeiboException:" + e.getMessage();
			LogUtils.info(info);
			showToast(info);
		}
	};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because Android rejects window
		// features requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		initUI();
		// Pressing Done on the keyboard in the password field acts like tapping the login button;
		// returning false also leaves the default editor action in place.
		passwordEd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {// 判断是否是“完成”键
			        onClick(loginBtn);
			    }
				return false;
			}
		});
		gson = new Gson();
		// The SDK objects are made once per activity. mSSOHandler must exist before
		// onActivityResult, which calls authorizeCallBack on it with no null check.
		tencent = Tencent.createInstance(LoginActivity.TENCENT_APPID, this);
		mAuthInfo = new AuthInfo(this, LoginActivity.WEIBO_APPKEY, LoginActivity.REDIRECT_URL, LoginActivity.WEIBO_SCOPE);
		mSSOHandler = new SsoHandler(this, mAuthInfo);
	}
    private void initUI() {
		moveUp(dialogRl);
		// One loading dialog serves password, QQ and Weibo login; handleUiMessage dismisses it
		// when any result arrives.
		readerDialog=new ReaderDialog(this, R.style.readerDialog, ReaderDialog.DIALOG_LOADING_PROGRASSBAR, "");
	}

	private void login() {
		// LoginUtil gets the userName and password that checkInput stored, so checkInput must run
		// first; setAsyncTask hands the running task to the dialog.
		loginUtil=new LoginUtil(this, getmUiHandler(), userName, password, "", true);
		loginUtil.execute();
		readerDialog.show();
		readerDialog.setAsyncTask(loginUtil);
	}
	private void loginQQ(){
		// A valid QQ session is logged out first, so each tap starts a fresh authorization and
		// qqLoginListener gets new login info.
		if(isLoginQQ()){
			tencent.logout(this);
			LogUtils.info("QQ logout");
		}
		LogUtils.info("loginQQ()-->tencent.login() 获取帐号信息");
		tencent.login(this,LoginActivity.TENCENT_SCOPE, qqLoginListener);
	}
	
	/** 判断QQ是否登录 */
	private boolean isLoginQQ(){
		return tencent != null && tencent.isSessionValid();
	}
	/** 获取QQ用户信息 */
	private void getQQUserInfo(final QQLoginInfo qqLoginInfo){
		LogUtils.info("getQQUserInfo()-->获取帐号信息"+qqLoginInfo.toString());
		// The profile request uses the token the Tencent instance holds after login. The listener
		// joins the earlier login info (final so the anonymous class can capture it) with the
		// profile and passes both to the server login.
		UserInfo qqUserInfo = new UserInfo(this, tencent.getQQToken());
		qqUserInfo.getUserInfo(new CustomIUiListener("QQUser") {
            @Override
            public void doComplete(JSONObject response) {
            	LogUtils.info("getQQUserInfo()-->doComplete()解析获取帐号信息"+response.toString());
            	QQUserInfo info = gson.fromJson(response.toString(), QQUserInfo.class);
            	requestLoginQQ(qqLoginInfo, info);
            }

        });
	}

	private void refreshUI() {
		
	}
	/**
	 * Shakes each view given. The first call loads R.anim.shake and also attaches it to the first
	 * view with setAnimation; later views and calls just start the cached animation. checkInput
	 * shakes a field and its divider together, for example.
	 */
	private void shakeView(View...views){
		for (int i = 0; i < views.length; i++) {
			View view=views[i];
			if (animation == null) {
	             animation = AnimationUtils.loadAnimation(this, R.anim.shake);
	             view.setAnimation(animation);
	             view.startAnimation(animation);
	         } else {
	        	 view.startAnimation(animation);
	         }
		}
	}
   /**
    * 上移
    * @param view
    */
	public void moveUp(View view) {
    	// Slides the view up from 20% of its own height below its place to its place in 300 ms: a
    	// 500-pixel-tall dialog starts 100 pixels lower.
    	Animation moveUpAnimation = new TranslateAnimation(
    			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
    			Animation.RELATIVE_TO_SELF, 0.2f, Animation.RELATIVE_TO_SELF, 0.0f);
    	moveUpAnimation.setDuration(300);
    	view.startAnimation(moveUpAnimation);
    }
	/**
	 * 检查输入
	 */
	public boolean checkInput(){
		
		// Checks in order: the username is non-empty, the username is a phone number by
		// StringUtils.isPhone, and the password is non-empty. The first failure shakes that field
		// and its divider and returns false; only the phone check also shows a toast. As a side
		// effect, userName and password are stored for login().
		userName=usernameEd.getText().toString();
		if (StringUtils.isEmpty(userName)) {
			shakeView(usernameEd, userNameDividerView);
			return false;
		}else if (!StringUtils.isPhone(userName)) {
			shakeView(usernameEd, userNameDividerView);
			showToast(R.string.phone_error);
			return false;
		}
		
		password=passwordEd.getText().toString();
		if (StringUtils.isEmpty(password)) {
			shakeView(passwordEd, passwordDividerView);
			return false;
		}
		
		return true;
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Tapping the background outside the dialog or the close icon both leave through
		// onBackPressed, which also plays the fade transition.
		case R.id.rl_backgroud:
			onBackPressed();
			break;
		case R.id.iv_close:
			onBackPressed();
			break;
		case R.id.bt_login:
			if (checkInput()) {
				login();
			}
			break;
		case R.id.tv_forgetPassword:
			Intent resetPasswordIntent = new Intent(this, ResetPasswordCheckingCodeActivity.class);
			startActivity(resetPasswordIntent);
			break;
		case R.id.tv_immediately_regist:
			intent = new Intent(this, RegistCheckingCodeActivity.class);
			// Registration is started for a result so that a successful registration can close
			// this screen too; the reset-password screen is just started.
			startActivityForResult(intent, REGIST_REQUEST);
			break;
		case R.id.bt_login_sina:
			loginWeibo();
			LogUtils.info("click login weibo");
			break;
		case R.id.bt_login_qq:
			loginQQ();
			LogUtils.info("click login qq");
			break;
		default:
			break;
		}
		
	}
	@Override
	public void handleUiMessage(Message msg) {
		// Every message closes the loading dialog first, on success or failure.
		if (readerDialog!=null) {
			readerDialog.dismiss();
		}
		switch (msg.what) {
		case LoginUtil.USER_LOGIN_SUCCESS:
			if (msg.obj != null) {
				Intent intent = new Intent();
				// On success the server's user object goes back to the caller under the key "user"
				// with RESULT_OK, and the screen closes; a null object counts as a failed login.
				intent.putExtra("user", (com.ralnelin.jimihua.been.User)msg.obj);
				setResult(RESULT_OK,intent);
				onBackPressed();
				showToast(R.string.login_success);
			}else{
				showToast(R.string.login_failed);
			}
			break;
		case LoginUtil.USER_LOGIN_FAILED:
			if (readerDialog!=null) {
				readerDialog.dismiss();
			}
			
			if (msg.obj!=null) {
				Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(this, R.string.login_failed, Toast.LENGTH_LONG).show();
			}
			
			break;
		case QQLoginUtil.QQ_LOGIN_FAILED:
			showToast(msg.obj.toString());
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passing every result on to both SDKs is what delivers QQ and Weibo authorization to
		// qqLoginListener and to the loginWeibo listener; without either line that login never
		// completes.
		Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
		mSSOHandler.authorizeCallBack(requestCode, resultCode, data);
		// A successful registration's result is passed unchanged to whoever started login.
		if (requestCode == REGIST_REQUEST && resultCode == RESULT_OK) {
			setResult(resultCode,data);
			onBackPressed();
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The fade transition runs on every close path, since all of them go through
		// onBackPressed.
		overridePendingTransition(R.anim.alpha_transparent_in, R.anim.alpha_transparent_out);
		
	}
	/** 调用服务器登录QQ */
	private void requestLoginQQ(QQLoginInfo qqLoginInfo,QQUserInfo qqUserInfo){
		LogUtils.info("开始调用接口登录QQ");
		// The server login task reports to the UI handler; handleUiMessage handles its
		// QQ_LOGIN_FAILED message, and the dialog gets the task like the password login does.
		qqLoginUtil = new QQLoginUtil(this, getmUiHandler(), qqLoginInfo, qqUserInfo);
		qqLoginUtil.execute();
		readerDialog.show();
		readerDialog.setAsyncTask(qqLoginUtil);
	}
	/** 调用服务器登录微博 */
	private void requestLoginWeibo(User weibo){
		LogUtils.info("开始调用接口登录微博");
		// Weibo login also uses QQLoginUtil, through its User constructor, so its results arrive
		// as the same QQLoginUtil messages.
		qqLoginUtil = new QQLoginUtil(this, getmUiHandler(), weibo);
		qqLoginUtil.execute();
		readerDialog.show();
		readerDialog.setAsyncTask(qqLoginUtil);
	}
	/** 微博登录 */
	private void loginWeibo(){
		LogUtils.info("开始weibo登录");
		// Authorizes through SsoHandler. With a valid token, the uid string is parsed to a long
		// and used to ask for the profile, which continues in userAPIRequestListener. Otherwise
		// the bundle's "code" value is logged and shown. Cancelling only logs.
		mSSOHandler.authorize(new WeiboAuthListener() {
			private String tag = "WeiboLogin";

			@Override
			public void onComplete(Bundle bundle) {
				LogUtils.info("loginWeibo-->onComplete");
				Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(bundle);
				if (accessToken != null && accessToken.isSessionValid()) {
					long uid = Long.parseLong(accessToken.getUid());
					UsersAPI usersAPI = new UsersAPI(LoginActivity.this,
							LoginActivity.WEIBO_APPKEY, accessToken);
					usersAPI.show(uid, userAPIRequestListener);
				} else {
					String code = bundle.getString("code", "");
					String info = tag + " onComplete code:" + code;
					LogUtils.info(info);
					LoginActivity.this.showToast(info);
				}
			}

			@Override
			public void onWeiboException(WeiboException wbException) {
				LogUtils.info("loginWeibo-->onWeiboException"+"  WeiboException-->"+wbException);
				String info = tag + " onWeiboException:" + wbException.getMessage();
				LogUtils.info(info);
				showToast(info);
			}

			@Override
			public void onCancel() {
				LogUtils.info("loginWeibo-->onCancel");
				String info = tag + " onCancel";
				LogUtils.info(info);
			}
		});
	}
	/**
	 * Base for the Tencent callbacks. onComplete logs and toasts a null or empty JSON response as
	 * a failure but still calls doComplete: null for a null response, the empty object otherwise.
	 * So each subclass must check for null. Errors are logged and toasted with their detail, and
	 * cancel only logs. The constructor replaces TAG so each message names its request.
	 */
	abstract class CustomIUiListener implements IUiListener {
		public String TAG = CustomIUiListener.class.getName();

		public CustomIUiListener(String TAG) {
			this.TAG = TAG;
		}

		@Override
		public void onComplete(Object response) {
			JSONObject jsonResponse = null;
			LogUtils.info(TAG + " onComplete");
			if (response == null) {
				LogUtils.info(TAG + " onComplete:返回为空，登录失败");
				showToast(TAG + " onComplete:返回为空，登录失败");
			} else {
				jsonResponse = (JSONObject) response;
				if (jsonResponse != null && jsonResponse.length() == 0) {
					LogUtils.info(TAG + " onComplete:返回为空，登录失败");
					showToast(TAG + " onComplete:返回为空，登录失败");
				}
			}

			doComplete(jsonResponse);
		}

		public abstract void doComplete(JSONObject response);

		@Override
		public void onError(UiError e) {
			LogUtils.info(TAG + ":" + e.errorDetail);
			showToast(TAG + ":" + e.errorDetail);
		}

		@Override
		public void onCancel() {
			LogUtils.info(TAG + ":onCancel");
			
		}
	}

}
