/*
 * Single callback through which a caller fills in a SwipeMenu it is handed.
 */
package com.ralnelin.jimihua.widget.SwipeMenuListView;

public interface SwipeMenuCreator {

	public void create(SwipeMenu menu);

}
