/*
 * Runs the sign-in tab: two looping rotation animations, today's date, the total word and sign-in
 * counts, and a button that signs in once per day. showData starts SignMsgUtil, and a tap on the
 * rotating view starts SigningUtil while a loading dialog is shown; both report back through
 * mUiHandler to handleUiMessage. Each accepted result is stored in signMsg and drawn by refreshUI,
 * which also replays a counting animation for the total. A time-tick receiver, registered on the
 * host activity, resets the day's status to unsigned when the date string changes.
 */
package com.ralnelin.jimihua.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.activity.SignActivity;
import com.ralnelin.jimihua.been.SignMsg;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.SignMsgUtil;
import com.ralnelin.jimihua.logic.SigningUtil;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.widget.ReaderDialog;

import java.util.Date;

public class FragmentIndexSign extends BaseFragment implements View.OnClickListener
{
	private View				mainView;
	private Activity			activity;
	@ViewInject(click = "onClick", id = R.id.rl_revolution)
	private RelativeLayout		revolutionRl;	// 旋转控件和上面的线
	@ViewInject(id = R.id.iv_hot)
	private ImageView			hotIv;			// 火焰
	/**
	 * Both animations repeat at a constant speed around the view's centre; one turn takes 6 s for
	 * the ring and 2 s for the flame.
	 */
	private Animation			revolutionAnimation;
	private Animation			hotAnimation;
	@ViewInject(id = R.id.tv_sign)
	private TextView			signTv;			// 签到
	@ViewInject(id = R.id.rl_sign_date)
	private RelativeLayout		signDateRl;
	@ViewInject(id = R.id.tv_date)
	private TextView			dateTv;			// 当前日期
	@ViewInject(id = R.id.tv_sign_count)
	private TextView			signCountTv;	// 签到总数
	@ViewInject(id = R.id.tv_word_count)
	private TextView			countTv;		// 字数
	@ViewInject(click = "onClick", id = R.id.tv_sign_result, visibility = View.INVISIBLE)
	private TextView			signResultTv;	// 签到结果
	
	private ReaderDialog		readerDialog;
	
	private SignMsgUtil			signMsgUtil;
	private SigningUtil			signingUtil;
	
	private SignMsg				signMsg;
	
	/**
	 * The last date shown, formatted as year-month-day with hyphens; compared as a string with
	 * getDate on each tick to detect a day change.
	 */
	private String				date;
	
