// Stand-in for the share SDK's UMImage: an image attached to a share, from a drawable resource
// or a bitmap.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class UMImage {

	private Context context;
	private int resId;
	private Bitmap bitmap;

	public UMImage(Context context, int resId) {
		this.context = context;
		this.resId = resId;
	}

	public UMImage(Context context, Bitmap bitmap) {
		this.context = context;
		this.bitmap = bitmap;
	}

	/**
	 * The image as a bitmap; a resource image is decoded on first use. Null when the resource is
	 * not a bitmap.
	 */
	public Bitmap getBitmap() {
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		}
		return bitmap;
	}
}
