/*
 * Fills a grid with emoji images, one cell per face name in the list, each read from the app
 * assets at RichEditor/emotion/<name>.png. getView opens and decodes that asset on the calling
 * thread each time a cell is bound and closes the stream in a finally block. A missing or
 * undecodable asset is only logged, and the cell keeps whatever image it had before. Cells use a
 * ViewHolder tag, so the ImageView lookup happens once per inflated cell.
 */
package com.ralnelin.jimihua.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.bitmap.BitmapDisplayConfig;
import com.ralnelin.jimihua.bitmap.FinalBitmap;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class EmojiAdapter extends BaseAdapter {
	/**
	 * The empty starting list is replaced by the constructor argument, which is held by reference.
	 */
	List<String> faceIdNames = new ArrayList<String>();

	Context context;
	private FinalBitmap fb;
	private BitmapDisplayConfig bitmapDisplayConfig;

	public EmojiAdapter(Context context, List<String> faceIdNames) {
		this.context = context;
		this.faceIdNames = faceIdNames;
		fb = FinalBitmap.create(context);
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setAnimation(null);
		bitmapDisplayConfig.setAnimationType(BitmapDisplayConfig.ANIMATION_TYPE_FADE_IN);
		bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.user_default));
		bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.user_default));
	}

	@Override
	public int getCount() {
		return faceIdNames.size();
	}

	@Override
	public Object getItem(int position) {
		return faceIdNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Read before the view is prepared; an out-of-range position throws here before any
		// inflation.
		final String faceIdName = faceIdNames.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_face_grid, parent, false);
			viewHolder.faceIv = (ImageView) convertView.findViewById(R.id.iv_Face);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 表情图片从 assets 目录读取
		String assetPath = String.format("RichEditor/emotion/%s.png", faceIdName);

		Bitmap bitmap = null;
		InputStream stream = null;
		try {
			stream = context.getAssets().open(assetPath);
			// decodeStream returns null for data it cannot decode, and the null check below covers
			// that case.
			bitmap = BitmapFactory.decodeStream(stream);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is null only when open threw, so closing is skipped in that case and
			// otherwise runs whether or not decoding succeeded.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// With no bitmap, the ImageView is left as it was, so a recycled cell can still show the
		// previous face.
		if (bitmap != null) {
			viewHolder.faceIv.setImageBitmap(bitmap);
		}

		return convertView;

	}

	class ViewHolder {
		ImageView faceIv;
	}

}
