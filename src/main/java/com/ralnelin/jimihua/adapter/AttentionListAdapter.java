/*
 * Binds a list of Attention records to list rows, each showing the user name, the type name with
 * "新" in front, and a round avatar loaded through FinalBitmap. The constructor builds one
 * FinalBitmap instance and one display config, and every row shares both; the same drawable serves
 * as the placeholder while loading and on failure. getView keeps the three child views in a
 * ViewHolder stored as the row's tag, so the lookups run only when a row is first inflated and
 * recycled rows are just rebound. recycleBitmap clears the FinalBitmap memory cache, and nothing
 * in the adapter calls it itself.
 */
package com.ralnelin.jimihua.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.Attention;
import com.ralnelin.jimihua.bitmap.BitmapDisplayConfig;
import com.ralnelin.jimihua.bitmap.FinalBitmap;

import java.util.List;

/**
 * 消息模块：关注列表适配器
 * 
 */
public class AttentionListAdapter extends BaseAdapter {

	
	public static final int REFRESH = 10102;

	private Context context;
	/**
	 * Held by reference rather than copied, so changes the owner makes to this list show up after
	 * notifyDataSetChanged, since getCount and getView read it directly.
	 */
	private List<Attention> list;
	private FinalBitmap fb;
	private BitmapDisplayConfig bitmapDisplayConfig;

	public AttentionListAdapter(Context context, List<Attention> list) {
		super();
		this.context = context;
		this.list = list;
		fb = FinalBitmap.create(context);
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setAnimation(null);
		bitmapDisplayConfig.setAnimationType(BitmapDisplayConfig.ANIMATION_TYPE_FADE_IN);
		// The same drawable is decoded twice here, giving separate Bitmap objects for the loading
		// and the failure placeholders.
		bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(context.getResources(),
	                    R.drawable.tab_me_click));
		bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(context.getResources(),
	                R.drawable.tab_me_click));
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
		// The position doubles as the id, so an entry's id changes whenever items before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(final int position, View conversView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (conversView == null) {
			viewHolder = new ViewHolder();
			conversView = LayoutInflater.from(context).inflate(R.layout.item_attention, parent,false);
			viewHolder.userNameTv = (TextView) conversView.findViewById(R.id.tv_userName);
			viewHolder.typeNameTv = (TextView) conversView.findViewById(R.id.tv_typeName);
			viewHolder.userIv  =(ImageView) conversView.findViewById(R.id.iv_user);
			conversView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) conversView.getTag();
		}
		viewHolder.userNameTv.setText(list.get(position).userName);
		// The prefix is joined on every bind; for example a typeName of X is shown as 新X.
		viewHolder.typeNameTv.setText("新"+list.get(position).typeName);
		fb.displayRound(viewHolder.userIv,  list.get(position).userAvatar, bitmapDisplayConfig,true);
		return conversView;
	}

	private class ViewHolder {
		TextView userNameTv;
		TextView typeNameTv;
		ImageView userIv ;
	}

	
	
	public void recycleBitmap() {
		// Delegates to FinalBitmap's memory cache clear, which frees the avatars cached by this
		// adapter's FinalBitmap instance.
		fb.clearMemeoryCache();
	}
}
