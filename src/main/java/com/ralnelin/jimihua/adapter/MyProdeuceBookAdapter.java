/*
 * Binds the user's own books to list rows, each showing name, detail, edit time, a draft mark, a
 * backup icon, a chapter count and an add-or-continue button. Per-row chapter data comes from two
 * places: counts stored on the Book and the menus in BookMenuCacheUtil, queried again on every
 * bind. Clicks on the chapter count and the add button go to the owning fragment, which must
 * implement View.OnClickListener, and each of those views carries its row position as tag so the
 * listener can tell which book was hit.
 */
package com.ralnelin.jimihua.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.Book;
import com.ralnelin.jimihua.been.BookMenu;
import com.ralnelin.jimihua.db.dao.BookMenuCacheUtil;
import com.ralnelin.jimihua.util.ShadowProperty;
import com.ralnelin.jimihua.util.ShadowViewHelper;

import java.util.List;

/**
 * 我的记
 */
public class MyProdeuceBookAdapter extends BaseAdapter {

    public static final int REFRESH = 10102;

    private List<Book> list;

    private Fragment fragment;

    private Context context;

    /**
     * Side length in pixels of the add icon; this default is replaced in the constructor by the
     * dp_16 dimension.
     */
    private int addChapterHeight = 16;

    /**
     * One shadow setting and one icon drawable, built in the constructor and shared by every row.
     */
    private ShadowProperty shadowProperty;
    private Drawable drawable;

    public MyProdeuceBookAdapter(Fragment fragment, List<Book> list) {
        this.fragment = fragment;
        // getActivity is read once here, so the fragment must already be attached when the adapter
        // is made, or context is null and the next line fails.
        this.context = fragment.getActivity();
        this.list = list;
        addChapterHeight = context.getResources().getDimensionPixelOffset(R.dimen.dp_16);

        int shadowDy = context.getResources().getDimensionPixelOffset(R.dimen.dp_1);
        int shadowRadius = context.getResources().getDimensionPixelOffset(R.dimen.dp_2);
        int shadowColor = context.getResources().getColor(R.color._CCCCCC);
        shadowProperty = new ShadowProperty(false,false,false,true)
                .setShadowColor(shadowColor).setShadowDx(0).setShadowDy(shadowDy).setShadowRadius(shadowRadius);

        drawable = context.getResources().getDrawable(R.drawable.add);
        // setCompoundDrawables draws a drawable at its own bounds, so they are fixed here to a
        // square of addChapterHeight pixels.
        drawable.setBounds(0, 0, addChapterHeight, addChapterHeight);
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
    public View getView(int position, View conversView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (conversView == null) {
            viewHolder = new ViewHolder();
            conversView = LayoutInflater.from(context).inflate(R.layout.item_my_produce_novel, parent, false);
            viewHolder.draftTv = (TextView) conversView.findViewById(R.id.tv_draft);
            viewHolder.novelNameTv = (TextView) conversView.findViewById(R.id.tv_novelName);
            viewHolder.contentTv = (TextView) conversView.findViewById(R.id.tv_content);
            viewHolder.dateTv = (TextView) conversView.findViewById(R.id.tv_update_date);
            viewHolder.createChapterTv = (TextView) conversView.findViewById(R.id.tv_create_chapter);
            viewHolder.menuListTv = (TextView) conversView.findViewById(R.id.tv_menu_list);
            viewHolder.produceBookRl = (RelativeLayout) conversView.findViewById(R.id.rl_produce_book);

            // The shadow is attached only when a row is inflated, so recycled rows keep the one
            // they already have.
            ShadowViewHelper.bindShadowHelper(shadowProperty,viewHolder.produceBookRl);

            viewHolder.backupStateIv = (ImageView) conversView.findViewById(R.id.iv_backup_state);

            conversView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) conversView.getTag();
        }

        viewHolder.novelNameTv.setText(list.get(position).bookName);
        viewHolder.contentTv.setText(list.get(position).detail);

        viewHolder.dateTv.setText(String.format(context.getString(R.string.update_date), list.get(position).editTime));
        if (list.get(position).isPublish) {
            viewHolder.draftTv.setVisibility(View.GONE);
        } else {
            viewHolder.draftTv.setVisibility(View.VISIBLE);
        }

        if(list.get(position).isNeedBackup) {
            viewHolder.backupStateIv.setImageResource(R.drawable.backup_fail);
        } else {
            viewHolder.backupStateIv.setImageResource(R.drawable.backup_success);
        }

        int cachedMenuCount = BookMenuCacheUtil.getInstance().queryAllMenuId(list.get(position).bookId).size();
        // The shown count is the larger of the stored total and the cached menu count; for
        // example, menuCount 3 and draftMenuCount 1 against 5 cached menus shows 5, while 3, 1 and
        // 2 cached shows 4.
        if (list.get(position).menuCount > 0 || list.get(position).draftMenuCount > 0 || cachedMenuCount>0) {
            viewHolder.menuListTv.setText(String.format(context.getString(R.string.chapter_list_count),
                    Math.max(list.get(position).menuCount + list.get(position).draftMenuCount, cachedMenuCount)));
            viewHolder.menuListTv.setTag(position);
            viewHolder.menuListTv.setOnClickListener((View.OnClickListener) fragment);
        } else {
            viewHolder.menuListTv.setText(R.string.no_chapter);
            // Clearing the listener keeps a recycled row from still opening a chapter list for a
            // book with none.
            viewHolder.menuListTv.setOnClickListener(null);
        }

        // 继续创建
        viewHolder.createChapterTv.setTag(position);
        viewHolder.createChapterTv.setOnClickListener((View.OnClickListener) fragment);
        // If the book's last cached menu exists and is not published, the button offers to
        // continue it with no icon; otherwise it offers a new chapter with the add icon. Both
        // branches set the drawables so a reused row does not keep the other state.
        BookMenu menu = BookMenuCacheUtil.getInstance().queryLastBookMenuById(list.get(position).bookId);
        if (menu != null && !menu.isPublish) {
            viewHolder.createChapterTv.setText(R.string.continue_produce);
            viewHolder.createChapterTv.setCompoundDrawables(null, null, null, null);
        } else {
            viewHolder.createChapterTv.setText(R.string.add_chapter);
            viewHolder.createChapterTv.setCompoundDrawables(drawable, null, null, null);
        }

        return conversView;
    }

    private class ViewHolder {
        TextView draftTv;
        TextView novelNameTv;
        TextView contentTv;
        TextView dateTv;
        ImageView backupStateIv;
        TextView createChapterTv;
        TextView menuListTv;
        RelativeLayout produceBookRl;
    }

    /**
     * Null input is ignored; an empty list (the last book deleted) empties the rows.
     */
    public void refreshData(List<Book> list) {
        if (list != null) {
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

}
