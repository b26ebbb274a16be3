/*
 * Runs the home screen: a pager of three fragments (produce, sign, me) switched by three tab bars,
 * with tab highlighting kept in step with the pager's current page. onCreate injects views, starts
 * the timer service, builds the pager, starts a version check and registers a feedback-reply
 * receiver that onDestroy later unregisters. The version check queries the server on a worker
 * thread and posts a message that handleUiMessage turns into an update dialog when the server's
 * version code is higher. A red dot on the "me" tab follows a stored "feedback_status" preference,
 * re-read on every resume and on each feedback-reply broadcast.
 */
package com.ralnelin.jimihua.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.adapter.IndexPagerAdpater;
import com.ralnelin.jimihua.been.UpdateApp;
import com.ralnelin.jimihua.common.AppConfig;
import com.ralnelin.jimihua.common.AppContext;
import com.ralnelin.jimihua.common.AppManager;
import com.ralnelin.jimihua.common.ReaderApplication;
import com.ralnelin.jimihua.common.UpdateManager;
import com.ralnelin.jimihua.db.dao.UserDbUtil;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.fragment.FragmentIndexProduce;
import com.ralnelin.jimihua.fragment.FragmentIndexSign;
import com.ralnelin.jimihua.fragment.FragmentIndexUser;
import com.ralnelin.jimihua.service.TimerService;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.util.PublicField;
import com.ralnelin.jimihua.widget.ReaderDialog;
import com.ralnelin.jimihua.widget.ReaderViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页活动类 (三个标签页)
 */
public class IndexActivity extends BaseFragmentActivity implements View.OnClickListener{

	/**
	 * Request codes matched in onActivityResult; REQUEST_ACCOUNT leads back to the welcome screen
	 * when the account screen reports exiting the app.
	 */
	public static final int REQUEST_LOGIN = 1000;//请求登录
	public static final int REQUEST_ACCOUNT = 1001;//请求注销

	/**
	 * Page indexes; they must match the order in which initUI adds the fragments to fragmentList.
	 */
	public final int POSITION_PRODUCE = 0;
	public final int POSITION_SIGN = 1;
	public final int POSITION_ME = 2;
	@ViewInject(id = R.id.vp_index)
	private ReaderViewPager viewPager;//index视图管理
	/**
	 * Injected hidden; refreshDot is the only code that shows or hides it.
	 */
	@ViewInject(id = R.id.tv_me_count,visibility = View.GONE)
	private TextView meCountTv;
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private IndexPagerAdpater pagerAdpater;

	private FragmentIndexProduce fragmentIndexProduce;//产出
	private FragmentIndexSign fragmentIndexSign;//签到
	private FragmentIndexUser fragmentIndexUser;//我的

	@ViewInject(click = "onClick",id = R.id.rl_produce)
	private RelativeLayout produceRl;
	@ViewInject(click = "onClick",id = R.id.rl_sign)
	private RelativeLayout signRl;
	@ViewInject(click = "onClick",id = R.id.rl_me)
	private RelativeLayout meRl;

	/**
	 * Kept in step with the pager by onPageSelected; 0 opens the produce page first.
	 */
	private int currIndex = 0;//当前页面，默认显示页
	/**
	 * Replaced by the platform id in checkNewVersion before the worker thread reads it.
	 */
	private String pid = "0";

