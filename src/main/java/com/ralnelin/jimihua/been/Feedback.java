/*
 * Feedback entry whose constructor sets type and content; avatar and add_time stay null until
 * assigned.
 */
package com.ralnelin.jimihua.been;

public class Feedback {
    public int type;
    public String avatar;
    public String add_time;
    public String content;

    public Feedback(int type, String content) {
        super();
        this.type = type;
        this.content = content;
    }
}
