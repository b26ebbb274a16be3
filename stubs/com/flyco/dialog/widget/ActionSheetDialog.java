// Stand-in for the dialog library's ActionSheetDialog: a list of actions at the bottom of the
// screen with a cancel button under it, built from plain views.
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;

/**
 * Tapping an item calls the OnOperItemClickL with its position in items; with no listener the
 * sheet just closes. The title line shows only when setTitle gave it a text and isTitleShow did
 * not turn it off.
 */
public class ActionSheetDialog extends Dialog {

	private TextView titleTv;
	private boolean titleShow = true;
	private OnOperItemClickL onOperItemClickL;

	/**
	 * @param animateView not used: the sheet has no animation.
	 */
	public ActionSheetDialog(Context context, String[] items, View animateView) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);

		LinearLayout rootLl = new LinearLayout(context);
		rootLl.setOrientation(LinearLayout.VERTICAL);
		rootLl.setBackgroundColor(Color.WHITE);

		titleTv = new TextView(context);
		titleTv.setTextColor(0xff999999);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		titleTv.setGravity(Gravity.CENTER);
		titleTv.setPadding(padding, padding, padding, padding);
		titleTv.setVisibility(View.GONE);
		rootLl.addView(titleTv);

		ListView itemsLv = new ListView(context);
		itemsLv.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		itemsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onOperItemClickL != null) {
					onOperItemClickL.onOperItemClick(parent, view, position, id);
				} else {
					dismiss();
				}
			}
		});
		rootLl.addView(itemsLv);

		Button cancelBtn = new Button(context);
		cancelBtn.setText(android.R.string.cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		rootLl.addView(cancelBtn);

		setContentView(rootLl);
		getWindow().setGravity(Gravity.BOTTOM);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleTv.setText(title);
		refreshTitle();
	}

	/** Whether the title line may show. */
	public ActionSheetDialog isTitleShow(boolean titleShow) {
		this.titleShow = titleShow;
		refreshTitle();
		return this;
	}

	public void setOnOperItemClickL(OnOperItemClickL onOperItemClickL) {
		this.onOperItemClickL = onOperItemClickL;
	}

	@Override
	public void show() {
		super.show();
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void refreshTitle() {
		titleTv.setVisibility(titleShow && titleTv.getText().length() > 0 ? View.VISIBLE : View.GONE);
	}
}
