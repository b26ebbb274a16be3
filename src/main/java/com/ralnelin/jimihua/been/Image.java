/*
 * Serializable image record with an id, the server URL and an add time. Either constructor can
 * build it, and the no-argument one leaves all three fields null.
 */
package com.ralnelin.jimihua.been;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Image implements Serializable{
	private static final long serialVersionUID = 1185661907198250985L;
	public String id;
	/**
	 * Only imagesUrl carries Gson's Expose mark. This matters only when a Gson instance is built
	 * with excludeFieldsWithoutExposeAnnotation, which then keeps just this field.
	 */
	@Expose
	public String imagesUrl;//图片地址(图片上传后保存在服务器上的地址)
	public String addTime;//添加时间
	
	public Image(){}
	public Image(String id, String imagesUrl, String addTime) {
		super();
		this.id = id;
		this.imagesUrl = imagesUrl;
		this.addTime = addTime;
	}
	
}
