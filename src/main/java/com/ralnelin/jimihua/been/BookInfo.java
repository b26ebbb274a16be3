/*
 * Serializable book record that code can use directly through its public fields or through bean
 * getters and setters. The ORM sees it through the Id_A mark on id. Each accessor only reads or
 * assigns its field, with no checks, defaults or conversions, so a value written one way is seen
 * the other way. Counts and times mix int and String types, so the String ones must be parsed
 * before any arithmetic.
 */
package com.ralnelin.jimihua.been;

import com.ralnelin.jimihua.db.orm.Id_A;
import com.ralnelin.jimihua.db.orm.Transient;

import java.io.Serializable;

public class BookInfo implements Serializable {

    /**
     * Carries the ORM's Transient mark. Java serialization compares this value with the one
     * written into a stream, so changing it stops earlier serialized BookInfo objects from
     * loading.
     */
    @Transient
    private static final long serialVersionUID = 8666561754786625537L;

    /**
     * This is the only field with the Id_A mark. It is a String and is kept apart from the int
     * bookId below.
     */
    @Id_A
    public String id;
    public String bookName;
    public String author;
    public String detail;
    public int maxMenuId;
    /**
     * This is an int, while Book.bookId is a String. Moving a value between the two classes needs
     * a conversion such as Integer.parseInt, which throws on non-numeric text.
     */
    public int bookId;
    public String wordsum;
    /**
     * Stored as a plain int. Neither the field nor setStatus rejects values outside the listed
     * codes, and a new object starts at 0.
     */
    public int status; //0未读取1已读取2更新中3更新完本
    public String updateTime;
    public String webface;
    public String newMenu;
    public int isNewMenuVip; // 0是 1 非 默认为0
    public String collectTime;  //收藏时间
    public String history;   //阅读历史记录
    public boolean isNewMenuHasOrder; // 章节是否订阅 0 3 未订阅2 已订阅
    /**
     * Kept as text, like collectionCount. A value such as "120" must be parsed before it is
     * compared or added, and the field is null until assigned.
     */
    public String hitCount;
    public String collectionCount;//收藏次数
    /**
     * Starts at 0, like maxMenuId. Nothing in this class keeps it at or below maxMenuId.
     */
    public int freeMaxMenuId;
    public String recommend;//推荐小说0是1 非 默认为1
    public boolean isDelete;
    public int isNewUpdate;
    public int commend;//目录评论数
    public String currentMenu;//当前阅读位置
    /**
     * An int position stored next to the String currentMenu. The two are set separately, and
     * nothing here keeps them in step.
     */
    public int currentMenuId;

    public String unReadInfo; //未读列表截取记录的口程
    public String nativeFilePath; //本地阅读是文件路径
    public String maxMenuTime;//最新章节更新时间
    public String addTime;  //本地加入书架的时间
    public String attribution;
    public boolean isDeleteUpdate; // 是否删除小说 0 未删除   1已经删除
    public String tags;
    public String publishName;
    public int dependType;
    public String type;
    /**
     * Same int type as ParseRule.ruleId, so the two can be compared with == and no conversion.
     */
    public int ruleId; //自定义规则Id
    public int orderCount; // 订阅数
    public int isAutoOrder; // 自动订阅 0不订阅， 1 全部订阅  -1 全部订阅 +n 未读的n章
    public String menuRule; // 小说规则
    public String ftypeName;
    public String authorAvatar;
    public String content;
    public String quote;
    public String inspirationFrom;
    public int zanCount;
    /**
     * A String here, while Book.commentCount and the nearby zanCount, slammingCount and
     * revealCount are ints. Arithmetic on it needs parsing first.
     */
    public String commentCount;
    public int uid;
    public int slammingCount;
    public int revealCount;
    public String quoteInspiration;
    public String lastModified;
    public String createTime;

    // 版权
    public int copyRight = -1;

    /**
     * Each accessor from here down reads or assigns its public field directly, so direct writes
     * elsewhere are visible through these methods.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns 0 on a new object, because Java zero-initialises int fields and nothing here assigns
     * bookId first.
     */
    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getMaxMenuId() {
        return maxMenuId;
    }

    public void setMaxMenuId(int maxMenuId) {
        this.maxMenuId = maxMenuId;
    }

    public String getWordsum() {
        return wordsum;
    }

    public void setWordsum(String wordsum) {
        this.wordsum = wordsum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getWebface() {
        return webface;
    }

    public void setWebface(String webface) {
        this.webface = webface;
    }

    public String getNewMenu() {
        return newMenu;
    }

    public void setNewMenu(String newMenu) {
        this.newMenu = newMenu;
    }

    public int getIsNewMenuVip() {
        return isNewMenuVip;
    }

    public void setIsNewMenuVip(int isNewMenuVip) {
        this.isNewMenuVip = isNewMenuVip;
    }

    public String getCollectTime() {
        return collectTime;
    }

    public void setCollectTime(String collectTime) {
        this.collectTime = collectTime;
    }

    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
    }

