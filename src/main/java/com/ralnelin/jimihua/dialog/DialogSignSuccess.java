/*
 * A success dialog that keeps the SignMsg given at construction, inflates the sign-success layout
 * in onCreate and injects its annotated views into the fields. Only the cancel button is bound to
 * onClick, which closes the dialog.
 */
package com.ralnelin.jimihua.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.SignMsg;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;

public class DialogSignSuccess extends BaseDialog implements View.OnClickListener {
	
	/**
	 * The click name makes injection route taps to onClick below; submitBt has no click attribute,
	 * so its taps reach no handler here.
	 */
	@ViewInject(id = R.id.bt_cancle, click = "onClick")
	private Button cancelBt;
	@ViewInject(id = R.id.bt_submit)
	private Button submitBt;
	@ViewInject(id = R.id.tv_title)
	private TextView titleTv;
	@ViewInject(id = R.id.tv_update_type)
	private TextView updateTypeTv;
	@ViewInject(id = R.id.tv_content)
	private TextView contentTv;
	@ViewInject(id = R.id.iv_user)
	private ImageView userIv;
	@ViewInject(id = R.id.tv_userName)
	private TextView userNameTv;
	
	private View mainView;
	
	private SignMsg signMsg;
	
	public DialogSignSuccess(Context context, SignMsg signMsg) {
		super(context, R.style.readerDialog);
		
		this.signMsg = signMsg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainView = View.inflate(getContext(), R.layout.dialog_sign_success, null);
		setContentView(mainView);
		// Injection needs the inflated view, so it comes after inflate. It also comes before init,
		// which is where the fields would first be read.
		FinalActivity.initInjectedView(this, mainView);
		init();
	}

	private void init() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_cancle:
			dismiss();
			break;

		default:
			break;
		}

	}

	@Override
	public void dismiss() {
		
		// Only delegates, leaving a place for cleanup before closing.
		super.dismiss();
	}

}
