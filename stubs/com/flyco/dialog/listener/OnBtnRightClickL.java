// Stand-in for the dialog library's OnBtnRightClickL: the right button of a NormalDialog.
package com.flyco.dialog.listener;

public interface OnBtnRightClickL {
	/** Called when the right button is tapped. */
	void onBtnRightClick();
}
