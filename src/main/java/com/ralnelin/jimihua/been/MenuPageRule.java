package com.ralnelin.jimihua.been;

import java.io.Serializable;

/**
 * This must stay Serializable because ParseRule holds it and is serialized with its fields.
 */
public class MenuPageRule implements Serializable {

    private static final long serialVersionUID = 6714050605558282300L;

    public MenuPageRule() {
        super();
    }

    public String select;  //查找整体

    public int chapterlocation; // 目录位置

    public String listTag;  //查找整体

    public int matchIndex;  // 0 自动，-1逆序，大于1则正序

    /**
     * A value of 0 keeps the size as found; a negative value reduces it and a positive one
     * increases it.
     */
    public int flexibleSize;  // 0 按查找 小于0 减少   大于0 增加

    public String menuUrl;//目录url
}
