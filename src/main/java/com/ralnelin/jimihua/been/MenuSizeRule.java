package com.ralnelin.jimihua.been;

import java.io.Serializable;

/**
 * This must stay Serializable because ParseRule holds it and is serialized with its fields.
 */
public class MenuSizeRule implements Serializable {

    private static final long serialVersionUID = -1965387393721235711L;


    public MenuSizeRule() {
        super();
    }

    public String select;  //查找整体

    public String listTag;  //查找整体

    public int matchIndex;  // 0 自动，-1逆序，大于1则正序

    public int flexibleSize;  // 0 按查找 小于0 减少   大于0 增加

}
