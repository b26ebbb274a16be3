/*
 * Serializable record holding an id, a face image and an int type; Book and Idea keep lists of it.
 */
package com.ralnelin.jimihua.been;

import java.io.Serializable;

public class Bequoted implements Serializable{
	private static final long serialVersionUID = -5041354920267962725L;
	public String faceImg;
	public String id;
	public int type;
}
