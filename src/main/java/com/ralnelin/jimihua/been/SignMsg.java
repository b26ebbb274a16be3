/*
 * Sign-in state holding a status code, a sign count and a reward word count.
 */
package com.ralnelin.jimihua.been;

import java.io.Serializable;

public class SignMsg implements Serializable{
	public int signStatus;//签到状态0未签1已签
	public String signCount;//签到次数
	public String wordCount;//签到奖励字数
}
