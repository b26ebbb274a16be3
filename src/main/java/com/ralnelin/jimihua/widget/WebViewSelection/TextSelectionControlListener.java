/*
 * Callbacks for a text selection controller: selection range and handle updates, mode start and
 * end, content width, and error and log strings.
 */
package com.ralnelin.jimihua.widget.WebViewSelection;

public interface TextSelectionControlListener {

	public void selectionChanged(String rangeText, String handleLeft, String handleRight,
			boolean isReverseSelection);

	public void startSelectionMode();

	public void endSelectionMode();

	public void setContentWidth(float contentWidth);

	public void jsError(String error);

	public void jsLog(String log);

}
