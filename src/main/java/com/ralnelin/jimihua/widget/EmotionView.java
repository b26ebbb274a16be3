/*
 * An emoji picker panel for a rich text editor. Its views are injected from mainView. The pages
 * are built only when onLayoutChange sees a new panel height; init then fits rows to that height
 * and gives the ViewPager one GridView per block of emojis, with a row of dots marking the current
 * page. Tapping an emoji turns its page and position into an index and inserts the matching image
 * path into the editor.
 */
package com.ralnelin.jimihua.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.adapter.EmojiAdapter;
import com.ralnelin.jimihua.adapter.ViewPagerAdapter;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.util.EmotionInputDetector;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.util.Utils;
import com.ralnelin.jimihua.widget.RichEditor.RichEditor;

import java.util.ArrayList;
import java.util.List;

public class EmotionView implements AdapterView.OnItemClickListener, EmotionInputDetector.OnLayoutChangeListener {
	@ViewInject(id = R.id.rl_emoji, visibility = View.GONE)
	private RelativeLayout emotionRl;
	@ViewInject(id = R.id.ll_hots)
	private LinearLayout hotsLl;
	@ViewInject(id = R.id.vp_emoji)
	private ViewPager emojiVp;
	@ViewInject(id = R.id.red_idea_content)
	private RichEditor ideaContentRed;

	private int rowCount = 4;
	private final int columnsCount = 7;
	private List<View> faceGridViews;
	private List<View> faceDots;
	private int emojiCount = 101;// 表情文件个数
	private int pageEmojiCount = rowCount * columnsCount;// rowCount行columnsCount列
															// =28
	private int pageCount = (int) Math.ceil((float) emojiCount / pageEmojiCount);// 一个表情页显示28个表情，需要4页(ceil:返回大于等于该整数的最小整数,4.1->5)
	private int layoutHeight = 0;// 布局高度(用来校验布局是否更改过)
	private List<String> emojiList = new ArrayList<String>();
	private Activity activity;
	private View mainView;

	public EmotionView(Activity activity, View mainView) {
		this.activity = activity;
		this.mainView = mainView;
		FinalActivity.initInjectedView(this, mainView);
	}

	/**
	 * Example: with a 1080 px screen each cell is 1080 / 7 = 154 px. For a 700 px panel and a 60
	 * px dot row, (700 - 60) / 154 = 4 rows, which gives 28 per page and ceil(101 / 28) = 4 pages.
	 */
	private void init(int layoutHeight) {
		int screenWidth = Utils.getScreenWidth(activity);
		int emojiWidth = screenWidth / columnsCount;
		rowCount = (layoutHeight - activity.getResources().getDimensionPixelOffset(R.dimen.dp_20)) / emojiWidth;//小圆点
		pageEmojiCount = rowCount * columnsCount;
		pageCount = (int) Math.ceil((float) emojiCount / pageEmojiCount);// 一个表情页显示28个表情，需要4页(ceil:返回大于等于该整数的最小整数,4.1->5)
		// Clearing the list, recreating the page lists and removing the old dots keep a rebuild
		// after a height change from adding duplicates.
		emojiList.clear();
		for (int i = 0; i < emojiCount; i++) {
			emojiList.add("e_" + i);
		}
		faceGridViews = new ArrayList<View>();
		faceDots = new ArrayList<View>();
		hotsLl.removeAllViews();

		// 创建viewPagerItem(小圆点)
		for (int i = 0; i < pageCount; i++) {
			View viewPageItem = LayoutInflater.from(activity).inflate(R.layout.item_face_view_pager, null);

			// 创建gridViewItem
			GridView facesGv = (GridView) viewPageItem.findViewById(R.id.gv_Faces);
			// The page number stored as the tag lets onItemClick turn a grid position into a
			// global index.
			facesGv.setTag(i);
			facesGv.setOnItemClickListener(this);
			// Page i shows items from pageEmojiCount * i up to the start of the next page, capped
			// at emojiCount. In the example above, the last page holds items 84 to 100, which is
			// 17 emojis.
			facesGv.setAdapter(new EmojiAdapter(activity, emojiList.subList(pageEmojiCount * i,
					Math.min(pageEmojiCount * i + pageEmojiCount, emojiCount))));
			faceGridViews.add(viewPageItem);

			// 创建小圆点
			TextView dot = createFaceDot(activity);
			hotsLl.addView(dot);
			faceDots.add(dot);
		}
		emojiVp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tabSelect(faceDots, position);
			}
		});
		ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(faceGridViews);
		emojiVp.setAdapter(viewPagerAdapter);
		// Marks the first dot and shows the first page; the listener above keeps the dots in step
		// with swipes.
		if (viewPagerAdapter.getCount() > 0) {
			tabSelect(faceDots, 0);
			emojiVp.setCurrentItem(0);
		}
	}

	/**
	 * Builds a 7 dp square dot with 3 dp margins. Its selector background draws the selected state
	 * that tabSelect sets.
	 */
	public TextView createFaceDot(Context context) {
		TextView dot = new TextView(context);
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources()
				.getDisplayMetrics());
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources()
				.getDisplayMetrics());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
		params.setMargins(margin, margin, margin, margin);
		dot.setLayoutParams(params);
		dot.setBackgroundResource(R.drawable.selector_face_dot);
		return dot;
	}

	/**
	 * 选项卡被选走
	 */
	private void tabSelect(List<View> faceDots, int curPage) {
		for (int i = 0; i < faceDots.size(); i++) {
			View dotView = faceDots.get(i);
			boolean isSelect = i == curPage;
			dotView.setSelected(isSelect);

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With 28 per page, page 2 position 5 gives 2 * 28 + 5 = 61, which inserts
		// "emotion/e_61.png".
		int index = (Integer) parent.getTag() * pageEmojiCount + position;
		if (index < emojiCount) {
			LogUtils.info("emoji-->" + emojiList.get(index));
			ideaContentRed.insertEmotion(String.format("emotion/%s.png", emojiList.get(index)), "emotion");
		}
	}

	@Override
	public void onLayoutChange(View view) {
		if (view != null && emotionRl.equals(view)) {
			// Compares the panel's set layout height with the last one seen. Since layoutHeight
			// starts at 0, the first real height builds the pages, and later calls with an
			// unchanged height skip the rebuild.
			if (layoutHeight != emotionRl.getLayoutParams().height) {// 校验布局是否更改过
				layoutHeight = emotionRl.getLayoutParams().height;
				init(layoutHeight);
			}
		}
	}
}
