/*
 * Asks for an inspiration title in a dialog with no title bar. Cancel closes the dialog. Submit
 * closes it only when the text is non-empty and at most 20 characters long; otherwise a toast
 * explains the problem and the dialog stays open.
 */
package com.ralnelin.jimihua.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.util.StringUtils;

/**
 * 输入灵感标题
 */
public class DialogFragmentInputTitle extends DialogFragment implements OnClickListener{
    @ViewInject(id = R.id.ed_title, click = "onClick")
    private EditText titleEd;

    @ViewInject(id = R.id.bt_submit, click = "onClick")
    private Button submitBt;

    @ViewInject(id = R.id.bt_cancle, click = "onClick")
    private Button cancelBt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.dialog_inspiration_title, container);

        FinalActivity.initInjectedView(this, view);

        return view;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bt_cancle: //取消
                dismiss();
                break;
            case R.id.bt_submit: //提交
                // The text is read only when submit is pressed, so it is checked as it stands at
                // that moment.
                String input = titleEd.getText().toString();

                // On rejection, checkInput has already shown its toast and the dialog stays open
                // for editing.
                if (checkInput(input)) {
                    dismiss();
                }
                break;

            default:
                break;
        }
    }

    /**
     *  检查输入标题
     */
    private boolean checkInput(String input) {
        // Emptiness is checked first, then length, which counts UTF-16 chars: a 21-char title
        // fails with input_over_20, while a 20-char title passes.
        boolean result = true;

        if (StringUtils.isEmpty(input)) {
            result = false;
            Toast.makeText(getActivity(), R.string.input_null, Toast.LENGTH_SHORT).show();
        } else if (input.length() > 20) {
            result = false;
            Toast.makeText(getActivity(), R.string.input_over_20, Toast.LENGTH_SHORT).show();
        }

        return result;
    }
}
