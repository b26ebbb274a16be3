/*
 * Connects a dictation panel to an iFlytek SpeechRecognizer. The constructor fills the annotated
 * views from mainView, creates the recognizer and applies the parameters once. Clicks on the panel
 * start or cancel listening, and volume callbacks swap a level image. Each JSON result is
 * flattened into words with Gson and inserted into the rich editor if present, otherwise into
 * whichever chapter field has focus, at its cursor. onLayoutChange cancels listening once the
 * panel is no longer visible.
 */
package com.ralnelin.jimihua.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.IFlytekCW;
import com.ralnelin.jimihua.been.IFlytekResult;
import com.ralnelin.jimihua.been.IFlytekWS;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.util.EmotionInputDetector;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.widget.RichEditor.RichEditor;

import java.util.List;

/**开始说话的布局
 */
public class SpeakingView implements View.OnClickListener,EmotionInputDetector.OnLayoutChangeListener{
    //讯飞语音识别的引擎类型
    private String mEngineType = "cloud";

    /**
     * Used to create the recognizer and to show error toasts.
     */
    private Activity activity;

    @ViewInject(id = R.id.ed_chapter_title)
    private EditText chapterTitleEd;

    @ViewInject(id = R.id.ed_chapter_content)
    private EditText chapterContentEd;

    /**
     * When this view is present, every result goes to it and the two chapter fields are not used.
     */
    @ViewInject(id = R.id.red_idea_content)
    private RichEditor ideaContentRed;
    @ViewInject(click = "onClick",id = R.id.rl_speaking,visibility = View.GONE)
    private RelativeLayout speakingRl;
    @ViewInject(id = R.id.iv_speaking)
    private ImageView speakingIv;
    @ViewInject(id = R.id.tv_speaking_tip)
    private TextView speakingTipTv;

    /**
     * Ten level images; the index is chosen from the volume in onVolumeChanged.
     */
    private int[] speakingRes = {R.drawable.speaking_0,R.drawable.speaking_1,R.drawable.speaking_2,R.drawable.speaking_3,R.drawable.speaking_4,
    R.drawable.speaking_5,R.drawable.speaking_6,R.drawable.speaking_7,R.drawable.speaking_8,R.drawable.speaking_9};

    /**
     * 30 / 10 = 3 volume units per image. Volume 14 shows image 4, and 30 gives 10, which is
     * capped to 9. speakingRes must keep at most 30 entries, or volumeStep becomes 0 and the division
     * throws.
     */
    private int volumeStep = 30/speakingRes.length;

    private View mainView;

    /**
     * 语音识别
     */
    private SpeechRecognizer mIat;// 语音听写对象

    public SpeakingView(Activity activity,View mainView){
        this.activity = activity;
        this.mainView = mainView;
        // The views are injected before the recognizer exists, since its callbacks update them.
        FinalActivity.initInjectedView(this,mainView);
        // 初始化识别对象
        mIat = SpeechRecognizer.createRecognizer(activity, mInitListener);
        setParam();
    }

    /**
     * Acts as a toggle: a click while listening cancels, and any other click starts a new session
     * with mRecoListener.
     */
    private void startSpeech(){
        // 正在听写则取消
        if(mIat.isListening()){
            cancelSpeech();
        }else{
            mIat.startListening(mRecoListener);
        }
    }

    /**
     * Does nothing unless a session is running; after a cancel, the image and the hint text are
     * reset.
     */
    private void cancelSpeech(){
        // 取消听写
        if(mIat.isListening()){
            mIat.cancel();
            resetUI();
        }
    }

    private void resetUI(){
        speakingIv.setImageResource(R.drawable.speaking_default);
        speakingTipTv.setText(R.string.speaking_start);
    }

    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {

        // The init result code is ignored, so a failed initialisation is not reported here.
        @Override
        public void onInit(int code) {

        }
    };

