// Stand-in for the share SDK's SnsPlatform: the share-board entry the user picked.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {

	/** The platform of this entry. */
	public final SHARE_MEDIA platform;
	/** The entry's label on the board. */
	public final String showWord;

	public SnsPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		this.showWord = platform.toString();
	}
}
