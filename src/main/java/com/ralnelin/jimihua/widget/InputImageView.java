/*
 * Class holding a private Activity field and no methods.
 */
package com.ralnelin.jimihua.widget;

import android.app.Activity;

public class InputImageView {

	private Activity activity;

}
