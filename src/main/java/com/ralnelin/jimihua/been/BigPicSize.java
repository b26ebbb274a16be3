/*
 * Holds a size string and an isChange flag that starts false.
 */
package com.ralnelin.jimihua.been;

public class BigPicSize {

	public boolean isChange;
	public String size;
}
