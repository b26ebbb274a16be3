// Stand-in for the share SDK's ShareAction. The board (open()) is a plain chooser of the
// platforms given to setDisplayList; share() hands title, text, link and image to the system's
// ACTION_SEND chooser, since the platforms' own share services are not here.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Builder for one share: either a board of platforms (setDisplayList, setShareboardclickCallback,
 * open) or the content for one platform (setPlatform, withTitle, withText, withTargetUrl,
 * withMedia, share).
 */
public class ShareAction {

	private Activity activity;
	private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
	private ShareBoardlistener shareBoardlistener;
	private SHARE_MEDIA platform;
	private String title;
	private String text;
	private String targetUrl;
	private UMImage media;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	/** The platforms the board offers, in this order. */
	public ShareAction setDisplayList(SHARE_MEDIA... displayList) {
		this.displayList = displayList;
		return this;
	}

	/** Told which platform the user picked on the board. */
	public ShareAction setShareboardclickCallback(ShareBoardlistener shareBoardlistener) {
		this.shareBoardlistener = shareBoardlistener;
		return this;
	}

	/**
	 * Shows the board: a list of the display platforms. Picking one closes it and calls the
	 * ShareBoardlistener with that platform.
	 */
	public void open() {
		String[] showWords = new String[displayList.length];
		for (int i = 0; i < displayList.length; i++) {
			showWords[i] = displayList[i].toString();
		}
		new AlertDialog.Builder(activity)
				.setTitle("分享到")
				.setItems(showWords, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SHARE_MEDIA picked = displayList[which];
						shareBoardlistener.onclick(new SnsPlatform(picked), picked);
					}
				})
				.show();
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	/** The link shared, sent on its own line after the text. */
	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		this.media = media;
		return this;
	}

	/**
	 * Opens the system chooser, titled with the platform's name, with an ACTION_SEND of the title
	 * (subject), the text and link, and the image if one was given. The image is handed over
	 * as a PNG file in the app's cache dir; when it cannot be written, only the text is sent.
	 */
	public void share() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		String body = TextUtils.isEmpty(text) ? "" : text;
		if (!TextUtils.isEmpty(targetUrl)) {
			body = body.length() == 0 ? targetUrl : body + "\n" + targetUrl;
		}
		sendIntent.putExtra(Intent.EXTRA_TEXT, body);
		Uri imageUri = null;
		Bitmap bitmap = media == null ? null : media.getBitmap();
		if (bitmap != null) {
			File file = new File(activity.getCacheDir(), "share.png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				imageUri = Uri.fromFile(file);
			} catch (IOException e) {
				// left off: only the text is sent
			}
		}
		if (imageUri != null) {
			sendIntent.setType("image/*");
			sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
			sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			sendIntent.setType("text/plain");
		}
		activity.startActivity(Intent.createChooser(sendIntent, platform == null ? title : platform.toString()));
	}
}
