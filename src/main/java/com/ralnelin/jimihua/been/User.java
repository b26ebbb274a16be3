/*
 * Logged-in user record, Serializable, stored with encryptId as its @Id_A key.
 */
package com.ralnelin.jimihua.been;

import com.ralnelin.jimihua.db.orm.Id_A;

import java.io.Serializable;

/**
 * 登录用户，由服务器返回的 JSON 解析，保存在本地数据库
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 编码后的用户 id，各处作为用户标识使用，也是数据库主键
	 */
	@Id_A
	public String encryptId;
	public String userName;// 用户名（手机号）
	public String password;// 密码
	public String nickName;// 昵称
	public String avatar;// 头像地址
	public String telephone;// 手机号
	public int sex;// 性别 1男 2女
	public int registerType;// 注册方式 0手机 1QQ 2微博

	/**
	 * Returns the raw code; values other than 1 or 2 pass through unchanged.
	 */
	public int getSex() {
		return sex;
	}
}
