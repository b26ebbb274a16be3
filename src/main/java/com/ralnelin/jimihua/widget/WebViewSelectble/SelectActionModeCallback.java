package com.ralnelin.jimihua.widget.WebViewSelectble;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.ralnelin.jimihua.R;

/**
 * Action mode of a text selection in SelectbleWebView. Its one item (menu selected_menu,
 * "collection") asks the page for the selection, which the page hands to
 * SelectbleWebView.selectionChanged; the selection is cleared when the mode ends.
 */
public class SelectActionModeCallback implements ActionMode.Callback {

	private SelectbleWebView webView;

	public SelectActionModeCallback(SelectbleWebView webView) {
		this.webView = webView;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.selected_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		if (item.getItemId() == R.id.action_selected) {
			webView.loadUrl("javascript: android.selection.reportSelection();");
			mode.finish();
			return true;
		}
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		webView.loadUrl("javascript: android.selection.clearSelection();");
	}
}
