/*
 * Groups menu, book, quote and idea ids as strings, plus one int id.
 */
package com.ralnelin.jimihua.been;

public class BackupId {

	public String menuId;
	public int id;
	public String bookId;
	public String quoteId;
	public String ideaId;
	
}
