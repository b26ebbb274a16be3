// Stand-in for the dialog library's NormalDialog: a confirm dialog with a title, a message and a
// left (confirm) and right (cancel) button, built from plain views.
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.dialog.listener.OnBtnLeftClickL;
import com.flyco.dialog.listener.OnBtnRightClickL;

/**
 * The title line shows only once setTitle gave it a text. A button with no listener closes the
 * dialog.
 */
public class NormalDialog extends Dialog {

	private LinearLayout rootLl;
	private TextView titleTv;
	private TextView contentTv;
	private Button leftBtn;
	private Button rightBtn;
	private BaseAnimatorSet showAnim;
	private OnBtnLeftClickL onBtnLeftClickL;
	private OnBtnRightClickL onBtnRightClickL;

	public NormalDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

		rootLl = new LinearLayout(context);
		rootLl.setOrientation(LinearLayout.VERTICAL);
		rootLl.setBackgroundColor(Color.WHITE);
		rootLl.setPadding(padding, padding, padding, padding / 2);

		titleTv = new TextView(context);
		titleTv.setTextColor(0xff333333);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		titleTv.setVisibility(View.GONE);
		rootLl.addView(titleTv);

		contentTv = new TextView(context);
		contentTv.setTextColor(0xff666666);
		contentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		contentTv.setPadding(0, padding / 2, 0, padding / 2);
		rootLl.addView(contentTv);

		LinearLayout buttonsLl = new LinearLayout(context);
		buttonsLl.setOrientation(LinearLayout.HORIZONTAL);
		leftBtn = new Button(context);
		leftBtn.setText(android.R.string.ok);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onBtnLeftClickL != null) {
					onBtnLeftClickL.onBtnLeftClick();
				} else {
					dismiss();
				}
			}
		});
		rightBtn = new Button(context);
		rightBtn.setText(android.R.string.cancel);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onBtnRightClickL != null) {
					onBtnRightClickL.onBtnRightClick();
				} else {
					dismiss();
				}
			}
		});
		buttonsLl.addView(leftBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttonsLl.addView(rightBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		rootLl.addView(buttonsLl);

		setContentView(rootLl);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleTv.setText(title);
		titleTv.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
	}

	/** The message under the title. */
	public NormalDialog content(String content) {
		contentTv.setText(content);
		return this;
	}

	/** 0 aligns the title and message to the start; any other style centres them. */
	public NormalDialog style(int style) {
		int gravity = style == 0 ? Gravity.START : Gravity.CENTER_HORIZONTAL;
		titleTv.setGravity(gravity);
		contentTv.setGravity(gravity);
		return this;
	}

	/** Title size in sp. */
	public NormalDialog titleTextSize(float size) {
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		return this;
	}

	/** Played on the dialog's content each time it is shown. */
	public NormalDialog showAnim(BaseAnimatorSet showAnim) {
		this.showAnim = showAnim;
		return this;
	}

	/** Kept for the caller's chain; the dialog closes at once on dismiss(). */
	public NormalDialog dismissAnim(BaseAnimatorSet dismissAnim) {
		return this;
	}

	public void setOnBtnLeftClickL(OnBtnLeftClickL onBtnLeftClickL) {
		this.onBtnLeftClickL = onBtnLeftClickL;
	}

	public void setOnBtnRightClickL(OnBtnRightClickL onBtnRightClickL) {
		this.onBtnRightClickL = onBtnRightClickL;
	}

	@Override
	public void show() {
		super.show();
		if (showAnim != null) {
			showAnim.playOn(rootLl);
		}
	}
}
