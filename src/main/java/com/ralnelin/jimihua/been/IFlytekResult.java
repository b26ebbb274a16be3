/*
 * Groups int fields bg, ed and sn, a Boolean ls and a list of IFlytekWS entries. The constructor
 * starts that list empty, so entries can be added without a null check.
 */
package com.ralnelin.jimihua.been;

import java.util.ArrayList;
import java.util.List;

/**排布了识别结果中每个词的信息*/
public class IFlytekResult {
	public int bg; /** 该词在整句的起始位置，单位是帧 （1帧=10ms）*/
	public int ed; /** 该词在整句的结束位置*/
	public Boolean ls;
	public int sn;
	public List<IFlytekWS> ws;
	
	public IFlytekResult(){
		ws = new ArrayList<IFlytekWS>();
	}
}
