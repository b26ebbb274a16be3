/*
 * Plain holder of one string w and one float sc as public fields.
 */
package com.ralnelin.jimihua.been;

public class IFlytekCW {

	public String w; /** 一个分词*/
	public float sc; /** 单个分词置信度*/
}
