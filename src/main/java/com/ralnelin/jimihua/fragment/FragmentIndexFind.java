/*
 * Drives the find screen: FindControlView is built over the inflated layout, and taps on the outer
 * ring or the "again" row start an IndexFindUtil request, unless the ring animation is running.
 * The result arrives through mUiHandler and, if non-empty, goes to showFinded. Visibility changes
 * after the first one start or stop the ring animation, and showData only reveals the content
 * without fetching anything.
 */
package com.ralnelin.jimihua.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.IndexFindUtil;
import com.ralnelin.jimihua.widget.FindControlView;

import java.util.List;

public class FragmentIndexFind extends BaseFragment implements View.OnClickListener {

	private View mainView;

    private Activity activity;

	@ViewInject(id = R.id.view_outer_ring, click = "onClick")
	private View outerRingView;

    @ViewInject(id = R.id.ll_again, click = "onClick")
    private LinearLayout againLl;

    private FindControlView findControlView;

	private IndexFindUtil indexFindUtil;

	/**
	 * Set to false by the first setUserVisibleHint call, so only later calls touch the animation.
	 */
	private boolean isFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mainView = inflater.inflate(R.layout.fragment_find, container, false);
		FinalActivity.initInjectedView(this, mainView);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		setContentView(mainView);

		init();
	}

	private void init() {

		findControlView = new FindControlView(this.getActivity(), mainView);
	}

	private void requestData() {

		indexFindUtil = new IndexFindUtil(mUiHandler);
		indexFindUtil.execute();
	}
	
	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		case IndexFindUtil.GET_INDEX_FIND:
            // A null or empty result leaves the view unchanged.
            if (msg.obj != null && ! ((List)msg.obj).isEmpty()) {
                findControlView.showFinded((List)msg.obj);
            }
			break;
		}
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * The first call only clears isFirst. Every later call dereferences findControlView, which
     * exists only after onViewCreated has run init.
     */
    @Override
	public void setUserVisibleHint(boolean isVisibleToUser) { 
		super.setUserVisibleHint(isVisibleToUser);

		// 首次调用时视图尚未创建，跳过动画控制
		if(! isFirst) {
			if(isVisibleToUser) {
				findControlView.startRingAnimatiom();
			} else {
				findControlView.stopRingAnimatiom();
			}
		} else {
			isFirst = false;
		}
	}

	@Override
	protected void showData() {
        // No request is made here; data is fetched only on a tap.
        setContentShownNoAnimation(true);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.view_outer_ring:
            case R.id.ll_again:
				// Requests are not started while the animation is running, so taps during an
				// animation start no overlapping search.
				if(!findControlView.animationIsRunning()) {
					requestData();
				}
				break;
		}
	}

}
