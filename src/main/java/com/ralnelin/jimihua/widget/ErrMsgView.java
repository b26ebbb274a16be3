/*
 * An error panel that inflates its own layout and exposes a refresh button and a network settings
 * button as public fields for callers to wire up; SetMsgText switches which of the two is shown.
 */
package com.ralnelin.jimihua.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnelin.jimihua.R;

public class ErrMsgView extends LinearLayout {
	public ImageView netSetBt;
	public ImageView refreshBt;

	public ErrMsgView(Context context) {
		// Instances created in code go through the XML constructor with null attributes, so both
		// paths inflate the same layout.
		this(context, null);
	}

	public ErrMsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching the inflated layout to this view must come first, because the findViewById
		// calls below search this view's children.
		LayoutInflater.from(context).inflate(R.layout.view_err_layout, this, true);
		refreshBt = (ImageView) findViewById(R.id.read_errmsg_refresh);
		netSetBt = (ImageView) findViewById(R.id.read_net_setting);
	}

	/**
	 * After each call exactly one button is visible: the refresh button when showRefresh is true,
	 * otherwise the network settings button.
	 */
	public void SetMsgText(String text, boolean showRefresh) {
		if (showRefresh) {
			netSetBt.setVisibility(View.GONE);
			refreshBt.setVisibility(View.VISIBLE);
		} else {
			netSetBt.setVisibility(View.VISIBLE);
			refreshBt.setVisibility(View.GONE);
		}
	}

}
