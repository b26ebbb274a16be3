// Stand-in for the dialog library's OnBtnLeftClickL: the left button of a NormalDialog.
package com.flyco.dialog.listener;

public interface OnBtnLeftClickL {
	/** Called when the left button is tapped. */
	void onBtnLeftClick();
}
