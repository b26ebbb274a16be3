/*
 * Binds a list of BookMenu chapters to list rows, one row per entry, showing name, word count,
 * backup time, draft mark and backup status. getView inflates a row only when no recycled view is
 * given and keeps its child views in a ViewHolder tag, then sets every field on each call.
 * refreshData swaps in new contents and asks the list to redraw.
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
import com.ralnelin.jimihua.been.BookMenu;
import com.ralnelin.jimihua.util.StringUtils;

import java.util.List;

/**
 * Shows one book's chapters. The list passed in is kept by reference, so refreshData changes the
 * caller's list too.
 */
public class MenuListAdapter extends BaseAdapter {

    public static final int REFRESH = 10102;

    private List<BookMenu> list;

    private Context context;

    public MenuListAdapter(Context context, List<BookMenu> list) {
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

    /**
     * Each visibility, text and color is set in both branches, since a recycled row still carries
     * the state of the chapter it showed before; for example, a row that hid the backup time for
     * an empty editTime shows it again when reused for a chapter that has one.
     */
    @Override
    public View getView(int position, View conversView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (conversView == null) {
            viewHolder = new ViewHolder();
            conversView = LayoutInflater.from(context).inflate(R.layout.item_menu_list, parent, false);
            viewHolder.menuNameTv = (TextView) conversView.findViewById(R.id.tv_novelName);
            viewHolder.wordCountTv = (TextView) conversView.findViewById(R.id.tv_word_count);
            viewHolder.backupTimeTv = (TextView) conversView.findViewById(R.id.tv_backup_date);
            viewHolder.chapterStatusTv = (TextView) conversView.findViewById(R.id.tv_chapter_status);
            viewHolder.draftIv = (ImageView) conversView.findViewById(R.id.iv_draft);

            conversView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) conversView.getTag();
        }

        viewHolder.menuNameTv.setText(list.get(position).menuName);
        // The word count is passed to String.format with the chapter_word_count resource as the
        // pattern, so that resource must hold a matching format specifier.
        viewHolder.wordCountTv.setText(String.format(context.getString(R.string.chapter_word_count), list.get(position).wordCount));
        if(StringUtils.isEmpty(list.get(position).editTime)) {
            viewHolder.backupTimeTv.setVisibility(View.GONE);
        } else {
            viewHolder.backupTimeTv.setText(String.format(context.getString(R.string.chapter_backup_time), list.get(position).editTime));
            viewHolder.backupTimeTv.setVisibility(View.VISIBLE);
        }

        if(list.get(position).isPublish) {
            viewHolder.draftIv.setVisibility(View.GONE);
        } else {
            viewHolder.draftIv.setVisibility(View.VISIBLE);
        }

        if(list.get(position).isNeedBackup) {
            viewHolder.chapterStatusTv.setText(R.string.status_unbackup);
            viewHolder.chapterStatusTv.setTextColor(context.getResources().getColor(R.color._F86020));
        } else {
            viewHolder.chapterStatusTv.setText(R.string.status_backuped);
            viewHolder.chapterStatusTv.setTextColor(context.getResources().getColor(R.color._1498E1));
        }

        return conversView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    private class ViewHolder {
        TextView menuNameTv;
        TextView wordCountTv;
        TextView backupTimeTv;
        TextView chapterStatusTv;
        ImageView draftIv;
    }

    /**
     * A null or empty list is ignored, so the rows keep their current chapters; otherwise the
     * contents are copied in place and notifyDataSetChanged redraws.
     */
    public void refreshData(List<BookMenu> list) {
        if (list != null && list.size() > 0) {
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

}
