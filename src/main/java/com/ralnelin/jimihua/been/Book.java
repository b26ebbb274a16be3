package com.ralnelin.jimihua.been;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Book implements Serializable {
    private static final long serialVersionUID = -8218054141316395585L;
    public String bookId;//服务器ID
    public String bookName;// 书名
    public String tags;    // 标签名字
    public int changeSource; //来源 0自建1转载
    public int wordCount; // 灵感数
    public int wordCountAll; // 全部灵感
    public String newMenuMid; // 最新编号
    public String newMenuName; // 最新章节名字
    public String detail;    // 书评信息
    public int quoteCount; // 属于直接引入
    public int bequotedCount; // 属于谁的引入
    public String quoteId;//引用的作品id
    public String quoteUserNickName;//引用的作者昵称
    /**
     * The lists start empty, so callers can append without a null check unless a field is
     * reassigned.
     */
    public List<QuoteInfo> quoteIds = new ArrayList<QuoteInfo>();
    public List<Bequoted> bequotedFaceImg = new ArrayList<Bequoted>();
    public List<Bequoted> quoteFaceImg = new ArrayList<Bequoted>();
    public int collectCount; //总收藏数
    public String addTime;//创建时间
    /**
     * updateTime starts as an empty string, while addTime and editTime start null.
     */
    public String updateTime = "";// 更新时间

    public int publishStatus; //1 发表 2 提交审核 3 管理
    public int checkStatus; // 1待审核2审核通过3审核未通过
    public int menuCount; //目录数量
    public int draftMenuCount; //草稿目录数量
    /**
     * These flags are boxed Booleans; if one is set to null, unboxing it throws
     * NullPointerException.
     */
    public Boolean newMenuIsPubhish = true; //最新章节发表状态
    public Boolean hasBookId = false; //是否有bookId
    public Boolean isNeedBackup = false; //是否需要备份
    public String editTime; //修改时间
    public String encryptId; //加密Id
    public String isCollect; //是否收藏1是0否
    public int bookStatus; //书本状态
    public int isDel;//是否删除 0未删除 1删除
    public String shareUrl;//授权链接
    public String faceImg;
    public String nickName;
    public String webface;
    public int commentCount;
    public Boolean isPublish = false;
    /**
     * The default is -1, not 0, so 0 stays a distinct value.
     */
    public int copyright = -1;  //属于那种版权

}
