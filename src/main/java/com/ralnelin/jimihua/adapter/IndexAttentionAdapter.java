/*
 * Lists updates from followed users: each Attention row shows name, date, intro and a round
 * avatar, and its type chooses the two action phrases. getView inflates item_index_attention only
 * when no row can be recycled and caches the row's views in a ViewHolder. Avatars go through one
 * FinalBitmap with the default user picture as its loading and failure image. recycleBitmap clears
 * that FinalBitmap's memory cache.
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

public class IndexAttentionAdapter extends BaseAdapter {
    public static final int REFRESH = 10102;

    private Context context;
    private List<Attention> list;
    private FinalBitmap fb;
    private BitmapDisplayConfig bitmapDisplayConfig;

    public IndexAttentionAdapter(Context context, List<Attention> list) {
        this.context = context;
        // Keeps the caller's list itself, so changes to it appear once the caller calls
        // notifyDataSetChanged.
        this.list = list;
        fb = FinalBitmap.create(context);
        bitmapDisplayConfig = new BitmapDisplayConfig();
        bitmapDisplayConfig.setAnimation(null);
        bitmapDisplayConfig.setAnimationType(BitmapDisplayConfig.ANIMATION_TYPE_FADE_IN);
        bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.user_default));
        bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.user_default));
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
            conversView = LayoutInflater.from(context).inflate(R.layout.item_index_attention, parent, false);
            holder.userNameTv = (TextView) conversView.findViewById(R.id.tv_userName);
            holder.typeProTv = (TextView) conversView.findViewById(R.id.tv_type_pro);
            holder.typeTv = (TextView) conversView.findViewById(R.id.tv_type);
            holder.dateTv = (TextView) conversView.findViewById(R.id.tv_date);
            holder.introTv = (TextView) conversView.findViewById(R.id.tv_intro);
            holder.userIv = (ImageView) conversView.findViewById(R.id.iv_user);
            conversView.setTag(holder);
        } else {
            holder = (ViewHolder) conversView.getTag();
        }
        holder.userNameTv.setText(list.get(position).userName);
        // Type 0 selects one phrase pair and any other value the other. Both lines test the same
        // field, so the two phrases always belong to the same pair.
        holder.typeProTv.setText(list.get(position).type == 0 ? "开了一个" : "小说《活着》更新了一个");
        holder.typeTv.setText(list.get(position).type == 0 ? "新脑洞" : "新章节");
        holder.dateTv.setText(list.get(position).date);
        holder.introTv.setText(list.get(position).intro);
        // Every bind requests the avatar again; the config's default picture fills the slot until
        // it arrives.
        fb.displayRound(holder.userIv, list.get(position).userAvatar, bitmapDisplayConfig,true);
        return conversView;
    }

    /**
     * Clears the memory cache of the FinalBitmap created in the constructor.
     */
    public void recycleBitmap() {
        fb.clearMemeoryCache();
    }

    private class ViewHolder {
        TextView userNameTv,typeProTv, typeTv, dateTv,introTv;
        ImageView userIv;
    }
}
