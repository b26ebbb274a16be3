/*
 * Plain record of an id, type, avatar, user name, novel name and inspiration text.
 */
package com.ralnelin.jimihua.been;

public class Finded{
	public int id;
	public String type;
	public String avatar;
	public String userName;
	public String novelName;
	public String inspiration;
}
