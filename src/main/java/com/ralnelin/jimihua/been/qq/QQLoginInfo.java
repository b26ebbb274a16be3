/*
 * Holds the openid from a QQ login reply, and toString prints it.
 */
package com.ralnelin.jimihua.been.qq;

/**
 * QQ 登录返回信息
 */
public class QQLoginInfo {

	private String openid;

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	@Override
	public String toString() {
		return "QQLoginInfo [openid=" + openid + "]";
	}
}
