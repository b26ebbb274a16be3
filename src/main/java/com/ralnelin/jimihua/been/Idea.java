/*
 * Serializable record of one inspiration entry, holding its server id, name and content, tags,
 * counts, quote links with face images, publish and review codes, backup and collection state, and
 * attached images. The three quote lists and imageList start as empty ArrayLists and the Boolean
 * flags start false, so none of these is null on a new object.
 */
package com.ralnelin.jimihua.been;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Idea implements Serializable {

    /**
     * Java serialization checks this value against a stored stream, so changing it stops earlier
     * serialized Idea objects from loading.
     */
    private static final long serialVersionUID = -8527373667531385046L;

    public String ideaId;//服务器id
    public String ideaName;//灵感名字
    public String ideaContent;// 灵感内容
    public String contentTv;
    public String tags; //标签
    public int wordCount; //字数
    public String commentCount;
    public int quoteCount; // 属于直接引入
    public int bequotedCount; // 属于谁的引入
    public int collectCount;
    public List<QuoteInfo> quoteIds = new ArrayList<QuoteInfo>();
    public List<Bequoted> bequotedFaceImg = new ArrayList<Bequoted>();
    public List<Bequoted> quoteFaceImg = new ArrayList<Bequoted>();
    public String quoteId; //引用的作品id
    public String addTime;//创建时间
    public String editTime = "";//修改时间

    public int publishStatus; //1 草稿 2 已保存 3 已提交 4　已发表
    public int checkStatus; // 1待审核2审核通过3审核未通过
    public Boolean hasIDeaId = false; //是否有ideaId
    public Boolean isNeedBackup = false; //是否需要备份
    public String status;  //状态
    public String encryptId; //加密Id
    public String isCollect; //是否收藏
    public int copyright = -1;    //属于那种版权
    public int id;
    public String faceImg;
    public String nickName;
    public boolean isDayFirst;
    public int isDel;
    public List<Image> imageList = new ArrayList<Image>();
    public String shareUrl;
    public Boolean isPublish = false;

}
