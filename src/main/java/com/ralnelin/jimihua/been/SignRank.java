/*
 * One ranked entry of a sign-in result: nickname, avatar and encrypted id.
 */
package com.ralnelin.jimihua.been;

import java.io.Serializable;

public class SignRank implements Serializable{
	public String nickName;
	public String faceImg;
	public String encryptId;
}
