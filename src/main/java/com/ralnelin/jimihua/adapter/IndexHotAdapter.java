/*
 * Shows the hot feed: each Hot item gives user name, update text, content, an optional colored
 * tag, an optional quote source, the quote count and a round avatar. getView caches row views in a
 * ViewHolder. It loads an avatar only when its URL differs from the one last bound to that
 * ImageView, kept under the R.id.id_hot_image tag key. It also stores the row's list index as the
 * avatar's plain tag, which loadBitmap uses to find and reload the avatars of the visible rows.
 */
package com.ralnelin.jimihua.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.Hot;
import com.ralnelin.jimihua.bitmap.BitmapDisplayConfig;
import com.ralnelin.jimihua.bitmap.FinalBitmap;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.util.ShadowProperty;
import com.ralnelin.jimihua.util.ShadowViewHelper;
import com.ralnelin.jimihua.util.StringUtils;

import java.util.List;

/**
 * 最热界面
 */
public class IndexHotAdapter extends BaseAdapter {
    public static final int REFRESH = 10102;
    private Context context;
    private Fragment fragment;
    private List<Hot> list;
    private ListView mListView;

    private FinalBitmap fb;
    private BitmapDisplayConfig bitmapDisplayConfig;
    private ShadowProperty shadowProperty;
    private int[] tagsColorIds = new int[]{
            R.color._FF8A00,
            R.color._8B16C1,
            R.color._0099E8,
    };

    public IndexHotAdapter(Fragment fragment, List<Hot> list, ListView listView) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.list = list;
        // Kept so loadBitmap can read the header count and visible range and find row views by
        // tag.
        this.mListView = listView;
        this.fb = FinalBitmap.create(context);
        bitmapDisplayConfig = new BitmapDisplayConfig();
        bitmapDisplayConfig.setAnimation(null);
        bitmapDisplayConfig.setAnimationType(BitmapDisplayConfig.ANIMATION_TYPE_FADE_IN);
        bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.user_default));
        bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.user_default));

        int shadowDy = context.getResources().getDimensionPixelOffset(R.dimen.dp_1);
        int shadowRadius = context.getResources().getDimensionPixelOffset(R.dimen.dp_2);
        int shadowColor = context.getResources().getColor(R.color._CCCCCC);
        shadowProperty = new ShadowProperty(false, false,false, true)
                .setShadowColor(shadowColor)
                .setShadowDx(0).setShadowDy(shadowDy)
                .setShadowRadius(shadowRadius);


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
        Hot hot = list.get(position);
        ViewHolder holder;
        if (conversView == null) {
            holder = new ViewHolder();
            conversView = LayoutInflater.from(context).inflate(R.layout.item_index_hot, parent, false);
            holder.userNameTv = (TextView) conversView.findViewById(R.id.tv_userName);
            holder.updateTypeTv = (TextView) conversView.findViewById(R.id.tv_update_type);
            holder.tagTv = (TextView) conversView.findViewById(R.id.tv_tag);
            holder.tagLineView = conversView.findViewById(R.id.view_tag_line);

            holder.contentTv = (TextView) conversView.findViewById(R.id.tv_content);
            holder.quoteNameTv = (TextView) conversView.findViewById(R.id.tv_from);
            holder.bequoteCountTv = (TextView) conversView.findViewById(R.id.tv_quote_count);
            holder.hotRl = (RelativeLayout) conversView.findViewById(R.id.rl_hot);
            holder.userIv = (ImageView) conversView.findViewById(R.id.iv_user);
            LogUtils.info("ViewHolder position-->"+position);
            // The shadow goes behind the card layout rather than the whole row, once per inflated
            // row.
            ShadowViewHelper.bindShadowHelper(shadowProperty, holder.hotRl);
            // Set once on inflation; recycled rows keep the bold name.
            holder.userNameTv.getPaint().setFakeBoldText(true);
            conversView.setTag(holder);
        } else {
            holder = (ViewHolder) conversView.getTag();
        }
        holder.userNameTv.setText(hot.nickName);
        holder.updateTypeTv.setText(hot.updateTypeTv);
        holder.contentTv.setText(hot.contentTv);

        // With empty tags, the tag text and its colored line are both GONE, leaving no gap;
        // otherwise both take hot.tagTvColor.
        if (!StringUtils.isEmpty(hot.tags)) {
            holder.tagTv.setText(hot.tags);
            holder.tagTv.setTextColor(hot.tagTvColor);
            holder.tagLineView.setBackgroundColor(hot.tagTvColor);
            holder.tagTv.setVisibility(View.VISIBLE);
            holder.tagLineView.setVisibility(View.VISIBLE);
        } else {
            holder.tagTv.setVisibility(View.GONE);
            holder.tagLineView.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(hot.quoteName)) {
            holder.quoteNameTv.setText(hot.quoteNameTv);
            holder.quoteNameTv.setVisibility(View.VISIBLE);
        } else {
            holder.quoteNameTv.setVisibility(View.GONE);
        }

        holder.bequoteCountTv.setText(hot.bequoteCountTv);
        // A missing key tag counts as the empty string, so a fresh row starts a load. A recycled
        // row already bound to the same URL skips the request and keeps its image.
        Object oldImage =holder.userIv.getTag(R.id.id_hot_image)==null?"":holder.userIv.getTag(R.id.id_hot_image);
        if(!hot.faceImg.equals(oldImage)){
            holder.userIv.setTag(R.id.id_hot_image,hot.faceImg);
            fb.displayRound(holder.userIv, hot.faceImg, bitmapDisplayConfig,true);
        }
        // The plain tag, separate from the keyed one, holds the list index; loadBitmap matches it
        // with findViewWithTag.
        holder.userIv.setTag(position);


        return conversView;
    }

    private class ViewHolder {
        TextView userNameTv, updateTypeTv, tagTv, contentTv, quoteNameTv, bequoteCountTv;
        View tagLineView;
        RelativeLayout hotRl;
        ImageView userIv;
    }

    //刷新图片
    public  void loadBitmap() {
        int headViewCount = mListView.getHeaderViewsCount();
        // ListView positions count header rows, so headers are subtracted to get list indexes; the
        // start is clamped to 0 while a header is visible.
        int startPosition = Math.max(mListView.getFirstVisiblePosition() - headViewCount, 0);
        // One past the last visible row's list index, capped at getCount so list.get stays in
        // range. The loop excludes endPosition.
        int endPosition = Math.min(mListView.getLastVisiblePosition() - headViewCount + 1, getCount());
        LogUtils.info("start-->"+startPosition+" end-->"+endPosition+" headerCount-->"+headViewCount);
        // Example: with 1 header, first visible 0 and last visible 5, start is max(-1, 0) = 0 and
        // end is min(5, getCount()), so indexes 0 to 4 are reloaded.
        for (int rowNum = startPosition; rowNum < endPosition; rowNum++) {
            ImageView imageView = (ImageView) mListView.findViewWithTag(rowNum);
            // Requests the avatar without the URL check that getView makes.
            fb.displayRound(imageView, list.get(rowNum).faceImg, bitmapDisplayConfig,true);
        }
    }
    public void recycleBitmap(){
        fb.clearMemeoryCache();
    }
}
