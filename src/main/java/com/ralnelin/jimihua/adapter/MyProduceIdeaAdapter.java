/*
 * Binds the user's ideas to a timeline-style list where only the first idea of each day shows the
 * day and month. The isDayFirst flag on each Idea is computed in the constructor and again in
 * refreshData, both by comparing the first ten characters of addTime; getView only reads it.
 * Drafts get a grey prefix string before their text. The flags are written into the Idea objects
 * of the list passed in.
 */
package com.ralnelin.jimihua.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.Idea;
import com.ralnelin.jimihua.util.LogUtils;

import java.util.List;

/**
 * 我的点子
 */
public class MyProduceIdeaAdapter extends BaseAdapter {

    public static final int REFRESH = 10102;

    private List<Idea> list;

    private Fragment fragment;

    private Context context;

    public MyProduceIdeaAdapter(Fragment fragment, List<Idea> list) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.list = list;
        // Each item is compared with the first item of the current day group, not with its
        // neighbour, so the list must be ordered with each day's ideas adjacent; for day prefixes
        // A, A, B, A the flags come out true, false, true, true.
        if (list != null && !list.isEmpty()) {
            String dayFirstTime = list.get(0).addTime;
            list.get(0).isDayFirst = true;
            for (int i = 1; i < list.size(); i++) {
                if (!isSameDay(list.get(i).addTime, dayFirstTime)) {
                    dayFirstTime = list.get(i).addTime;
                    list.get(i).isDayFirst = true;
                } else {
                    list.get(i).isDayFirst = false;
                }
            }
        }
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
        ViewHolder viewHolder;

        if (conversView == null) {
            viewHolder = new ViewHolder();
            conversView = LayoutInflater.from(context).inflate(R.layout.item_my_produce_idea, parent, false);
            viewHolder.topTv = (TextView) conversView.findViewById(R.id.tv_top);
            viewHolder.dayTv = (TextView) conversView.findViewById(R.id.tv_day);
            viewHolder.monthTv = (TextView) conversView.findViewById(R.id.tv_month);
            viewHolder.contentTv = (TextView) conversView.findViewById(R.id.tv_content);
            viewHolder.timeLl = (LinearLayout) conversView.findViewById(R.id.ll_time);

            conversView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) conversView.getTag();
        }

        if (!list.get(position).isPublish) { // 草稿
            SpannableStringBuilder style = new SpannableStringBuilder(context.getString(R.string.draft));
            // The color span covers only the prefix range, so the content appended after it keeps
            // the view's normal color.
            style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color._bfbfbf)),
                    0, style.length(), Spanned.SPAN_INTERMEDIATE);
            style.append(list.get(position).contentTv);
            viewHolder.contentTv.setText(style);
        } else {
            viewHolder.contentTv.setText(list.get(position).contentTv);
        }

        if (list.get(position).isDayFirst) {// 当天第一条
            LogUtils.info(list.get(position).addTime);
            viewHolder.dayTv.setText(getDay(list.get(position).addTime));
            viewHolder.monthTv.setText(getMonth(list.get(position).addTime));

            viewHolder.timeLl.setVisibility(View.VISIBLE);
            viewHolder.topTv.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the time column's width in the layout while the top view is removed
            // entirely; both are set in each branch so a recycled row switches cleanly between
            // states.
            viewHolder.timeLl.setVisibility(View.INVISIBLE);
            viewHolder.topTv.setVisibility(View.GONE);
        }

        return conversView;
    }

    private class ViewHolder {
        TextView topTv;
        TextView dayTv;
        TextView monthTv;
        TextView contentTv;
        LinearLayout timeLl;
    }

    /**
     * The day flags are worked out again before copying. Null input leaves the list unchanged;
     * an empty list (the last idea deleted) empties the rows.
     */
    public void refreshData(List<Idea> list) {
        if (list != null && list.size() > 0) {
            String dayFirstTime = list.get(0).addTime;
            list.get(0).isDayFirst = true;
            for (int i = 1; i < list.size(); i++) {
                if (!isSameDay(list.get(i).addTime, dayFirstTime)) {
                    dayFirstTime = list.get(i).addTime;
                    list.get(i).isDayFirst = true;
                } else {
                    list.get(i).isDayFirst = false;
                }
            }
        }
        if (list != null) {
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Strings of ten characters or fewer never match, so such an item always starts a new day
     * group.
     */
    public boolean isSameDay(String time1, String time2) {
        return time1.length() > 10 && time2.length() > 10
                && time1.substring(0, 10).equals(time2.substring(0, 10));
    }

    /**
     * Reads characters 8 and 9 as the day and parses them to drop a leading zero, so "07" shows as
     * "7"; non-digits there throw NumberFormatException.
     */
    public String getDay(String time) {
        return time.length() > 10 ? ("" + Integer.valueOf(time.substring(8, 10))) : "";
    }

    /**
     * Reads characters 5 and 6 as the month number and formats it with the month string resource;
     * short strings give an empty label and non-digits throw NumberFormatException.
     */
    public String getMonth(String time) {
        return time.length() > 7 ? String.format(context.getString(R.string.month), Integer.valueOf(time.substring(5, 7))) : "";
    }

}
