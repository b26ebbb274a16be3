/*
 * Binds comments to list rows that show the nickname, support count, comment time and content. A
 * ViewHolder stored as the row tag keeps the four text views, so recycled rows skip the lookups.
 * The constructor accepts only an Activity but stores it as a plain Context, which is used for
 * inflation.
 */
package com.ralnelin.jimihua.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.Comment;

import java.util.List;

/**
 * 全部评论列表适配器
 */
public class CommentListAdapter extends BaseAdapter {

	
	public static final int REFRESH = 10102;

	private Context context;
	private List<Comment> list;

	public CommentListAdapter(Activity context, List<Comment> list) {
		super();
		this.context = context;
		this.list = list;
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
		// The position serves as the id, so ids are not stable when comments are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View conversView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (conversView == null) {
			viewHolder = new ViewHolder();
			conversView = LayoutInflater.from(context).inflate(R.layout.item_comment_list, parent,false);
			viewHolder.userNickTv = (TextView) conversView.findViewById(R.id.tv_user_nick);
			viewHolder.supportCountTv = (TextView) conversView.findViewById(R.id.tv_support_count);
			viewHolder.commentTimeTv = (TextView) conversView.findViewById(R.id.tv_comment_time);
			viewHolder.commentTv= (TextView) conversView.findViewById(R.id.tv_content);
			conversView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) conversView.getTag();
		}
		viewHolder.userNickTv.setText(list.get(position).userName);
		// Appending an empty string turns the count into text; passing an int straight to setText
		// would be read as a string resource id and throw for ordinary counts.
		viewHolder.supportCountTv.setText(list.get(position).supportCount+"");
		// The comment time is shown exactly as stored, with no relative-time formatting.
		viewHolder.commentTimeTv.setText(list.get(position).commentTime);
		viewHolder.commentTv.setText(list.get(position).content);
		return conversView;
	}

	private class ViewHolder {
		TextView userNickTv;
		TextView supportCountTv;
		TextView commentTimeTv;
		TextView commentTv;
		
	}
}
