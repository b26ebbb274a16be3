/*
 * Generic response wrapper with a numeric code, a success flag, an error message and a raw content
 * string.
 */
package com.ralnelin.jimihua.been;

public class Result {
	
    public int code;
    public boolean success;
    public String errorMsg;
    public String content; // code为Null 时的情况
    
    public Result() {
        super();
    }
    
}
