/*
 * Lets the reader pick a font size from 14 to 36 with a seek bar and two step buttons, starting
 * from the stored "rdfontsize" value, or 18 if none is stored. The seek bar's progress is the
 * offset above the minimum. Each change updates the label and calls textSizeChanged on the hosting
 * BookReadActivity, so the dialog must be created with that activity as its context.
 */
package com.ralnelin.jimihua.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.activity.BookReadActivity;
import com.ralnelin.jimihua.common.AppConfig;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;

/**
 * 更改阅读器的字号
 */
public class TextSizeDialog extends BaseDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private Context context;
	final private int minTextSize = 14;
	final private int maxTextSize = 36;

	@ViewInject(id = R.id.tv_textSize)
	private TextView textSizeTv;

	@ViewInject(id = R.id.sb_textSize)
	private SeekBar textSizeSb;

	@ViewInject(id = R.id.iv_textSize_subtraction, click = "onClick")
	private ImageView textSizeSubtractionIv;

	@ViewInject(id = R.id.iv_textSize_add, click = "onClick")
	private ImageView textSizeAddIv;

	public TextSizeDialog(Context context) {
		super(context, R.style.readerDialog);
		this.context =context;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(context, R.layout.dialog_setting_text_size, null);
		FinalActivity.initInjectedView(this, view);
		init();
		setContentView(view);
	}

	private void init() {
		int textSize = AppConfig.getAppConfig(context).getIntPref("rdfontsize", 18);
		textSizeSb.setOnSeekBarChangeListener(this);
		// Progress runs from 0 to 22, and size = 14 + progress; a stored 18 puts the bar at
		// progress 4.
		textSizeSb.setMax(maxTextSize - minTextSize);
		textSizeTv.setText(String.format(context.getString(R.string.setting_text_size), textSize));
		textSizeSb.setProgress(textSize - minTextSize);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		// Turns progress back into a size; progress 4 gives 18.
		int value = minTextSize + progress;
		textSizeTv.setText(String.format(context.getString(R.string.setting_text_size), value));
		((BookReadActivity)context).textSizeChanged(value);
	}


	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}


	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_textSize_subtraction:
			// SeekBar clamps setProgress to 0..max, so the buttons stop at 14 and 36, and each
			// step reaches onProgressChanged just as a drag does.
			textSizeSb.setProgress(textSizeSb.getProgress() - 1);
			break;
		case R.id.iv_textSize_add:
			textSizeSb.setProgress(textSizeSb.getProgress() + 1);
			break;
		default:
			break;
		}
	}
}
