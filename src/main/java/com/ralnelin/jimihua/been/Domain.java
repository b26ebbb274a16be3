/*
 * Pairs an id with a domain name string; both are unset on a new object.
 */
package com.ralnelin.jimihua.been;

/**
 * 返回域名
 */
public class Domain {

    public String id;
    public String domainName;

}