	private ReaderDialog readerDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		// initUI dereferences viewPager and the three tab layouts, so injection has to run before
		// it.
		FinalActivity.initInjectedView(this);
		init();
		initUI();
		checkNewVersion();
		// Registered once here and released in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(PublicField.RECEIVER_FEEDBACK_REPLY);
		registerReceiver(receiver, filter);
		LogUtils.info("onCreate-->registerReceiver");
	}

	private void init(){
		//启动计时服务
		Intent timerService = new Intent(this, TimerService.class);
		startService(timerService);
	}

	private void initUI(){
		fragmentIndexProduce = new FragmentIndexProduce();
		fragmentIndexSign = new FragmentIndexSign();
		fragmentIndexUser = new FragmentIndexUser();

		fragmentList.add(fragmentIndexProduce);
		fragmentList.add(fragmentIndexSign);
		fragmentList.add(fragmentIndexUser);

		pagerAdpater = new IndexPagerAdpater(getSupportFragmentManager(),fragmentList);
		viewPager.setScrollable(false);
		viewPager.setAdapter(pagerAdpater);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// With an offscreen limit of 3 and only 3 pages, every page is within range of any other,
		// so all three fragments stay alive.
		setCurrentTab(currIndex);
		viewPager.setOffscreenPageLimit(fragmentList.size());
	}
	

	/**
	 * For positions 0 to 2 exactly one bar is selected; any other value leaves none selected.
	 */
	private void tabSelected(int currIndex){
		produceRl.setSelected(currIndex == POSITION_PRODUCE);
		signRl.setSelected(currIndex == POSITION_SIGN);
		meRl.setSelected(currIndex == POSITION_ME);
	}

	public void setCurrentTab(int position){
		tabSelected(position);
		// Passing false jumps straight to the page without a scroll animation.
		viewPager.setCurrentItem(position,false);
	}
	/** 检查新版本 */
	private void checkNewVersion() {
		// If the lookup fails, curVersionCode stays 0, so any server version code of 1 or more
		// counts as newer.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			curVersionName = info.versionName;
			curVersionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		// The version name, platform id and version fields are filled here on the UI thread before
		// the worker starts, and the worker reads them from there.
		final AppContext appContext = AppContext.getInstance();
		mVer = appContext.GetMobileVersion();
		pid = appContext.getPlatformId();
		new Thread() {
			@Override
			public void run() {
				// Created outside the try so a message is always sent; on failure its what stays 0
				// and obj null, which handleUiMessage ignores.
				Message msg = new Message();
				try {
					// 获取最新版本信息
					UpdateApp update = UpdateApp.get(mVer, pid,
							curVersionName, curVersionCode, UserDbUtil.getEcryptUid());
					// 通知UI线程检查新版本
					msg.what = CHECK_VERSION_JUST;
					msg.obj = update;

				} catch (Exception e) {
					e.printStackTrace();
				}
				getmUiHandler().sendMessage(msg);
			}
		}.start();
	}
	private String mVer;
	private String curVersionName;
	private int curVersionCode;
	private static final int CHECK_VERSION_JUST = 1005;

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		case CHECK_VERSION_JUST:
			final UpdateApp updateApp = (UpdateApp) msg.obj;
			if (updateApp != null) {
				// Example: installed code 12 and server code 13 shows the dialog; 13 against 13,
				// or a lower server code, does nothing.
				if (curVersionCode < updateApp.getVersionCode()) {
					// The update details are stored in ReaderApplication's static fields, and
					// setApkUrl below reads them from there.
					ReaderApplication.APK_READ_INSTALL = true;
					ReaderApplication.APK_READ_INSTALL_URL = updateApp
							.getDownloadUrl();
					ReaderApplication.APK_READ_INSTALL_MSG = updateApp
							.getUpdateLog();
					ReaderApplication.APK_READ_INSTALL_CODE = updateApp
							.getVersionCode();
					// Closes any dialog from an earlier check so only one update dialog is
					// showing.
					if (readerDialog!=null ) {
						readerDialog.dismiss();
						readerDialog.cancel();
					}

					final UpdateManager updateManager = UpdateManager
							.getUpdateManager();
					updateManager.checkApp(this, produceRl);
					updateManager.setApkUrl(
							ReaderApplication.APK_READ_INSTALL_URL,
							ReaderApplication.APK_READ_INSTALL_MSG,
							ReaderApplication.APK_READ_INSTALL_CODE, true);
					// The left button only closes the dialog; the right one closes it and then
					// opens the download dialog.
					ReaderDialog.OnDialogClickListener listener = new ReaderDialog.OnDialogClickListener() {
						@Override
						public void onDialogClick(int dialogId) {
							if (dialogId == ReaderDialog.ONCLICK_LEFT) {
								readerDialog.dismiss();
								readerDialog.cancel();

							}else if(dialogId == ReaderDialog.ONCLICK_RIGHT){
								readerDialog.dismiss();
								readerDialog.cancel();
								updateManager.showDownloadDialog();
							}
						}
					};
					readerDialog = new ReaderDialog(IndexActivity.this,
							R.style.readerDialog, ReaderDialog.DIALOG_TEXT_TWO_BUTTON,
							getString(R.string.version_update),
							ReaderApplication.APK_READ_INSTALL_MSG, listener);
					readerDialog.show();
				}
			}
			break;
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			currIndex = position;
			tabSelected(position);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_produce:
				// Highlighting is not set here; the page change triggers onPageSelected, which
				// calls tabSelected.
				viewPager.setCurrentItem(POSITION_PRODUCE, false);
				break;
			case R.id.rl_sign:
				viewPager.setCurrentItem(POSITION_SIGN, false);
				break;
			case R.id.rl_me:
				viewPager.setCurrentItem(POSITION_ME, false);
				break;
			default:
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_LOGIN://请求登录
			if (resultCode==RESULT_OK && data.getSerializableExtra("user")!=null) {
			}
			break;
		case REQUEST_ACCOUNT:
			// Leaving the account screen with EXIT_APP restarts at the welcome screen and finishes
			// this activity.
			if (resultCode == UserAccountActivity.EXIT_APP) {
				Intent intent = new Intent(this, WelcomeActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/** 最后一次点击back的时间 */
	private long lastBackTime;

	@Override//3秒退出应用
	public void onBackPressed() {
		// Example: a press at t=0 shows the tip; a press at t=2500 ms exits; a press at t=4000 ms
		// would only show the tip again and restart the window.
		if(System.currentTimeMillis() - lastBackTime > 3*1000){
			lastBackTime = System.currentTimeMillis();
			showToast(R.string.exit_tip);
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.alpha_in,R.anim.push_right_out);
			super.onBackPressed();
			AppManager.getAppManager().App_Exit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshDot();
	}

	/**
	 * Registered in onCreate for the feedback-reply action only.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (PublicField.RECEIVER_FEEDBACK_REPLY.equals(intent.getAction())){
				// The extra is only logged; whether the dot shows depends on the stored preference
				// read in refreshDot.
				boolean status =intent.getBooleanExtra("feedback_status", false);
				LogUtils.info("status-->"+status);
				refreshDot();
			}
		}
	};

	/**
	 * 管理者页面红点显示
	 */
	public void refreshDot(){
        // A true preference also asks the "me" fragment to refresh its own dot; false just hides
        // the tab badge.
        if(AppConfig.getAppConfig(getApplicationContext()).getBooleanPref("feedback_status", false)){
            fragmentIndexUser.refreshDot();
			meCountTv.setVisibility(View.VISIBLE);
        }else {
			meCountTv.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(receiver);
		LogUtils.info("onDestroy-->unregisterReceiver");
		// Dismisses an update dialog still showing so it does not outlive this activity's window.
		if (readerDialog != null) {
			readerDialog.dismiss();
		}
	}
}
