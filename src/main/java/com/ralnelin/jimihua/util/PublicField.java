package com.ralnelin.jimihua.util;

import com.ralnelin.jimihua.db.dao.UserDbUtil;

public class PublicField {
	public static final String PREF_KEY_PRODUCING = "producing";
	public static final String PREF_KEY_PRODUCING_TYPE = "producing_type";
	public static final int BACKUP_PRODUCE_WHAT = 8193;// 备份
	public static final int REFRESH_DATA = 8210;// 更新数据
	/**
	 * 5 * 60 * 1000 = 300,000 ms, or five minutes; INPUT_SAVE_DELAYED below is 2 * 1000 = 2,000
	 * ms.
	 */
	public static final int BACKUP_PRODUCE_DELAYED = 5 * 60 * 1000;// 备份
	public static final int INPUT_SAVE_WHAT = 5;
	public static final int INPUT_SAVE_DELAYED = 2 * 1000;

	public static final int TYPE_BOOK = 1;
	public static final int TYPE_IDEA = 2;
	public static final int TYPE_OPUSCULE = 3;

	/**
	 * The quote types reuse the content codes for ideas and books, 2 and 1, and add 3 for users.
	 */
	public static final int QUOTED_TYPE_IDEA = 2;
	public static final int QUOTED_TYPE_USER = 3;
	public static final int QUOTED_TYPE_BOOK = 1;
	public static final int COPYRIGHT_ORIGINAL_PUBLIC = 0;
	public static final int COPYRIGHT_ORIGINAL_PRIVATE = 1;
	public static final int COPYRIGHT_RESHIPMENT_PUBLIC = 2;
	public static final int CHECKING_CODE_REGISTER = 0x01;
	public static final int CHECKING_CODE_OTHER = 0x02;
	public static final int LOGIN_TYPE_PHONE = 0;// 手机登录
	public static final int LOGIN_TYPE_QQ = 1;// QQ登录
	public static final int LOGIN_TYPE_SINA = 2;// sina登录
	public static final int LOGIN_TYPE_WEIXIN = 3;// WX登录
	/**
	 * TimerService uses this both as the broadcast extra name and as the preference key it sets to
	 * true when a reply arrives.
	 */
	public static final String FEEDBACK_STATUS = "feedback_status";
	public static final String RECEIVER_FEEDBACK_REPLY = "recelver_feedback_reply";
	public static final String LAST_READ_MENU = "read_menu_";

	public static String getPrefKeyProducing() {
		return PREF_KEY_PRODUCING + UserDbUtil.getEcryptUid();
	}
}
