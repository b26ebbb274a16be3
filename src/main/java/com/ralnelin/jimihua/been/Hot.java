/*
 * Serializable record for an item in the repost section. Its counts are kept as strings. Fields
 * ending in Tv, plus tagTvColor and colorArrayIndex, sit alongside the server data, and int fields
 * start at 0 until set.
 */
package com.ralnelin.jimihua.been;

import java.io.Serializable;

/**
 * 转帖板块
 */
public class Hot implements Serializable {

	/**
	 * Java serialization checks this value against a stored stream, so changing it stops earlier
	 * serialized Hot objects from loading.
	 */
	private static final long serialVersionUID = 3286240463495599844L;

	public String bequotedCount;//被转帖数
	public String quoteCount;//转帖数
	public String worksContent;//作品内容
	public String faceImg;
	public String nickName;
	public String quoteName;
	public String tag;//标签
	public String commentCount;
	public String updateTime;
	public String tags;
	public String quoteNameTv;
	public String bequoteCountTv;
	public String contentTv;
	public String addTime;
	public String bookName;
	public int type;//转帖类型
	public int tagTvColor;//标签颜色
	public String updateTypeTv;
	public int colorArrayIndex;
	public String encryptId;
	public String worksId;
}
