/*
 * Shows a fragment's collected novels as card rows with the book name, the newest chapter content,
 * an author line and a round author avatar. The constructor takes its Context from the fragment's
 * Activity. It also prepares one FinalBitmap, one display config with user_default as the loading
 * and failure placeholder, and one ShadowProperty, all shared by every row. The shadow is bound to
 * a row's card layout only when the row is first inflated, and recycled rows reuse it through the
 * ViewHolder. Avatar taps go to the fragment, which must implement View.OnClickListener and can
 * read the row position from the avatar's tag.
 */
package com.ralnelin.jimihua.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.BookCollect;
import com.ralnelin.jimihua.bitmap.BitmapDisplayConfig;
import com.ralnelin.jimihua.bitmap.FinalBitmap;
import com.ralnelin.jimihua.util.ShadowProperty;
import com.ralnelin.jimihua.util.ShadowViewHelper;

import java.util.List;

/**
 * 收藏的小说列表适配器
 */
public class CollectionBookAdapter extends BaseAdapter {

	public static final int REFRESH = 10102;

	private Context context;
	private Fragment fragment;
	private List<BookCollect> list;
	private FinalBitmap fb;
	private BitmapDisplayConfig bitmapDisplayConfig;
	private ShadowProperty shadowProperty;

	public CollectionBookAdapter(Fragment fragment, List<BookCollect> list) {
		super();
		this.fragment = fragment;
		// getActivity returns null while the fragment is not attached, and the resource lookups
		// below would then throw, so the adapter must be built after attachment.
		this.context = fragment.getActivity();
		this.list = list;
		fb = FinalBitmap.create(context);
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setAnimation(null);
		bitmapDisplayConfig.setAnimationType(BitmapDisplayConfig.ANIMATION_TYPE_FADE_IN);
		bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.user_default));
		bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.user_default));
		// The shadow offset and blur radius come from dimension resources converted to whole
		// pixels, so they scale with screen density; the horizontal offset stays at 0.
		int dy = context.getResources().getDimensionPixelOffset(R.dimen.dp_1);
		int radius = context.getResources().getDimensionPixelOffset(R.dimen.dp_2);
		int shadowColor = context.getResources().getColor(R.color._CCCCCC);
		shadowProperty = new ShadowProperty(false, false, false, true).setShadowColor(shadowColor).setShadowDx(0)
				.setShadowDy(dy).setShadowRadius(radius);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View conversView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (conversView == null) {
			viewHolder = new ViewHolder();
			conversView = LayoutInflater.from(context).inflate(R.layout.item_collection_novel, parent, false);
			viewHolder.novelNameTv = (TextView) conversView.findViewById(R.id.tv_novelName);
			viewHolder.contentTv = (TextView) conversView.findViewById(R.id.tv_intro);
			viewHolder.nicknameTv = (TextView) conversView.findViewById(R.id.tv_nickname);
			viewHolder.collectionBookRl = (RelativeLayout) conversView.findViewById(R.id.rl_collection_book);
			// Done only at inflation, so each card layout gets its shadow helper once rather than
			// again on every rebind.
			ShadowViewHelper.bindShadowHelper(shadowProperty, viewHolder.collectionBookRl);
			viewHolder.userIv = (ImageView) conversView.findViewById(R.id.iv_user);
			conversView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) conversView.getTag();
		}
		viewHolder.novelNameTv.setText(list.get(position).bookName);
		viewHolder.contentTv.setText(list.get(position).newMenuContent);
		// The nickname is placed into the author format string to build the author line.
		viewHolder.nicknameTv.setText(String.format(context.getString(R.string.author), list.get(position).nickName));
		fb.displayRound(viewHolder.userIv, list.get(position).avatar, bitmapDisplayConfig, true);
		// The position tag is reset on each bind because recycled rows change position, and the
		// fragment's click handler relies on it to find the entry.
		viewHolder.userIv.setTag(position);
		// Throws ClassCastException if the fragment passed to the constructor does not implement
		// View.OnClickListener.
		viewHolder.userIv.setOnClickListener((View.OnClickListener) fragment);
		return conversView;
	}

	private class ViewHolder {
		TextView novelNameTv;
		TextView contentTv;
		TextView nicknameTv;
		RelativeLayout collectionBookRl;
		ImageView userIv;
	}

	public void recycleBitmap() {
		// Clears the memory cache of this adapter's FinalBitmap instance, which holds the avatars
		// it loaded.
		fb.clearMemeoryCache();
	}
}
