/*
 * Shows feedback messages as a two-sided chat list, where each Feedback's type picks a right-hand
 * or left-hand row layout. getItemViewType maps the type onto a view type, so the ListView passes
 * getView only recycled rows of the same layout. getView then inflates or reuses the row and hands
 * it to setViewValue, which fills only that side. Avatars load through one FinalBitmap with a
 * config that shows the default user picture both while loading and on failure.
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
import com.ralnelin.jimihua.been.Feedback;
import com.ralnelin.jimihua.bitmap.BitmapDisplayConfig;
import com.ralnelin.jimihua.bitmap.FinalBitmap;

import java.util.List;

/**
 * 意见反馈
 */
public class FeedbackAdapter extends BaseAdapter {

    /**
     * Values of Feedback.type: 1 draws the message on the right side, 2 on the left.
     */
    public final static int VALUE_RIGHT_TEXT = 1;
    public final static int VALUE_LEFT_TEXT = 2;

    private Context context;
    private List<Feedback> list;
    private FinalBitmap fb;
    private BitmapDisplayConfig bitmapDisplayConfig;

    public FeedbackAdapter(Context context, List<Feedback> list) {
        this.context = context;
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
    public int getViewTypeCount() {
        // One per side; this must match the range getItemViewType returns.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // View types must run from 0 to getViewTypeCount() - 1, so type 1 gives 0 and type 2 gives
        // 1.
        return list.get(position).type - 1;
    }

    @Override
    public View getView(int position, View conversView, ViewGroup parent) {
        Feedback chat = list.get(position);
        int viewType = list.get(position).type;
        ViewHolder holder;
        // Inflates only when there is no row to recycle; the holder then gets just the two views
        // of that side's layout.
        if (conversView == null) {
            holder = new ViewHolder();
            switch (viewType) {

                case VALUE_RIGHT_TEXT: {
                    conversView = LayoutInflater.from(context).inflate(R.layout.item_feedback_right, parent, false);
                    holder.rightContentTv = (TextView) conversView.findViewById(R.id.tv_right_content);
                    holder.rightAvatarIv = (ImageView) conversView.findViewById(R.id.iv_right_avatar);
                }
                break;


                case VALUE_LEFT_TEXT: {
                    conversView = LayoutInflater.from(context).inflate(R.layout.item_feedback_left, parent, false);
                    holder.leftContentTv = (TextView) conversView.findViewById(R.id.tv_left_content);
                    holder.leftAvatarIv = (ImageView) conversView.findViewById(R.id.iv_left_avatar);
                }
                break;
            }
            // The holder rides on the row so a reused row skips findViewById. Recycling follows
            // the view type, so the reused holder has the same side's fields filled.
            conversView.setTag(holder);
        } else {
            holder = (ViewHolder) conversView.getTag();
        }
        setViewValue(holder, chat);

        return conversView;
    }

    private void setViewValue(ViewHolder holder, Feedback chat) {
        // Only the text and avatar of the row's own side are set. The other side's holder fields
        // stay null.
        switch (chat.type) {
            case VALUE_RIGHT_TEXT: {
                holder.rightContentTv.setText(chat.content);
                fb.displayRound(holder.rightAvatarIv, chat.avatar, bitmapDisplayConfig, true);
                break;
            }
            case VALUE_LEFT_TEXT: {
                holder.leftContentTv.setText(chat.content);
                fb.displayRound(holder.leftAvatarIv, chat.avatar, bitmapDisplayConfig, true);
                break;
            }

        }

    }

    /**
     * Holds views for both sides, but each instance fills only the pair for its own row's layout.
     */
    private class ViewHolder {
        ImageView rightAvatarIv;
        TextView rightContentTv;
        ImageView leftAvatarIv;
        TextView leftContentTv;
    }

}
