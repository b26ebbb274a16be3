package com.ralnelin.jimihua.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.util.ShadowProperty;
import com.ralnelin.jimihua.util.ShadowViewHelper;

@SuppressWarnings("deprecation")
public class DetailMenuPop implements OnClickListener {

	private int copyright = 0;
	private Context context;
	private View view;
	private PopupWindow popupWindow;
	@ViewInject(id = R.id.ll_detail_menu)
	private LinearLayout detailMenuLl;
	@ViewInject(id = R.id.rl_copyright, click = "onClick")
	private RelativeLayout copyrightRl;
	@ViewInject(id = R.id.rl_inform, click = "onClick")
	private RelativeLayout informRl;
	/**
	 * The view from the latest showPop call, kept so the dismiss listener can unselect it; null
	 * until the first show.
	 */
	private View anchor;

	public DetailMenuPop(Context context, int copyright) {
		this.context = context;
		this.copyright = copyright;
		init();
	}

	private void init() {
		view = LayoutInflater.from(context).inflate(R.layout.pop_detail_menu, null);

		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);// 获取焦点
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set together with outside-touchable so that taps outside the
		// popup and the back key can close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Must run before the shadow binding, because detailMenuLl is only assigned by this
		// injection and is null until then.
		FinalActivity.initInjectedView(this, view);

		int shadowDy = context.getResources().getDimensionPixelOffset(R.dimen.dp_1);
		int shadowRadius = context.getResources().getDimensionPixelOffset(R.dimen.dp_2);
		int shadowColor = context.getResources().getColor(R.color._CCCCCC);
		// Dx is 0, so the shadow offset is only vertical, by one dp converted to pixels.
		ShadowProperty shadowProperty = new ShadowProperty(true, false, true, true)
				.setShadowColor(shadowColor).setShadowDx(0).setShadowDy(shadowDy).setShadowRadius(shadowRadius);
		ShadowViewHelper.bindShadowHelper(shadowProperty, detailMenuLl);

		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				if (anchor != null) {
					anchor.setSelected(false);
				}
			}
		});

	}

	public void showPop(View anchor) {
		this.anchor = anchor;
		if (popupWindow == null) {
			init();
		}
		// Selected before showing; the dismiss listener reverses this whatever way the popup is
		// closed.
		anchor.setSelected(true);
		popupWindow.showAsDropDown(anchor);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_copyright:

			DetailCopyrightDialog detailCopyrightDialog = new DetailCopyrightDialog(context, copyright);
			detailCopyrightDialog.show();
			// Dismissing fires the dismiss listener, which unselects the anchor even though a new
			// dialog is now showing.
			popupWindow.dismiss();

			break;
		case R.id.rl_inform:
			
			Toast.makeText(context, context.getString(R.string.no_accomplish), Toast.LENGTH_SHORT).show();
			popupWindow.dismiss();
			
			break;

		default:
			break;
		}

	}

}
