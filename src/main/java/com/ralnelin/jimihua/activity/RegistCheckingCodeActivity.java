/*
 * Registration version of the code-check screen, reusing the reset-password flow with its own
 * settings.
 */
package com.ralnelin.jimihua.activity;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.util.PublicField;

/**
 * First registration step. It validates the phone number and requests a code. When that
 * succeeds, it opens RegisterActivity for a result and hands that result back to its caller.
 */
public class RegistCheckingCodeActivity extends ResetPasswordCheckingCodeActivity {

	public RegistCheckingCodeActivity() {
		// The arguments pick the layout, the code request type and the activity opened once the
		// code succeeds.
		super(R.layout.activity_regist, PublicField.CHECKING_CODE_REGISTER, RegisterActivity.class);
	}
}
