/*
 * Lists the sources an item quotes, each row showing a type label, the quoted name and a close
 * icon. The row's dataType picks the labels: 1 gives the novel label and the name placed into the
 * book_name format string, and 2 gives the inspiration label and the bare trimmed name. The close
 * icon carries the row position as its tag and uses the listener passed to the constructor, so one
 * handler can read getTag to tell which entry was tapped.
 */
package com.ralnelin.jimihua.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.QuoteInfo;

import java.util.List;

/**
 * 引用列表适配器
 */
public class BookQuoteAdapter extends BaseAdapter {

	
	public static final int REFRESH = 10102;

	private Context context;
	private List<QuoteInfo> list;
	private View.OnClickListener onClickListener;

	public BookQuoteAdapter(Context context, List<QuoteInfo> list,View.OnClickListener onClickListener) {
		super();
		this.context = context;
		this.list = list;
		this.onClickListener = onClickListener;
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View conversView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (conversView == null) {
			viewHolder = new ViewHolder();
			conversView = LayoutInflater.from(context).inflate(R.layout.item_novel_inspiration, parent,false);
			viewHolder.fromInspirationNameTv= (TextView) conversView.findViewById(R.id.tv_from_inspiration);
			viewHolder.quoteTypeTv = (TextView) conversView.findViewById(R.id.tv_quote_type);
			viewHolder.closeIv  =(ImageView) conversView.findViewById(R.id.iv_close);
			conversView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) conversView.getTag();
		}
		// A dataType other than 1 or 2 sets neither text, so a recycled row keeps the labels it
		// showed for its previous entry.
		if(list.get(position).dataType==1){
			viewHolder.quoteTypeTv.setText(R.string.novel);
			// The trim applies to the whole formatted string, after the name has been inserted.
			viewHolder.fromInspirationNameTv.setText(String.format(context.getString(R.string.book_name),list.get(position).quoteName).trim());
		}else if(list.get(position).dataType==2){
			viewHolder.quoteTypeTv.setText(R.string.inspiration);
			viewHolder.fromInspirationNameTv.setText(list.get(position).quoteName.trim());
		}
		// The tag is refreshed on every bind because a recycled row moves to new positions, and an
		// old tag would send the listener the wrong index.
		viewHolder.closeIv.setTag(position);
		viewHolder.closeIv.setOnClickListener(onClickListener);
		return conversView;
	}

	private class ViewHolder {
		TextView quoteTypeTv;
		TextView fromInspirationNameTv;
		ImageView closeIv;
	}

}
