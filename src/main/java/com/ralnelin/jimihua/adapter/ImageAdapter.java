/*
 * Backs a list of chosen images followed by one extra "add" cell. The constructor and refreshUI
 * both copy the caller's images into the adapter's own list and append an empty Image. getCount is
 * therefore the image count plus one, and the last position is the add cell. Each real image cell
 * shows its picture and a delete icon that carries its position and the caller's click listener.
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
import com.ralnelin.jimihua.been.Image;
import com.ralnelin.jimihua.bitmap.BitmapDisplayConfig;
import com.ralnelin.jimihua.bitmap.FinalBitmap;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

    private Context context;
    private List<Image> list = new ArrayList<Image>();
    private View.OnClickListener onClickListener;

    private FinalBitmap fb;
    private BitmapDisplayConfig bitmapDisplayConfig;

    public ImageAdapter(Context context, List<Image> list, View.OnClickListener onClickListener) {
        this.context = context;
        // Copies rather than keeps the caller's list, so later changes to it show only through
        // refreshUI.
        this.list.addAll(list);
        this.list.add(new Image());
        this.onClickListener = onClickListener;
        this.fb = FinalBitmap.create(context);

        bitmapDisplayConfig = new BitmapDisplayConfig();
        bitmapDisplayConfig.setAnimation(null);
        bitmapDisplayConfig.setAnimationType(BitmapDisplayConfig.ANIMATION_TYPE_FADE_IN);
        bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.image_loading));
        bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.image_loading));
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
            conversView = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
            holder.imageIv = (ImageView) conversView.findViewById(R.id.iv_image);
            holder.delIv = (ImageView) conversView.findViewById(R.id.iv_del);
            // The listener is set once per inflated row; the position it needs comes from the tag
            // updated on each bind.
            holder.delIv.setOnClickListener(onClickListener);
            conversView.setTag(holder);
        } else {
            holder = (ViewHolder) conversView.getTag();
        }
        // The last position is the appended empty Image, which shows the add picture and hides
        // delete. With 3 images, getCount is 4 and position 3 is the add cell.
        if (getCount() == position + 1) {
            holder.imageIv.setImageResource(R.drawable.image_add);
            holder.delIv.setVisibility(View.INVISIBLE);
        } else {
            fb.display(holder.imageIv,list.get(position).imagesUrl,bitmapDisplayConfig);
            // A click handler can read this tag to know which image was hit; it is reset on every
            // bind because rows are recycled.
            holder.delIv.setTag(position);
            holder.delIv.setVisibility(View.VISIBLE);
        }
        return conversView;
    }

    private class ViewHolder {
        ImageView imageIv;
        ImageView delIv;
    }

    /**
     * Rebuilds the list the same way as the constructor, with the add cell last, then redraws.
     */
    public void refreshUI(List<Image> imageList) {
        list.clear();
        list.addAll(imageList);
        list.add(new Image());
        notifyDataSetChanged();
    }


}
