/*
 * Renders the chapters of a book as list rows, each with a shortened chapter name, a relative
 * update time, the chapter text and a tinted header band. Font size and night mode come from the
 * AppConfig preferences "rdfontsize" (default 18) and "nightstyle" (default false). They are read
 * in the constructor and again in every getCount call, and getView uses whatever the last read
 * left in the two fields. List views call getCount after notifyDataSetChanged, so calling it after
 * those preferences change makes rows pick up the new size and colors. The hosting Context must
 * implement View.OnClickListener, because getView casts it to that type.
 */
package com.ralnelin.jimihua.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.BookMenu;
import com.ralnelin.jimihua.common.AppConfig;
import com.ralnelin.jimihua.util.StringUtils;

import java.util.List;

public class BookContentAdapter extends BaseAdapter {
	
	public static final int REFRESH = 10102;

	private Context context;
	private List<BookMenu> list;

	/**
	 * Used as the argument to TextView.setTextSize, which treats it as scaled pixels (sp); the
	 * value is replaced from preferences before any row is drawn.
	 */
	private int contentTextSize = 18;
	private boolean isNight = false;

	public BookContentAdapter(Context context, List<BookMenu> list) {
		super();
		this.context = context;
		this.list = list;
		contentTextSize = AppConfig.getAppConfig(context).getIntPref("rdfontsize",18);
		isNight = AppConfig.getAppConfig(context).getBooleanPref("nightstyle", false);
		
	}

	@Override
	public int getCount() {
		// 每次刷新时重新读取字号和夜间模式设置
		contentTextSize = AppConfig.getAppConfig(context).getIntPref("rdfontsize",18);
		isNight = AppConfig.getAppConfig(context).getBooleanPref("nightstyle", false);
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
			conversView = LayoutInflater.from(context).inflate(R.layout.item_book_content, parent,false);
			viewHolder.chapterRl =(RelativeLayout)conversView.findViewById(R.id.rl_chapter) ;
			viewHolder.menuName = (TextView) conversView.findViewById(R.id.tv_chapter);
			viewHolder.updateDate = (TextView) conversView.findViewById(R.id.tv_update_date);
			viewHolder.content = (TextView) conversView.findViewById(R.id.tv_content);
			conversView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) conversView.getTag();
		}
		// The name is trimmed before being passed to StringUtils.subString with a limit of 10, and
		// a null menuName throws here.
		viewHolder.menuName.setText(StringUtils.subString(list.get(position).menuName.trim(),10));
		// The text that friendly_time returns for editTime is placed into the update_date format
		// string.
		viewHolder.updateDate.setText(String.format(
				context.getString(R.string.update_date), StringUtils.friendly_time(list.get(position).editTime)));
		
		// Night mode uses grey 85,85,85 text on a 53,53,53 header band, and day mode uses 62,62,62
		// text on 183,183,183.
		viewHolder.menuName.setTextColor(isNight?Color.rgb(85, 85, 85):Color.rgb(62, 62, 62));
		viewHolder.updateDate.setTextColor(isNight?Color.rgb(85, 85, 85):Color.rgb(62, 62, 62));
		viewHolder.content.setText(list.get(position).menuContent);
		// Throws ClassCastException if the Context passed to the constructor does not implement
		// View.OnClickListener.
		viewHolder.content.setOnClickListener((View.OnClickListener)context);
		// Size and colors are set on every bind, not only at inflation, so a recycled row drawn
		// under the old settings is repainted with the current ones.
		viewHolder.content.setTextSize(contentTextSize);
		viewHolder.content.setTextColor(isNight?Color.rgb(85, 85, 85):Color.rgb(62, 62, 62));
		viewHolder.chapterRl.setBackgroundColor(isNight?Color.rgb(53, 53, 53):Color.rgb(183, 183, 183));
		return conversView;
	}

	private class ViewHolder {
		RelativeLayout chapterRl;
		TextView menuName;
		TextView updateDate;
		TextView content;
	}
	
}
