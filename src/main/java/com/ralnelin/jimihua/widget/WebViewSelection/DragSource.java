package com.ralnelin.jimihua.widget.WebViewSelection;

import android.view.View;

/**
 * Interface to be implemented by a View to indicate that it can be used as the
 * source of a drag-and-drop operation.
 */
public interface DragSource {

	/**
	 * Return true if drag is allowed
	 * 
	 * @return {boolean}
	 */
	public boolean allowDrag();

	/**
	 * Callback used for any post-drag/drop tidy-up.
	 * 
	 * @param location
	 *            {View}
	 * @param success
	 *            {boolean} True if the drop was accepted.
	 */
	public void onDropCompleted(View location, boolean success);

	/**
	 * Sets the DragController.
	 * 
	 * @param dragger
	 *            {DragController}
	 */
	public void setDragController(DragController dragger);
}
