/*
 * Lists the user's own books with name, edit time, word count, chapter count and a status icon.
 * The adapter keeps its own copy of the books, replaced through refreshData. A single loading flag
 * decides for all rows whether the icon spins or shows the loaded picture. The chapter count is
 * the larger of the local chapter cache and the server count plus drafts. When a click listener is
 * given, it goes on the status icon with the row's position as tag.
 */
package com.ralnelin.jimihua.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.Book;
import com.ralnelin.jimihua.db.dao.BookMenuCacheUtil;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.util.ShadowProperty;
import com.ralnelin.jimihua.util.ShadowViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品列表
 */
public class IndexBookListAdapter extends BaseAdapter {
    public static final int REFRESH = 10102;
    private Context context;
    private Fragment fragment;
    /**
     * Own copy, so changes to the caller's list reach the rows only through refreshData.
     */
    private List<Book> list = new ArrayList<Book>();
    /**
     * Shared by all rows: true makes every status icon spin, false shows the loaded icon
     * everywhere.
     */
    private boolean loading = true;
    private ShadowProperty shadowProperty;
    private View.OnClickListener onClickListener;
    private Animation animation;

    public IndexBookListAdapter(Fragment fragment, List<Book> list, boolean loading, View.OnClickListener onClickListener) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.list.addAll(list);
        this.loading = loading;
        this.onClickListener = onClickListener;
        LogUtils.info("list.size()-->"+this.list.size());
        int shadowDy = context.getResources().getDimensionPixelOffset(R.dimen.dp_1);
        int shadowRadius = context.getResources().getDimensionPixelOffset(R.dimen.dp_2);
        int shadowColor = context.getResources().getColor(R.color._CCCCCC);

        // Shadow offset down by dp_1 with no sideways offset, radius dp_2, color _CCCCCC.
        shadowProperty = new ShadowProperty(false, false,false, true)
                .setShadowColor(shadowColor)
                .setShadowDx(0).setShadowDy(shadowDy)
                .setShadowRadius(shadowRadius);

        // One full turn around the view's own center every 2000 ms, repeating; this single
        // Animation is shared by all rows.
        animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());//不停顿
        animation.setRepeatCount(Integer.MAX_VALUE);
        animation.setFillAfter(true);
        animation.setDuration(2000);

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
        ViewHolder holder;
        if (conversView == null) {
            holder = new ViewHolder();
            conversView = LayoutInflater.from(context).inflate(R.layout.item_index_produce_book, parent, false);
            holder.novelNameTv = (TextView) conversView.findViewById(R.id.tv_novelName);
            holder.dateTv = (TextView) conversView.findViewById(R.id.tv_update_date);
            holder.wordCountTv = (TextView) conversView.findViewById(R.id.tv_word_count);
            holder.chapterCountTv = (TextView) conversView.findViewById(R.id.tv_chapter_count);
            holder.chapterCountIv = (ImageView) conversView.findViewById(R.id.iv_chapter_count);
            // The shadow is bound once per inflated row, not on rebinds.
            ShadowViewHelper.bindShadowHelper(shadowProperty, conversView);
            conversView.setTag(holder);
        } else {
            holder = (ViewHolder) conversView.getTag();
        }
        holder.novelNameTv.setText(list.get(position).bookName);
        holder.dateTv.setText(list.get(position).editTime);
        //服务器的章节数
        int oldMenuCount = list.get(position).menuCount;

        //数据库的章节数
        int newMenuCount = BookMenuCacheUtil.getInstance().queryAllMenuId(list.get(position).bookId).size();

        // Example: the server reports 10 chapters with 2 drafts and the local cache holds 11 ids,
        // so max(11, 10 + 2) gives 12.
        int menuCount= Math.max(newMenuCount,oldMenuCount+list.get(position).draftMenuCount);
        holder.chapterCountTv.setText(menuCount+"");

        LogUtils.info("wordCountAll-->"+list.get(position).wordCountAll);
        holder.wordCountTv.setText(list.get(position).wordCountAll + "");

        // Both branches set the image so a recycled row does not keep its old state;
        // clearAnimation stops a spin left over from loading.
        if (loading) {
            holder.chapterCountIv.setImageResource(R.drawable.index_produce_loading);
            holder.chapterCountIv.startAnimation(animation);
        } else {
            holder.chapterCountIv.clearAnimation();
            holder.chapterCountIv.setImageResource(R.drawable.index_produce_loaded);
        }

        // The tag lets the handler map a click back to a book by position.
        if (onClickListener != null) {
            holder.chapterCountIv.setTag(position);
            holder.chapterCountIv.setOnClickListener(onClickListener);
        }

        return conversView;
    }

    private class ViewHolder {
        TextView novelNameTv;
        TextView dateTv;
        TextView wordCountTv;
        TextView chapterCountTv;
        ImageView chapterCountIv;
    }

    /**
     * loading is stored even when the list is null. In that case the rows stay as they were and no
     * redraw is requested, so the new flag shows only on the next bind. An empty list (the last
     * book deleted) empties the rows.
     */
    public void refreshData(List<Book> list, boolean loading) {
        this.loading = loading;
        if (list != null) {
            this.list.clear();
            this.list.addAll(list);
            this.notifyDataSetChanged();
        }

    }

    /**
     * Returns the flag last passed in the constructor or refreshData.
     */
    public boolean isLoading() {
        return loading;
    }
}
