package com.ralnelin.jimihua.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.PublishIdeaUtil;
import com.ralnelin.jimihua.util.PublicField;
import com.ralnelin.jimihua.widget.ReaderDialog;

public class DetailCopyrightDialog extends BaseDialog {

    @ViewInject(id = R.id.tv_copyright)
    private TextView copyrightTv;

    @ViewInject(id = R.id.line2)
    private View line2;

    private ReaderDialog readerDialog;
    private PublishIdeaUtil publishIdeaUtil;
    private Context context;
    private View dialogView;
    private int copyright = 0;

    public DetailCopyrightDialog(Context context,int copyright) {

        super(context, R.style.readerDialog);
        this.context = context;
        this.copyright = copyright;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogView = View.inflate(context, R.layout.dialog_show_copyright, null);
        FinalActivity.initInjectedView(this, dialogView);
        setContentView(dialogView);
        init();
    }

    private void init() {
        setSelected(copyright);
    }

    /**
     * Any value outside 0 to 2 leaves the text as the layout sets it.
     */
    private void setSelected(int copyRight) {
        switch (copyRight) {
            case PublicField.COPYRIGHT_ORIGINAL_PUBLIC:
                copyrightTv.setText(R.string.original_public_intro);
                break;
            case PublicField.COPYRIGHT_ORIGINAL_PRIVATE:
                copyrightTv.setText(R.string.original_private_intro);
                break;
            case PublicField.COPYRIGHT_RESHIPMENT_PUBLIC:
                copyrightTv.setText(R.string.reshipment_public_intro);
                break;
        }
    }

}
