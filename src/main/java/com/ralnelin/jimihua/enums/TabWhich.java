package com.ralnelin.jimihua.enums;

/**
 * 点击当前tab
 */
public enum TabWhich {

    /**
     * 打开 我的
     */
    MINE,

    /**
     * 打开 书架
     */
    BOOKSELF,

    /**
     * 打开 书城
     */
    BOOKSTORE,

    /**
     * 打开 搜索
     */
    SEARCH;
}
