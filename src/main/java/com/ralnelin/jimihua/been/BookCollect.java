/*
 * Serializable record of one collected item, tagged by dataType, with book and data ids, names,
 * author and avatar, content, update status and several time strings. Its int codes stay 0 until
 * they are filled in.
 */
package com.ralnelin.jimihua.been;

import java.io.Serializable;

public class BookCollect implements Serializable {

    /**
     * Java serialization checks this value against a stored stream, so changing it stops earlier
     * serialized BookCollect objects from loading.
     */
    private static final long serialVersionUID = -2820051813604323682L;

    public String id;
    public int dataType;   //0收藏小说1收藏引入
    public String bookId;
    public String dataId;
    public String addTime;
    public String ideaName;
    public String detail;
    public String bookName;
    public String nickName;
    public String content;
    public String avatar;
    public int updateStatus; //1未更新2更新中3更新完本
    public String newMenuContent; //最新章节
    public String encryptId;
    public String updateTime;
    public String quoteId;
    public String editTime;
}
