/*
 * Serializable parsing rule that bundles a ruleId, a name, a menu URL, nested MenuSizeRule and
 * MenuPageRule objects and a chapter pattern string. The nested rules start null.
 */
package com.ralnelin.jimihua.been;

import java.io.Serializable;

public class ParseRule implements Serializable {

	private static final long serialVersionUID = -7067562672753803678L;

	public ParseRule() {
		super();
	}

	public int ruleId;
	public String ruleName;// 规则名字
	public String menuUrl;//目录url
	public MenuSizeRule menuSizeRule;
	public MenuPageRule menuPageRule;
	public String chapterRegix;  //查找整体

}
