/*
 * Int codes for reading-page actions, kept as compile-time constants so they can be used as switch
 * case labels; the nine values from 1 to 9 are all distinct.
 */
package com.ralnelin.jimihua.enums;

/**
 * 小说阅读页面
 */
public class BookPageEnum {

    /**
     * 点击事件，打开隐藏设置页，或隐藏
     */
    public static final int SETTING = 1;

    public static final int FIRST_OPEN_PAGE = 2;

    /**
     * 加载上一页
     */
    public static final int PRE_PAGE = 3;

    /**
     * 加载下一页
     */
    public static final int NEXT_PAGE = 4;

    /**
     * 读完
     */
    public static final int READ_OVER = 5;

    /**
     * 刷新页面
     */
    public static final int REFRESH = 6;

    /**
     * 跳到目录
     */
    public static final int JUMP_MENU = 7;

    /**
     * 隐藏设置栏
     */
    public static final int SETTING_HIDDLE = 8;

    /**
     * 显示加载中view
     */
    public static final int Loading = 9;
}
