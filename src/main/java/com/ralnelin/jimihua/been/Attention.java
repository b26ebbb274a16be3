/*
 * Plain record of one entry: type and typeName, user details, intro, ids and date.
 */
package com.ralnelin.jimihua.been;

public class Attention {
public int type;
public String userAvatar;
public String userName;
public String intro;
public int contentId;
public int encryptId;
public String date;
public String typeName;
}
