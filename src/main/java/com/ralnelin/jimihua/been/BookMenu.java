/*
 * Serializable record of one chapter: its server menuId and mid, name, content, word count, time
 * strings and book id, plus publish and review codes and Boolean flags for cache, backup, content
 * and publish state.
 */
package com.ralnelin.jimihua.been;

import java.io.Serializable;

public class BookMenu implements Serializable {

    private static final long serialVersionUID = 4936381276553732244L;
    public String menuId; // 服务器编号
    public String menuName; // 这章名字
    public int mid;
    public String updataData;
    public String addTime;
    public String menuContent; // 这章内容
    public boolean isCache = false; // 是否缓存
    public int wordCount;
    public String editTime;
    public String backupTime;
    public String bookId;

    public int publishStatus; //1 草稿 2 已保存 3 已提交 4　已发表
    public int checkStatus; // 1待审核2审核通过3审核未通过
    /**
     * These flags are boxed Boolean values that start false, so they are not null on a new object.
     * They can still be set to null later, and unboxing a null would throw.
     */
    public Boolean hasMenuId = false; //是否有menuId
    public Boolean isNeedBackup = false; //是否需要备份
    public Boolean isNoContent = false; //是否无内容
    public Boolean isPublish = false;

}
