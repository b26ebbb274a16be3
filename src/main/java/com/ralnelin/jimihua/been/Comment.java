/*
 * Serializable comment record in which most public fields carry the ORM's Transient mark. Only
 * commentId, marked Id_A, and the isOppose and isSupport flags lack it. Those three are also the
 * only fields with accessors.
 */
package com.ralnelin.jimihua.been;

import com.ralnelin.jimihua.db.orm.Id_A;
import com.ralnelin.jimihua.db.orm.Transient;

import java.io.Serializable;

public class Comment implements Serializable {
    /**
     * Java serialization checks this value against a stored stream, so changing it stops earlier
     * serialized Comment objects from loading.
     */
    @Transient
    private static final long serialVersionUID = 7166559830831782486L;

    @Id_A
    public int commentId;

    @Transient
    public String bookId;

    @Transient
    public String about;

    @Transient
    public String content;

    @Transient
    public String userId;

    @Transient
    public String userName;

    @Transient
    public int channel;

    @Transient
    public int boutique;

    @Transient
    public String commentTime;

    @Transient
    public String commentTitle;

    @Transient
    public int type;

    @Transient
    public String label;

    @Transient
    public int userLevel;

    @Transient
    public int replyCount;

    @Transient
    public int supportCount;

    @Transient
    public String replyToUser;

    @Transient
    public String lastReply;

    @Transient
    public String lastReplyUserName;

    @Transient
    public String lastReplyTime;

    @Transient
    public int setTop;
    @Transient
    public int floor;
    @Transient
    public int opposeCount;
    /**
     * Unlike the fields around them, these two booleans have no Transient mark. Both start false.
     */
    public boolean isOppose;
    public boolean isSupport;
    @Transient
    public boolean isVip;
    @Transient
    public String avatar;

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public boolean isSupport() {
        return isSupport;
    }

    /**
     * The setters drop the is prefix, giving setSupport and setOppose to pair with isSupport and
     * isOppose.
     */
    public void setSupport(boolean isSupport) {
        this.isSupport = isSupport;
    }

    public boolean isOppose() {
        return isOppose;
    }

    public void setOppose(boolean isOppose) {
        this.isOppose = isOppose;
    }

}
