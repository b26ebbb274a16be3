// Stand-in for the dialog library's OnOperItemClickL: a tapped item of an ActionSheetDialog.
package com.flyco.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

public interface OnOperItemClickL {
	/** Called with the list, the row, and the position of the item in the sheet's items. */
	void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