    /**
     * 识别结果
     */
    private RecognizerListener mRecoListener = new RecognizerListener() {


        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            LogUtils.info("Result:", results.getResultString());
            if (null != results) {
                // Concatenates every cw word of every ws entry in order; for example, entries with
                // the words a and b give ab. isLast is not checked, so each partial result is
                // inserted as soon as it arrives.
                String text = "";
                IFlytekResult result = new Gson().fromJson(results.getResultString(), IFlytekResult.class);
                List<IFlytekWS> wsList = result.ws;
                for (int i = 0; i < wsList.size(); i++) {
                    List<IFlytekCW> cwList = wsList.get(i).cw;
                    for (int j = 0; j < cwList.size(); j++) {
                        text = text + cwList.get(j).w;
                    }
                }

                if (ideaContentRed != null) {
                    ideaContentRed.insertHtml(text);
                } else {
                    if (chapterContentEd != null && chapterContentEd.hasFocus()) {
                        int index = chapterContentEd.getSelectionStart();
                        // Text is inserted at the cursor when the cursor lies inside the text, and
                        // appended otherwise. For example, with a length of 5, a cursor at 2
                        // inserts at 2, while a cursor at 5 or -1 appends.
                        if (index >= 0 && index < chapterContentEd.length()) {
                            chapterContentEd.getText().insert(index, text);
                        } else {
                            chapterContentEd.append(text);
                        }
                    } else if (chapterTitleEd != null && chapterTitleEd.hasFocus()) {
                        int index = chapterTitleEd.getSelectionStart();
                        if (index >= 0 && index < chapterTitleEd.length()) {
                            chapterTitleEd.getText().insert(index, text);
                        } else {
                            chapterTitleEd.append(text);
                        }
                    }
                    LogUtils.info("chapterTitleEd.hasFocus()-->" + chapterTitleEd.hasFocus()+"  chapterContentEd.hasFocus()-->"+chapterContentEd.hasFocus());
                }
            }
        }

        @Override
        public void onError(SpeechError error) {
            // Any recognizer error is shown as a toast and puts the panel back in its idle state.
            Toast.makeText(activity,error.getPlainDescription(true),Toast.LENGTH_SHORT).show();
            LogUtils.info("onError-->" + error.getPlainDescription(true));
            resetUI();
        }

        @Override
        public void onBeginOfSpeech() {
            // Switches the hint once speech is detected.
            speakingTipTv.setText(R.string.speaking_end);
            LogUtils.info( "onBeginOfSpeech");
        }

        @Override
        public void onVolumeChanged(int volume,byte[] data) {
            // 按音量选择图片，最大音量对应最后一张
            speakingIv.setImageResource(speakingRes[Math.min(volume/volumeStep, speakingRes.length - 1)]);
            LogUtils.info("onVolumeChanged volume-->" + volume);
        }

        @Override
        public void onEndOfSpeech() {
            // The panel returns to its idle image and hint as soon as the end of speech is
            // detected.
            resetUI();
            LogUtils.info("onEndOfSpeech");
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            LogUtils.info("onEvent");
        }
    };

    /**
     * 参数设置
     */
    public void setParam(){
        // 清空参数
        mIat.setParameter("params", null);
        // 设置听写引擎
        mIat.setParameter("engine_type", mEngineType);
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");
        // 设置语音前端点和后端点的静音超时时间
        mIat.setParameter("vad_bos","10000");
        mIat.setParameter("vad_eos","10000");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt","1");

        //句尾标点符号设置
        mIat.setParameter("asr_dwa", "1");
    }

    @Override
    public void onClick(View v) {

        // 开始听写
        startSpeech();
    }

    @Override
    public void onLayoutChange(View view) {
        LogUtils.info("onLayoutChange-->" + (speakingRl.getVisibility()!=View.VISIBLE && mIat.isListening()));
        // For example, a layout change that hides the panel in the middle of listening cancels the
        // session, so no further result is inserted.
        if (speakingRl.getVisibility()!=View.VISIBLE && mIat.isListening()) {
            cancelSpeech();
        }
    }
}
