package com.ralnelin.jimihua.enums;

/**
 * 区分webView访问目标
 */
public class WebViewPage {
    /**
     * 用户页面（登陆，注册)
     */
    public static final int USER = 1;

    /**
     * 充值页面
     */
    public static final int PAY = 2;

    /**
     * 推荐首页
     */
    public static final int COMMEND_INDEX = 3;

    /**
     * 反馈页面
     */
    public static final int FEED_BACK = 4;

    /**
     * 打开微信
     */
    public static final int WEIXIN = 5;
}
