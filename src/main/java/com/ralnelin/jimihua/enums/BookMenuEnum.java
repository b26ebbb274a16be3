package com.ralnelin.jimihua.enums;

/**
 * 书菜单项
 */
public enum BookMenuEnum {
    /**
     * 服务器返回数据成功
     */
    SUCESS,
    /**
     * 无网络
     */
    NO_Net,
    /**
     * 未购买
     */
    NO_ORDER,
    /**
     * 服务器返回错误
     */
    Error,
    /**
     * 捐赠金额不足
     */
    NO_MONEY;
}
