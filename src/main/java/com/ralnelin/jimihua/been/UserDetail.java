/*
 * User profile holding relation status, avatar, nickname, fan count and sex, plus Book and Idea
 * lists that both start as empty ArrayLists.
 */
package com.ralnelin.jimihua.been;

import java.util.ArrayList;
import java.util.List;

public class UserDetail {
    
	private static final long serialVersionUID = 1517486906848791376L;
public int relationStatus;
public String faceImg;//头像
public String nickName;//昵称
public String fansCount;//粉丝数
public List<Book> book = new ArrayList<Book>();
public List<Idea> idea = new ArrayList<Idea>();
public int sex;
}
