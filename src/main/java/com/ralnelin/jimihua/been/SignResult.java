/*
 * Sign-in result with the day, reward word count, percent, title and share link, plus a rank list
 * of SignRank entries that starts empty.
 */
package com.ralnelin.jimihua.been;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SignResult implements Serializable{
	public String signDay;
	public String wordCount;
	public String percent;
	public String title;
	public String shareUrl;
	public List<SignRank> rank = new ArrayList<SignRank>();
}
