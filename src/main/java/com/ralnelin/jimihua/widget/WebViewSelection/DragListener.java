package com.ralnelin.jimihua.widget.WebViewSelection;

/**
 * An interface of notification when drag operations are initiated, in progress,
 * or completed.
 */
public interface DragListener {

	/**
	 * User has started dragging.
	 * 
	 * @param source
	 *            the source view.
	 * @param info
	 *            The data associated with the object that is being dragged.
	 * @param behavior
	 *            The drag behavior.
	 */
	void onDragStart(DragSource source, Object info, DragController.DragBehavior behavior);

	/**
	 * Drag has progress
	 * 
	 */
	void onDragging();

	/**
	 * User has stopped dragging
	 */
	void onDragEnd();

}
