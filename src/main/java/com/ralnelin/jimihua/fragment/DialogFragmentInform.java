/*
 * Lets the user report content under one of four categories in a dialog with no title bar. Tapping
 * a category shows a progress overlay and starts an InformUtil with the category code and this
 * fragment's handler. The handler gets the INFORM message back: on success it dismisses the
 * dialog, on failure it hides the overlay, and in both cases it shows a toast with either the
 * result's content or a generic failure message. Dismissing the dialog cancels any request still
 * held in informUtil.
 */
package com.ralnelin.jimihua.fragment;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.InformUtil;

/**
 * 举报对话框
 */
public class DialogFragmentInform extends DialogFragment implements OnClickListener {

    /**
     * 广告 按钮
     */
    @ViewInject(id = R.id.tv_inform_advertisement, click = "onClick")
    private TextView advertisementTv;

    /**
     * 色情 按钮
     */
    @ViewInject(id = R.id.tv_inform_pornographic, click = "onClick")
    private TextView pornographicTv;

    /**
     * 违法 按钮
     */
    @ViewInject(id = R.id.tv_inform_statute, click = "onClick")
    private TextView statuteTv;

    /**
     * 其他 按钮
     */
    @ViewInject(id = R.id.tv_inform_other, click = "onClick")
    private TextView otherTv;

    /**
     * 圆形进度条
     */
    @ViewInject(id = R.id.rl_progressBar, click = "onClick", visibility = View.GONE)
    private RelativeLayout progressBarRl;

    /**
     * Holds the most recent request so that onDismiss can cancel it; it stays null until a
     * category is tapped.
     */
    private InformUtil informUtil;

    /**
     * Receives the request's outcome: msg.obj is a Result when the server answered, and null when
     * the network or the server failed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case InformUtil.INFORM: //提交返回
                    if (msg.obj != null) {
                        Result result = (Result) msg.obj;

                        // Success closes the dialog. Failure only hides the overlay, so the user
                        // can pick a category again. Both cases show a toast with the result's
                        // content.
                        if (result.success) {
                            dismiss();
                        } else {
                            hideProgress();
                        }

                        Toast.makeText(getActivity(), result.content, Toast.LENGTH_SHORT).show();
                    } else { //服务器网络出错
                        hideProgress();
                        Toast.makeText(getActivity(), getString(R.string.inform_fail), Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.dialog_inform, container);

        // Binds the annotated fields and their onClick handlers to this view; per its annotation,
        // progressBarRl starts out GONE.
        FinalActivity.initInjectedView(this, view);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancels a request that is still running when the dialog closes; informUtil is null if no
        // category was ever tapped.
        if (informUtil != null) {
            informUtil.cancel(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_inform_advertisement: //广告
                // Category codes passed to InformUtil: advertising 0, pornographic 1, illegal 2,
                // other 3.
                inform(0);
                break;
            case R.id.tv_inform_pornographic: //色情
                inform(1);
                break;
            case R.id.tv_inform_statute: //违法
                inform(2);
                break;
            case R.id.tv_inform_other: //其它
                inform(3);
                break;

            default:
                break;
        }
    }

    /**
     * Shows the overlay, then starts a new request. Each tap replaces informUtil, so onDismiss can
     * cancel only the latest request.
     */
    public void inform(int type) {
        showProgress();

        informUtil = new InformUtil(handler, type);
        informUtil.execute();
    }

    /**
     * 显示进度条
     */
    private void showProgress() {
        progressBarRl.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏进度条
     */
    private void hideProgress() {
        progressBarRl.setVisibility(View.GONE);
    }
}
