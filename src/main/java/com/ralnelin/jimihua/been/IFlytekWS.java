/*
 * Holds an int bg and a cw list of IFlytekCW entries that the constructor creates empty.
 */
package com.ralnelin.jimihua.been;

import java.util.ArrayList;
import java.util.List;

public class IFlytekWS {

	public int bg; /**整句的起始位置*/
	public List<IFlytekCW> cw;
	public IFlytekWS(){
		cw = new ArrayList<IFlytekCW>();
	}
}
