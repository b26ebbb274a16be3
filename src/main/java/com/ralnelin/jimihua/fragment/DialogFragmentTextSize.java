/*
 * Lets the reader pick a text size from 14 to 36 using a seek bar or minus and plus buttons. The
 * seek bar's progress equals the size minus 14. Every change updates the label and stores the size
 * under "rdfontsize" right away, with no separate save step.
 */
package com.ralnelin.jimihua.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.common.AppConfig;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;

/**
 * 设置阅读文字大小
 */
public class DialogFragmentTextSize extends DialogFragment implements OnClickListener, OnSeekBarChangeListener {
    /**
     * 文字大小
     */
    @ViewInject(id = R.id.tv_textSize)
    private TextView textSizeTv;

    /**
     * 文字大小设置条
     */
    @ViewInject(id = R.id.sb_textSize)
    private SeekBar textSizeSb;

    /**
     * 减少 按钮
     */
    @ViewInject(id = R.id.iv_textSize_subtraction, click = "onClick")
    private ImageView textSizeSubtractionIv;

    /**
     * 增加 按钮
     */
    @ViewInject(id = R.id.iv_textSize_add, click = "onClick")
    private ImageView textSizeAddIv;

    /**
     * Bounds of the allowed size range; the seek bar spans the 22 steps between them.
     */
    private final int minTextSize = 14;
    private final int maxTextSize = 36;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.dialog_setting_text_size, container);

        FinalActivity.initInjectedView(this, view);

        init();

        return view;
    }

    /**
     * 初始化
     */
    private void init() {
        AppConfig conf = AppConfig.getAppConfig(getActivity());
        //获取上次设置字体大小，如果不存在[有新安装程序这种情况] 默认设置为中
        int textSize = conf.getIntPref("rdfontsize", 18);

        // 字体大小调整
        textSizeSb.setOnSeekBarChangeListener(this);
        // The max is 36 - 14 = 22, so progress 0 maps to size 14 and progress 22 maps to size 36.
        textSizeSb.setMax(maxTextSize - minTextSize); //设置上限，字体大小区间 [上限 - 下限]
        // The label is set directly here because setProgress below calls back only when the new
        // value differs from the bar's current progress, so the label cannot rely on that
        // callback.
        textSizeTv.setText(String.format(getString(R.string.setting_text_size), textSize));  // 设置阅读文本的字体大小
        textSizeSb.setProgress(textSize - minTextSize); // 设置初始位置
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 4 is shown and saved as size 18, the size the reader reads from "rdfontsize".
        int textSize = progress + minTextSize;
        textSizeTv.setText(String.format(getString(R.string.setting_text_size), textSize));  // 设置阅读文本的字体大小
        // The size is saved on every step, including the step fired by init's setProgress, which
        // writes the stored value back unchanged.
        AppConfig.getAppConfig(getActivity()).setIntPref("rdfontsize", textSize);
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
            case R.id.iv_textSize_subtraction:  //减少
                // SeekBar clamps progress to 0..22, so pressing minus at size 14 or plus at size
                // 36 changes nothing.
                textSizeSb.setProgress(textSizeSb.getProgress() - 1);
                break;
            case R.id.iv_textSize_add:  //增加
                textSizeSb.setProgress(textSizeSb.getProgress() + 1);
                break;

            default:
                break;
        }
    }
}
