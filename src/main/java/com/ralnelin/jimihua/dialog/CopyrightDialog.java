package com.ralnelin.jimihua.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.util.PublicField;

/**
 * 版权dialog
 * 
 */
public class CopyrightDialog extends BaseDialog implements View.OnClickListener {
    public static final int DIALOG_COPYRIGHT = 16385;
    @ViewInject(id = R.id.bt_cancle, click = "onClick")
    private Button cancelBt;
    @ViewInject(id = R.id.iv_original_public, click = "onClick")
    private ImageView originalPublicIv;
    @ViewInject(id = R.id.iv_original_private, click = "onClick")
    private ImageView originalPrivateIv;
    @ViewInject(id = R.id.iv_reshipment_public, click = "onClick")
    private ImageView reshipmentPublicIv;
    @ViewInject(id = R.id.bt_submit, click = "onClick")
    private Button submitBt;
    @ViewInject(id = R.id.ll_copyright, visibility = View.VISIBLE)
    private LinearLayout copyrightLl;
    @ViewInject(id = R.id.tv_copyright_intro)
    private TextView copyrightIntroTv;
    private Handler handler;
    private Context context;
    private View mainView;
    /**
     * The current choice. Only setSelected changes it, and submit sends whatever it holds, 0
     * included.
     */
    private int copyright = 0;

    public CopyrightDialog(Context context, Handler handler) {
        super(context, R.style.readerDialog);
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainView = View.inflate(getContext(), R.layout.dialog_copyright_chose, null);
        FinalActivity.initInjectedView(this, mainView);
        setContentView(mainView);
        // init runs after injection because setSelected writes to the injected icons and intro
        // text view.
        init();
    }

    private void init() {
        setSelected(this.copyright);
    }

    private void setSelected(int copyRight) {
        this.copyright = copyRight;
        // All three icons are cleared first, so that after any switch case at most one stays
        // selected.
        originalPublicIv.setSelected(false);
        originalPrivateIv.setSelected(false);
        reshipmentPublicIv.setSelected(false);
        switch (copyRight) {
            case PublicField.COPYRIGHT_ORIGINAL_PUBLIC:
                originalPublicIv.setSelected(true);
                copyrightIntroTv.setText(R.string.original_public_intro);
                break;
            case PublicField.COPYRIGHT_ORIGINAL_PRIVATE:
                originalPrivateIv.setSelected(true);
                copyrightIntroTv.setText(R.string.original_private_intro);
                break;
            case PublicField.COPYRIGHT_RESHIPMENT_PUBLIC:
                reshipmentPublicIv.setSelected(true);
                copyrightIntroTv.setText(R.string.reshipment_public_intro);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancle:
                this.dismiss();
                break;
            case R.id.iv_original_public:
                setSelected(PublicField.COPYRIGHT_ORIGINAL_PUBLIC);
                break;
            case R.id.iv_original_private:
                setSelected(PublicField.COPYRIGHT_ORIGINAL_PRIVATE);
                break;
            case R.id.iv_reshipment_public:
                setSelected(PublicField.COPYRIGHT_RESHIPMENT_PUBLIC);
                break;
            case R.id.bt_submit:
                setCopyRight(copyright);
                break;
        }
    }

    public void setCopyRight(int copyRight) {
        this.dismiss();
        handler.obtainMessage(DIALOG_COPYRIGHT, copyRight).sendToTarget();

    }

}
