/*
 * Serializable reference to a quoted work, holding its id, its name and an int dataType. The
 * three-argument constructor sets all three fields, and the no-argument one leaves them null, null
 * and 0.
 */
package com.ralnelin.jimihua.been;

import java.io.Serializable;

public class QuoteInfo implements Serializable {

    private static final long serialVersionUID = 496340545458161331L;

    public QuoteInfo() {
        super();
    }

    public QuoteInfo(String quoteId, String quoteName, int dataType) {
        super();
        this.quoteId = quoteId;
        this.quoteName = quoteName;
        this.dataType = dataType;
    }


    public String quoteId;

    public String quoteName;

    // 0 传 1 灵感
    public int dataType;

}
