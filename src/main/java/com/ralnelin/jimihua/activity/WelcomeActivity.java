/*
 * Entry screen: it shows swipeable guide pages with login and register buttons, or sends a stored
 * user on to IndexActivity. initUI builds the pages: three intro pages, added only when no user is
 * stored and the is_show_welcome preference is still true, followed by item_welcome_one, which is
 * always added. onResume checks for a user again: if one exists it hides the login bar and posts a
 * one-second delayed start of IndexActivity, which onPause cancels; otherwise it fades the login
 * bar in. Login and register are started for a result, and RESULT_OK from either opens
 * IndexActivity. Stopping on page index 3 clears the preference and animates the intro image in.
 */
package com.ralnelin.jimihua.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.adapter.ViewPagerAdapter;
import com.ralnelin.jimihua.been.User;
import com.ralnelin.jimihua.common.AppConfig;
import com.ralnelin.jimihua.db.dao.UserDbUtil;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.widget.ReaderViewPager;
import com.ralnelin.jimihua.widget.VerticalViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导界面
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener, VerticalViewPager.OnPageChangeListener, ViewPager.OnPageChangeListener {

	/** 是否显示引导 */
	private static final String IS_SHOW_WELCOME = "is_show_welcome";

	/** 登录回传 */
	private static final int LOGIN_REQUEST = 0x101;

	/** 注册回传 */
	private static final int REGIST_REQUEST = 0x102;

	/** 引导图片 */
	@ViewInject(id = R.id.iv_intro, visibility = View.GONE)
	private ImageView introIv;

	/** view的集合 */
	private List<View> list;

	/** 登录按钮 */
	@ViewInject(id = R.id.bt_login, click = "onClick")
	private Button loginBtn;

	/** 显示登录ll */
	@ViewInject(id = R.id.ll_login)
	private LinearLayout loginLl;

	/**
	 * Tapping any of the four arrow images moves the pager forward one page; all four start
	 * invisible.
	 */
	@ViewInject(id = R.id.iv_next1, click = "onClick", visibility = View.INVISIBLE)
	private ImageView nextIv1;

	@ViewInject(id = R.id.iv_next2, click = "onClick", visibility = View.INVISIBLE)
	private ImageView nextIv2;

	@ViewInject(id = R.id.iv_next3, click = "onClick", visibility = View.INVISIBLE)
	private ImageView nextIv3;

	@ViewInject(id = R.id.iv_next4, click = "onClick", visibility = View.INVISIBLE)
	private ImageView nextIv4;

	/** viewpage适配器 */
	private ViewPagerAdapter pagerAdapter;

	/** 注册按钮 */
	@ViewInject(id = R.id.bt_regist, click = "onClick")
	private Button registBtn;

	/**
	 * Read in initUI to decide whether to show the intro pages, and read again in onResume to
	 * decide on the auto login.
	 */
	private User user;

	@ViewInject(id = R.id.vp_content)
	private ReaderViewPager viewPager;
	
	/**
	 * 标志位，标志已经在view翻页中
	 */
	private boolean pageChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Umeng activity duration tracking is turned off and the online config refreshed before
		// the layout is set.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		LogUtils.info("umengAnalytics-->openActivityDurationTrack（false）");
		setContentView(R.layout.activity_welcome);
		initUI();
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		list = new ArrayList<View>();
		user = UserDbUtil.getCurrentUser(this);
		// 判断用户是显示引导界面 必须是未登录才显示
		if (user == null && AppConfig.getAppConfig(this).getBooleanPref(IS_SHOW_WELCOME, true)) {
			// With the intro there are four pages, and index 3 is item_welcome_one. Without it
			// there is one page at index 0.
			list.add(getLayoutInflater().inflate(R.layout.item_welcome_two, null));
			list.add(getLayoutInflater().inflate(R.layout.item_welcome_three, null));
			list.add(getLayoutInflater().inflate(R.layout.item_welcome_four, null));
		}
		list.add(getLayoutInflater().inflate(R.layout.item_welcome_one, null));
		// Each page is passed to FinalActivity.initInjectedView along with this activity, so the
		// page's views are bound to the annotated fields.
		for (int i = 0; i < list.size(); i++) {
			FinalActivity.initInjectedView(this, list.get(i));
		}
		pagerAdapter = new ViewPagerAdapter(list);
		viewPager.setAdapter(pagerAdapter);
		// 设定添加页面变更事件监听器,通过设置监听下标改变
		viewPager.setOnPageChangeListener(this);
		// 是否允许viewPager可左右滑动
		viewPager.setScrollable(true);
	}

	/**
	 * 显示或隐藏登录按钮
	 * 
	 * @param isLogin
	 */
	public void showLoginButton(boolean isLogin) {
		// true hides the login bar at once; false shows it with a fade-in animation.
		if (isLogin) {
			loginLl.setVisibility(View.GONE);
		} else {
			loginLl.setVisibility(View.VISIBLE);
			loginLl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_transparent_in));
		}
	}

	/**
	 * 启动主页面
	 */
	public void startIndexActivity() {
		Intent mainIntent = new Intent(this, IndexActivity.class);
		startActivity(mainIntent);
		// finish removes this screen so back does not return here, and the transition is set just
		// after.
		this.finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}

	/**
	 * 上移动画
	 */
	public void moveUp(View view) {
		// 创建AnimationSet对象
		AnimationSet animationSet = new AnimationSet(true);
		// TranslateAnimation
		Animation moveUpAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.2f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		// AlphaAnimation
		Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		// add
		animationSet.addAnimation(moveUpAnimation);
		animationSet.addAnimation(alphaAnimation);
		// Both parts run together for 400 ms: the view slides up from 20% of its own height below
		// its place while fading in from fully transparent.
		animationSet.setDuration(400);
		view.startAnimation(animationSet);
	}

	@Override
	protected void onResume() {
		super.onResume();
		user = UserDbUtil.getCurrentUser(this);
		if (user != null) {
			// The start is delayed by 1000 ms, and the login bar is hidden in the meantime.
			mUiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 自动登录
					startIndexActivity();
				}
			}, 1000);
			showLoginButton(true);
		} else {
			showLoginButton(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The pending auto login is dropped; the next resume posts it again.
		mUiHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:
			Intent loginIntent = new Intent(this, LoginActivity.class);
			startActivityForResult(loginIntent, LOGIN_REQUEST);
			overridePendingTransition(R.anim.alpha_transparent_in, R.anim.alpha_transparent_out);
			break;
		case R.id.bt_regist:
			Intent registIntent = new Intent(this, RegistCheckingCodeActivity.class);
			startActivityForResult(registIntent, REGIST_REQUEST);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.iv_next1:
		case R.id.iv_next2:
		case R.id.iv_next3:
		case R.id.iv_next4:
			LogUtils.info("viewPager.getCurrentItem()-->"+viewPager.getCurrentItem());
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Login and register are handled alike: only RESULT_OK opens the main screen, and any
		// other result leaves this screen in place.
		switch (requestCode) {
		case LOGIN_REQUEST:// 登录回传
			if (resultCode == RESULT_OK) {
				startIndexActivity();
			}
			break;
		case REGIST_REQUEST:
			if (resultCode == RESULT_OK) {
				startIndexActivity();
			}
			break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		// No UI messages are handled here.
		switch (msg.what) {
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Marks that a real page change happened, so onPageScrollStateChanged acts only on the
		// idle state that follows a new selection.
		pageChange = true;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if(pageChange){
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Only index 3 passes this test. For example, with four pages, settling on the
				// last one saves false, so the next launch skips the intro pages. With a single
				// page the index is always 0 and the image stays hidden.
				if (viewPager.getCurrentItem() > 0 && viewPager.getCurrentItem() == 3) {
					AppConfig.getAppConfig(this).setBooleanPref(IS_SHOW_WELCOME, false);
					introIv.setVisibility(View.VISIBLE);
					moveUp(introIv);
				} else {
					introIv.setVisibility(View.GONE);
				}
				// Cleared only once the pager is idle, so the dragging and settling states in
				// between are ignored.
				pageChange = false;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