    /**
     * Boolean getters use an is prefix, and their setters keep the full field name, as in
     * setIsNewMenuHasOrder, setIsDelete and setIsDeleteUpdate.
     */
    public boolean isNewMenuHasOrder() {
        return isNewMenuHasOrder;
    }

    public void setIsNewMenuHasOrder(boolean isNewMenuHasOrder) {
        this.isNewMenuHasOrder = isNewMenuHasOrder;
    }

    public String getHitCount() {
        return hitCount;
    }

    public void setHitCount(String hitCount) {
        this.hitCount = hitCount;
    }

    public String getCollectionCount() {
        return collectionCount;
    }

    public void setCollectionCount(String collectionCount) {
        this.collectionCount = collectionCount;
    }

    public int getFreeMaxMenuId() {
        return freeMaxMenuId;
    }

    public void setFreeMaxMenuId(int freeMaxMenuId) {
        this.freeMaxMenuId = freeMaxMenuId;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public int getIsNewUpdate() {
        return isNewUpdate;
    }

    public void setIsNewUpdate(int isNewUpdate) {
        this.isNewUpdate = isNewUpdate;
    }

    public String getCurrentMenu() {
        return currentMenu;
    }

    public void setCurrentMenu(String currentMenu) {
        this.currentMenu = currentMenu;
    }

    public int getCurrentMenuId() {
        return currentMenuId;
    }

    public void setCurrentMenuId(int currentMenuId) {
        this.currentMenuId = currentMenuId;
    }

    public String getUnReadInfo() {
        return unReadInfo;
    }

    public void setUnReadInfo(String unReadInfo) {
        this.unReadInfo = unReadInfo;
    }

    public String getNativeFilePath() {
        return nativeFilePath;
    }

    public void setNativeFilePath(String nativeFilePath) {
        this.nativeFilePath = nativeFilePath;
    }

    public String getMaxMenuTime() {
        return maxMenuTime;
    }

    public void setMaxMenuTime(String maxMenuTime) {
        this.maxMenuTime = maxMenuTime;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getAttribution() {
        return attribution;
    }

    public void setAttribution(String attribution) {
        this.attribution = attribution;
    }

    public boolean isDeleteUpdate() {
        return isDeleteUpdate;
    }

    public void setIsDeleteUpdate(boolean isDeleteUpdate) {
        this.isDeleteUpdate = isDeleteUpdate;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getCommend() {
        return commend;
    }

    public void setCommend(int commend) {
        this.commend = commend;
    }

    public String getPublishName() {
        return publishName;
    }

    public void setPublishName(String publishName) {
        this.publishName = publishName;
    }

    public int getDependType() {
        return dependType;
    }

    public void setDependType(int dependType) {
        this.dependType = dependType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getRuleId() {
        return ruleId;
    }

    public void setRuleId(int ruleId) {
        this.ruleId = ruleId;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public int getIsAutoOrder() {
        return isAutoOrder;
    }

    public void setIsAutoOrder(int isAutoOrder) {
        this.isAutoOrder = isAutoOrder;
    }

    public String getMenuRule() {
        return menuRule;
    }

    public void setMenuRule(String menuRule) {
        this.menuRule = menuRule;
    }

    public String getFtypeName() {
        return ftypeName;
    }

    public void setFtypeName(String ftypeName) {
        this.ftypeName = ftypeName;
    }

    public String getAuthorAvatar() {
        return authorAvatar;
    }

    public void setAuthorAvatar(String authorAvatar) {
        this.authorAvatar = authorAvatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public String getInspirationFrom() {
        return inspirationFrom;
    }

    public void setInspirationFrom(String inspirationFrom) {
        this.inspirationFrom = inspirationFrom;
    }

    public int getZanCount() {
        return zanCount;
    }

    public void setZanCount(int zanCount) {
        this.zanCount = zanCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getSlammingCount() {
        return slammingCount;
    }

    public void setSlammingCount(int slammingCount) {
        this.slammingCount = slammingCount;
    }

    public int getRevealCount() {
        return revealCount;
    }

    public void setRevealCount(int revealCount) {
        this.revealCount = revealCount;
    }

    public String getQuoteInspiration() {
        return quoteInspiration;
    }

    public void setQuoteInspiration(String quoteInspiration) {
        this.quoteInspiration = quoteInspiration;
    }

    public int getCopyRight() {
        return copyRight;
    }

    public void setCopyRight(int copyRight) {
        this.copyRight = copyRight;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

}
