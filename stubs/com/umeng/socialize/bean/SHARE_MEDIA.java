// Stand-in for the share SDK's SHARE_MEDIA: the platforms a share can go to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA("新浪微博"),
	QQ("QQ"),
	QZONE("QQ空间"),
	WEIXIN("微信"),
	WEIXIN_CIRCLE("微信朋友圈");

	private final String showWord;

	SHARE_MEDIA(String showWord) {
		this.showWord = showWord;
	}

	/** The platform's name as the share board shows it. */
	@Override
	public String toString() {
		return showWord;
	}
}
