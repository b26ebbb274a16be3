/*
 * Shows a fragment's collected research entries as shadowed card rows with a nickname, the content
 * and a title whose wording depends on the entry type. The shadow follows the same pattern as the
 * collected-novel list: offset and radius come from dimension resources, one ShadowProperty serves
 * all rows, and it is bound to each card only when the card is first inflated. For the title,
 * dataType 1 fills the data_book format with bookName and dataType 2 fills data_idea with
 * ideaName. A ViewHolder kept as the row tag lets recycled rows skip the view lookups and the
 * shadow binding.
 */
package com.ralnelin.jimihua.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.BookCollect;
import com.ralnelin.jimihua.util.ShadowProperty;
import com.ralnelin.jimihua.util.ShadowViewHelper;

import java.util.List;

/**
 * 收藏的资料列表适配器
 */
public class CollectionDataAdapter extends BaseAdapter {

	public static final int REFRESH = 10102;

	private Fragment fragment;
	private Context context;
	private List<BookCollect> list;
	private ShadowProperty shadowProperty;
	

	public CollectionDataAdapter(Fragment fragment, List<BookCollect> list) {
		super();
		this.fragment = fragment;
		// The Activity must exist at construction time, since the resource lookups below go
		// through it.
		this.context = fragment.getActivity();
		this.list = list;
		int dy = context.getResources().getDimensionPixelOffset(R.dimen.dp_1);
		int radius = context.getResources().getDimensionPixelOffset(R.dimen.dp_2);
		int shadowColor = context.getResources().getColor(R.color._CCCCCC);
		// Built once and shared, so every card gets the same shadow color, offset and radius.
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
			conversView = LayoutInflater.from(context).inflate(R.layout.item_collection_data, parent, false);
			viewHolder.nicknameTv = (TextView) conversView.findViewById(R.id.tv_nickname);
			viewHolder.dataNameTv = (TextView) conversView.findViewById(R.id.tv_dataName);
			viewHolder.contentTv = (TextView) conversView.findViewById(R.id.tv_content);
			viewHolder.collectionDataRl = (RelativeLayout) conversView.findViewById(R.id.rl_collection_data);
			// Bound here rather than on each bind, so a recycled card does not get a second shadow
			// helper.
			ShadowViewHelper.bindShadowHelper(shadowProperty, viewHolder.collectionDataRl);
			conversView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) conversView.getTag();
		}
		viewHolder.nicknameTv.setText(list.get(position).nickName);
		viewHolder.contentTv.setText(list.get(position).content);
		// 1：小说资料，2：灵感资料
		switch (list.get(position).dataType) {
		case 1:
			viewHolder.dataNameTv.setText(String.format(context.getString(R.string.data_book), list.get(position).bookName));
			break;
		case 2:
			viewHolder.dataNameTv.setText(String.format(context.getString(R.string.data_idea), list.get(position).ideaName));
			break;
		}
		return conversView;
	}

	private class ViewHolder {
		TextView nicknameTv;
		TextView dataNameTv;
		TextView contentTv;
		RelativeLayout collectionDataRl;
	}
}
