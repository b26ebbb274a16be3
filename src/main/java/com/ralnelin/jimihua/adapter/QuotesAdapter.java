/*
 * Shows each Bequoted entry as a round image loaded from its faceImg through FinalBitmap, one
 * image per row. A single display config, built in the constructor, is shared by every row and
 * uses the user_default picture both while loading and when loading fails.
 */
package com.ralnelin.jimihua.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.Bequoted;
import com.ralnelin.jimihua.bitmap.BitmapDisplayConfig;
import com.ralnelin.jimihua.bitmap.FinalBitmap;

import java.util.List;

public class QuotesAdapter extends BaseAdapter {

    private List<Bequoted> list;

    private Context context;

    private BitmapDisplayConfig bitmapDisplayConfig;

    private FinalBitmap fb;

    public QuotesAdapter(Context context, List<Bequoted> list) {
        this.list = list;
        this.context = context;
        fb = FinalBitmap.create(context);

        bitmapDisplayConfig = new BitmapDisplayConfig();
        bitmapDisplayConfig.setAnimation(null);
        bitmapDisplayConfig.setAnimationType(BitmapDisplayConfig.ANIMATION_TYPE_FADE_IN);
        // The placeholder bitmap is decoded twice, once for the loading image and once for the
        // failure image, and each is then reused by every row.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_quote, parent, false);
            viewHolder.quoteIv = (ImageView) convertView.findViewById(R.id.iv_quote);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The image is requested on every bind, recycled or not, so a reused row is pointed at its
        // new entry's picture.
        fb.displayRound(viewHolder.quoteIv, list.get(position).faceImg, bitmapDisplayConfig, true);

        return convertView;
    }

    private class ViewHolder {
        ImageView quoteIv;
    }
}