	private TimeTickReceiver	mTickReceiver;
	private IntentFilter		mFilter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mainView = inflater.inflate(R.layout.fragment_index_sign, container, false);
		FinalActivity.initInjectedView(this, mainView);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		setContentView(mainView);
		init();
	}
	
	/**
	 * 初始化
	 */
	private void init()
	{
		// 设置右下角旋转动画
		revolutionAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);// 属性：角度从0-360,坐标类型，x轴的中心，y轴的中心
		revolutionAnimation.setInterpolator(new LinearInterpolator());// 设置匀速
		revolutionAnimation.setRepeatCount(Integer.MAX_VALUE);// 设置循环
		revolutionAnimation.setFillAfter(true);// 设置保持动画最后的状态
		revolutionAnimation.setDuration(6000);// 设置动画时长
		revolutionRl.startAnimation(revolutionAnimation);
		// 设置火焰旋转动画
		hotAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);// 属性：角度从0-360,坐标类型，x轴的中心，y轴的中心
		hotAnimation.setInterpolator(new LinearInterpolator());// 设置匀速
		hotAnimation.setRepeatCount(Integer.MAX_VALUE);// 设置循环
		hotAnimation.setFillAfter(true);// 设置保持动画最后的状态
		hotAnimation.setDuration(2000);// 设置动画时长
		hotIv.startAnimation(hotAnimation);
		// 时间变换广播接收
		mFilter = new IntentFilter();
		// Both actions are registered, but onReceive acts only on the per-minute tick.
		mFilter.addAction(Intent.ACTION_TIME_TICK);
		mFilter.addAction(Intent.ACTION_TIME_CHANGED);
		// The receiver of an earlier view of this fragment goes first.
		if (mTickReceiver != null)
			getActivity().unregisterReceiver(mTickReceiver);
		mTickReceiver = new TimeTickReceiver();
		getActivity().registerReceiver(mTickReceiver, mFilter);
		
		// The format adds a line separator after the date, and trim removes it.
		date = String.format("%tF%n", new Date()).trim();
		dateTv.setText(date);
		readerDialog = new ReaderDialog(getActivity(), R.style.readerDialog, ReaderDialog.DIALOG_LOADING_PROGRASSBAR, "");
	}
	
	/**
	 * The task is kept in signMsgUtil, and a non-null value there also makes handleUiMessage
	 * ignore cached results.
	 */
	private void requestData()
	{
		signMsgUtil = new SignMsgUtil(mUiHandler);
		signMsgUtil.execute();
	}
	
	private void signing()
	{
		signingUtil = new SigningUtil(mUiHandler);
		// The loading dialog is given the signing task before the dialog is shown.
		readerDialog.setAsyncTask(signingUtil);
		signingUtil.execute();
		readerDialog.show();
	}
	
	private void refreshUI()
	{
		if (signMsg != null)
		{
			countTv.setText(signMsg.wordCount);// 设置字数
			// A signStatus of 0 means not yet signed today; any other value is treated as signed.
			if (signMsg.signStatus != 0)
			{// 当天已签
				signTv.setText(R.string.signed);
				signResultTv.setVisibility(View.VISIBLE);
				signDateRl.setBackgroundResource(R.drawable.signed_bt);
			} else
			{// 今天未签
				signTv.setText(R.string.sign);
				signResultTv.setVisibility(View.INVISIBLE);
				signDateRl.setBackgroundResource(R.drawable.signing_bt);
			}
			
			numberAnimation();
		}
	}
	
	/**
	 * 签到总数从0增长到目标值的动画
	 */
	public void numberAnimation()
	{
		// The width is the digit count of signCount, so the number keeps its length while
		// counting: with "128" the format is "%03d", and an animated value of 0.5 shows (int)(128
		// × 0.5) = 64 as "064", ending at "128".
		final String countFormat = "%0" + signMsg.signCount.length() + "d";
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
		valueAnimator.setDuration(1000);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				float value = (Float) animation.getAnimatedValue();
				LogUtils.info("value-->" + value);
				// Integer.valueOf throws NumberFormatException if signCount is not a decimal
				// integer.
				signCountTv.setText(String.format(countFormat, (int) (Integer.valueOf(signMsg.signCount) * value)));
			}
		});
		
		valueAnimator.start();
	}
	
	/**
	 * 获取日期
	 */
	public String getDate()
	{
		return String.format("%tF%n", new Date()).trim();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.rl_revolution:
				// Signing is started only after sign data has loaded and shows today as unsigned;
				// otherwise the tap does nothing.
				if (signMsg != null && signMsg.signStatus == 0)
				{// 今天未签
					signing();
				}
				break;
			
			case R.id.tv_sign_result:
				startActivity(new Intent(activity, SignActivity.class));
			default:
				break;
		}
	}
	
	@Override
	public void handleUiMessage(Message msg)
	{
		// Every message, even one with a null result, ends the loading state that showData began.
		setContentShown(true);
		switch (msg.what)
		{
			case SigningUtil.SIGNING:
				readerDialog.dismiss();
				LogUtils.info("msg.obj != null-->" + (msg.obj != null));
				if (msg.obj != null)
				{// 签到成功
					signMsg = (SignMsg) msg.obj;
					LogUtils.info("signStatus-->" + signMsg.signStatus);
					refreshUI();
					
					startActivity(new Intent(activity, SignActivity.class));
					// 更新日期
					date = String.format("%tF%n", new Date()).trim();
				}
				break;
			case SignMsgUtil.GET_SIGN_MSG:
				if (msg.obj != null)
				{
					signMsg = (SignMsg) msg.obj;
					refreshUI();
				}
				break;
			case SignMsgUtil.GET_SIGN_MSG_CACHE:
				// Cached data is applied only while signMsgUtil is null, that is, before
				// requestData has created the network task; after that, cached results are
				// dropped.
				if (msg.obj != null && signMsgUtil == null)
				{
					signMsg = (SignMsg) msg.obj;
					refreshUI();
				}
				break;
			
			default:
				break;
		}
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// Replays the count each time the tab becomes visible, but only once sign data exists.
		if (isVisibleToUser && signMsg != null) numberAnimation();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void showData()
	{
		// Hides the content until the first message reaches handleUiMessage.
		setContentShown(false);
		requestData();
	}
	
	/**
	 * 检测时间变化的广播
	 */
	public class TimeTickReceiver extends BroadcastReceiver
	{
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(Intent.ACTION_TIME_TICK))
			{
				String tempDate = getDate();
				LogUtils.info(" !isSameDay-->" + (!date.equals(tempDate) + " tempDate-->" + tempDate) + " date-->" + date);
				// If signMsg is still null, date is not updated, so the same comparison is made
				// again on the next tick.
				if (!date.equals(tempDate) && signMsg != null)
				{// 跨天后更新日期并重置为未签
					dateTv.setText(tempDate);
					signMsg.signStatus = 0;
					date = tempDate;
					refreshUI();
				}
			}
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Removes the receiver that init registered on the host activity.
		getActivity().unregisterReceiver(mTickReceiver);
	}
	
}
