/*
 * Binds ideas to rows on a user's detail page, showing each idea's relative add time, its content
 * rendered from HTML, and its collect count. Rows are inflated only when no recycled view is
 * given, and their child views are kept in a ViewHolder tag for reuse.
 */
package com.ralnelin.jimihua.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.Idea;
import com.ralnelin.jimihua.util.StringUtils;

import java.util.List;

/**
 * 个人中心点子
 */
public class UserDetailIdeaAdapter extends BaseAdapter {

    private List<Idea> list;

    private Context context;

    public UserDetailIdeaAdapter(Context context, List<Idea> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View conversView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (conversView == null) {
            viewHolder = new ViewHolder();
            conversView = LayoutInflater.from(context).inflate(R.layout.item_user_detail_idea, parent, false);
            viewHolder.zanCountTv = (TextView) conversView.findViewById(R.id.tv_zan_count);
            viewHolder.updateDate = (TextView) conversView.findViewById(R.id.tv_update_date);
            viewHolder.contentTv = (TextView) conversView.findViewById(R.id.tv_content);

            conversView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) conversView.getTag();
        }

        // addTime goes through StringUtils.friendly_time and the result fills the idea_update_time
        // format argument.
        viewHolder.updateDate.setText(
                context.getString(R.string.idea_update_time, StringUtils.friendly_time(list.get(position).addTime)));
        // 将p标签转化为html文本
        viewHolder.contentTv.setText(Html.fromHtml(list.get(position).ideaContent));
        // String.valueOf is needed because TextView.setText with a plain int would look the number
        // up as a string resource id.
        viewHolder.zanCountTv.setText(String.valueOf(list.get(position).collectCount));

        return conversView;
    }

    private class ViewHolder {
        TextView zanCountTv;
        TextView updateDate;
        TextView contentTv;
    }

}
