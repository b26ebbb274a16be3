/*
 * Base fragment whose view holds a progress area and a content area and shows the progress area
 * first. onCreateView inflates fragment_progress, and onActivityCreated then calls showData. The
 * subclass puts its view in with setContentView and switches areas with setContentShown. Every new
 * view starts on progress because mContentShown is reset there. The broadcast hooks do nothing.
 */
package com.ralnelin.jimihua.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.ralnelin.jimihua.R;

import java.util.ArrayList;

/**
 * Fragment 基类：视图由加载进度区和内容区组成（fragment_progress），子类用 setContentView 放入内容，
 * 用 setContentShown 在加载与内容之间切换；视图就绪后调用 showData；fragment 已添加时 mUiHandler 的消息交给 handleUiMessage
 */
public abstract class BaseFragment extends Fragment implements IFragment {

	/**
	 * UI Handler，绑定主线程，fragment 仍添加在 activity 上时把消息交给 handleUiMessage
	 */
	protected Handler mUiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the fragment is detached are dropped, so handleUiMessage
			// never runs without an activity.
			if (isAdded()) {
				handleUiMessage(msg);
			}
		}
	};

	private View mProgressContainer;
	private ViewGroup mContentContainer;
	/** 初始显示加载进度，内容区隐藏 */
	private boolean mContentShown = false;

	/**
	 * 返回基类视图：加载进度区 + 内容区
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_progress, container, false);
		mProgressContainer = view.findViewById(R.id.progress_container);
		mContentContainer = (ViewGroup) view.findViewById(R.id.content_container);
		// A fragment can create its view more than once, and each new view starts on progress.
		mContentShown = false;
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so both containers exist when showData runs.
		showData();
	}

	/**
	 * 视图就绪后调用，子类在此显示内容或请求数据
	 */
	protected abstract void showData();

	/**
	 * 把内容视图放入内容区
	 */
	public void setContentView(View view) {
		// Replaces the previous content instead of stacking views.
		mContentContainer.removeAllViews();
		mContentContainer.addView(view);
	}

	/**
	 * true 显示内容，false 显示加载进度（渐变动画）
	 */
	public void setContentShown(boolean shown) {
		setContentShown(shown, true);
	}

	/**
	 * true 显示内容，false 显示加载进度（无动画）
	 */
	public void setContentShownNoAnimation(boolean shown) {
		setContentShown(shown, false);
	}

	private void setContentShown(boolean shown, boolean animate) {
		// Asking for the current state does nothing, so the fade is not replayed.
		if (mContentShown == shown) {
			return;
		}
		mContentShown = shown;
		View showView = shown ? mContentContainer : mProgressContainer;
		View hideView = shown ? mProgressContainer : mContentContainer;
		if (animate) {
			hideView.startAnimation(AnimationUtils.loadAnimation(hideView.getContext(), android.R.anim.fade_out));
			showView.startAnimation(AnimationUtils.loadAnimation(showView.getContext(), android.R.anim.fade_in));
		} else {
			// Clears any running fade so it cannot finish over the new state.
			hideView.clearAnimation();
			showView.clearAnimation();
		}
		// Visibility is set either way; the animations only change how the switch looks.
		hideView.setVisibility(View.GONE);
		showView.setVisibility(View.VISIBLE);
	}

	public void showToast(int resId) {
		Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void handleBroadcast(Context context, Intent intent) {
	}

	@Override
	public void setupActions(ArrayList<String> actions) {
	}
}
