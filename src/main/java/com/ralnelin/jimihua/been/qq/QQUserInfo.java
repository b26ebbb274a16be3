/*
 * Plain holder for the QQ user fields the app reads: nickname, gender and the 100x100 avatar
 * address, with getters and setters.
 */
package com.ralnelin.jimihua.been.qq;

/**
 * QQ 用户信息（字段名与 QQ 返回的 JSON 键相同）
 */
public class QQUserInfo {

	private String nickname;// 昵称
	private String gender;// 性别
	private String figureurl_qq_2;// 100x100 头像地址

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getFigureurl_qq_2() {
		return figureurl_qq_2;
	}

	public void setFigureurl_qq_2(String figureurl_qq_2) {
		this.figureurl_qq_2 = figureurl_qq_2;
	}
}
