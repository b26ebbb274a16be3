package com.ralnelin.jimihua.widget.WebViewSelection;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves a view with the finger. The owner starts a drag from the view's ACTION_DOWN and passes
 * every following touch event to onTouchEvent; the view follows the finger's movement until
 * ACTION_UP or ACTION_CANCEL. The DragListener hears the start, every step and the end, and the
 * DragSource is told when the view has been dropped.
 */
public class DragController {

	/**
	 * What a drag does with its view.
	 */
	public enum DragBehavior {
		/** The view itself follows the finger. */
		MOVE
	}

	private DragListener mListener;
	private DragSource mSource;
	private View mDragView;
	private boolean mDragging = false;
	private float mStartRawX, mStartRawY;
	private float mStartX, mStartY;

	public void setDragListener(DragListener listener) {
		mListener = listener;
	}

	public boolean isDragging() {
		return mDragging;
	}

	/**
	 * Starts dragging the view if the source allows it.
	 * 
	 * @param view the view that follows the finger
	 * @param source the owner of the view
	 * @param info data handed to DragListener.onDragStart
	 * @param behavior the drag behavior
	 * @param ev the ACTION_DOWN that begins the drag
	 */
	public void startDrag(View view, DragSource source, Object info, DragBehavior behavior, MotionEvent ev) {
		if (!source.allowDrag()) {
			return;
		}
		mSource = source;
		mDragView = view;
		mStartRawX = ev.getRawX();
		mStartRawY = ev.getRawY();
		mStartX = view.getX();
		mStartY = view.getY();
		mDragging = true;
		if (mListener != null) {
			mListener.onDragStart(source, info, behavior);
		}
	}

	/**
	 * @return true while a drag is going on and the event belonged to it
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mDragView.setX(mStartX + ev.getRawX() - mStartRawX);
			mDragView.setY(mStartY + ev.getRawY() - mStartRawY);
			if (mListener != null) {
				mListener.onDragging();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			if (mListener != null) {
				mListener.onDragEnd();
			}
			mSource.onDropCompleted(mDragView, ev.getAction() == MotionEvent.ACTION_UP);
			break;
		}
		return true;
	}
}
