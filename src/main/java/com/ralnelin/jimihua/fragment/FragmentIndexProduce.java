/*
 * Shows the book-production home tab: a dismissable banner, shortcuts to produce a book or an
 * idea, and a list of at most two books. On view creation it fills the list from the local book
 * cache in a loading state, then starts IndexProduceBookUtil, whose result comes back through
 * handleUiMessage and replaces the list with loading turned off. Item clicks during loading ask
 * the user through a dialog before opening the chapter editor; otherwise they open it directly.
 * When the tab becomes visible again, or resumes while visible, the list is rebuilt from the
 * cache.
 */
package com.ralnelin.jimihua.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnLeftClickL;
import com.flyco.dialog.listener.OnBtnRightClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.activity.CreateChapterActivity;
import com.ralnelin.jimihua.activity.IdeaDetailActivity;
import com.ralnelin.jimihua.activity.MenuListActivity;
import com.ralnelin.jimihua.activity.MyProduceActivity;
import com.ralnelin.jimihua.activity.ProduceBookActivity;
import com.ralnelin.jimihua.activity.ProduceIdeaActivity;
import com.ralnelin.jimihua.adapter.IndexBookListAdapter;
import com.ralnelin.jimihua.been.Book;
import com.ralnelin.jimihua.common.AppConfig;
import com.ralnelin.jimihua.db.dao.BookCacheUtil;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.IndexProduceBookUtil;
import com.ralnelin.jimihua.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentIndexProduce extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Read in init with a default of true; turned false when the close icon is tapped or when
	 * refreshUI finds at least one book, so the banner stays hidden from the next init on.
	 */
	public static final String	SHOW_BANNER		= "show_banner";										// 是否显示广告条
	private View				mainView;
	private Activity			activity;
	@ViewInject(id = R.id.lv_books, itemClick = "onItemClick")
	private ListView			booksLv;
	private List<Book>			books			= new ArrayList<Book>();										// 书单
	/**
	 * Page 1 with size 2 is passed to IndexProduceBookUtil; getLocalBook trims the cache to the
	 * same count of two with its own literal.
	 */
	private int					pageNow			= 1;												// 起始页
	private int					pageSize		= 2;												// 分页大小
	private IndexBookListAdapter		adapter;
	@ViewInject(click = "onClick", id = R.id.rl_advertisement)
	private RelativeLayout			advertisementRl;			// 顶部广告条
	@ViewInject(click = "onClick", id = R.id.iv_close)
	private ImageView				closeIv;					// 关闭广告条
	@ViewInject(click = "onClick", id = R.id.iv_my_produce)
	private ImageView				myProduceIv;					// 我制作的书
	@ViewInject(click = "onClick", id = R.id.ll_produce_book)
	private LinearLayout			produceBookLl;				// 提示制作整本书
	@ViewInject(click = "onClick", id = R.id.ll_produce_idea)
	private LinearLayout			produceIdeaLl;				// 提示制作金句
	@ViewInject(id = R.id.iv_produce_idea_tip)
	private ImageView	produceIdeaTipIv;			// 制作金句提示图标
	private IndexProduceBookUtil	indexProduceBookUtil;
	
	/**
	 * Kept as a field so that handleUiMessage can dismiss it once the server list arrives.
	 */
	private NormalDialog loadingTipDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mainView = inflater.inflate(R.layout.fragment_produce, container, false);
		// Injection must run before init, because init and the click handlers use the annotated
		// fields.
		FinalActivity.initInjectedView(this, mainView);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		setContentView(mainView);
		init();
		requestData();
	}
	
	/**
	 * 初始化控件和数据
	 */
	private void init()
	{
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.index_produce_shake);
		produceIdeaTipIv.startAnimation(animation);
		
		if (AppConfig.getAppConfig(getActivity()).getBooleanPref(SHOW_BANNER, true))
		{
			advertisementRl.setVisibility(View.VISIBLE);
		} else
		{
			advertisementRl.setVisibility(View.GONE);
		}
		
		// Passing true marks the list as still loading, so item clicks show the tip dialog until
		// the server result calls refreshUI(false).
		getLocalBook(true);
	}
	
	private void getLocalBook(boolean loading)
	{
		// The fragment's list is cleared and refilled in place, so an adapter holding the same
		// list reference also sees the new rows.
		List<Book> recentBooks = BookCacheUtil.getInstance().queryAll();
		
		books.clear();// 刷新数据
		// The count is capped by the cache size: five cached books give subList(0, 2), one gives
		// subList(0, 1), and an empty cache leaves books empty.
		books.addAll(recentBooks.subList(0, Math.min(2, recentBooks.size())));
		LogUtils.info("books.size-->" + books.size());
		refreshUI(loading);
	}
	
	/**
	 * Offers to open the chapter editor anyway: the left button dismisses and opens
	 * CreateChapterActivity with the tapped book, and the right button only dismisses.
	 */
	private void showLoadingTipDialog(final Book clickItemBook)
	{
		loadingTipDialog = new NormalDialog(activity);
		BaseAnimatorSet mBasIn = new BounceTopEnter();
		BaseAnimatorSet mBasOut = new SlideBottomExit();
		loadingTipDialog.content(getString(R.string.index_produce_tip))//
					.style(1)//
					.titleTextSize(23)//
					.showAnim(mBasIn)//
					.dismissAnim(mBasOut)//
					.show();
		
		loadingTipDialog.setOnBtnLeftClickL(new OnBtnLeftClickL()
		{
			@Override
			public void onBtnLeftClick()
			{
				loadingTipDialog.dismiss();
				
				Intent intent = new Intent(activity, CreateChapterActivity.class);
				intent.putExtra("book", clickItemBook);
				activity.startActivity(intent);
			}
		});
		
		loadingTipDialog.setOnBtnRightClickL(new OnBtnRightClickL()
		{
			
			@Override
			public void onBtnRightClick()
			{
				loadingTipDialog.dismiss();
			}
		});
		
	}
	
	private void requestData()
	{
		// The task reports through mUiHandler, so its result is handled in handleUiMessage.
		indexProduceBookUtil = new IndexProduceBookUtil(mUiHandler, pageNow, pageSize);
		indexProduceBookUtil.execute();
	}
	
	/**
	 * Creates the adapter on the first call and reuses it after that, handing it the current list
	 * and loading flag.
	 */
	private void refreshUI(boolean loading)
	{
		if (books.size() > 0)
		{
			// Only the stored preference changes here; the banner's visibility stays as it is
			// until the next init.
			AppConfig.getAppConfig(getActivity()).setBooleanPref(SHOW_BANNER, false);
		}
		
		if (adapter == null)
		{
			LogUtils.info("books.size()-->" + books.size());
			adapter = new IndexBookListAdapter(this, books, loading, this);
			
			booksLv.setAdapter(adapter);
		} else
		{
			adapter.refreshData(books, loading);
		}
	}
	
	@Override
	public void handleUiMessage(Message msg)
	{
		switch (msg.what)
		{
			case IndexProduceBookUtil.GET_MY_PRODUCE_BOOK:
				if (msg.obj != null)
				{// 加载成功
					// Replaces the list reference, so refreshData is handed the new list; later
					// local refreshes clear and refill this same list.
					books = (List<Book>) msg.obj;
					refreshUI(false);
					
					// A null result leaves the list in its loading state and the dialog, if it is
					// open, stays on screen.
					if (loadingTipDialog != null) loadingTipDialog.dismiss();
				}
				
				break;
			
			default:
				break;
		}
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.activity = activity;
	}
	
	/**
	 * 判断自己是否显示（点击切换页面并不会触发onResume，只能通过该方法判断）
	 */
	boolean isFirst = true;
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		
		// The first visibility change is skipped, because onViewCreated has just loaded the list;
		// isFirst is cleared by onResume.
		if (!isFirst && isVisibleToUser)
		{
			LogUtils.info("刷新小说列表");
			getLocalBook(false);
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The first resume only clears isFirst, and a resume while hidden does nothing; later
		// resumes while visible reload the cached books.
		if (isFirst || !getUserVisibleHint()) isFirst = false;
		else
		{
			LogUtils.info("刷新小说列表");
			getLocalBook(false);
		}
	}
	
	@Override
	protected void showData()
	{
		// No data request is made here, because onViewCreated already started it.
		setContentShownNoAnimation(true);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_close:
				advertisementRl.setVisibility(View.GONE);
				AppConfig.getAppConfig(getActivity()).setBooleanPref(SHOW_BANNER, false);
				break;
			case R.id.iv_my_produce:
				startActivity(new Intent(activity, MyProduceActivity.class));
				break;
			case R.id.rl_advertisement:
				Intent intent = new Intent(getActivity(), IdeaDetailActivity.class);
				intent.putExtra("ideaId", "27020");
				startActivity(intent);
				break;
			case R.id.ll_produce_book:
				startActivity(new Intent(activity, ProduceBookActivity.class));
				break;
			case R.id.ll_produce_idea:
				startActivity(new Intent(activity, ProduceIdeaActivity.class));
				break;
			case R.id.iv_chapter_count:
				// Used for a view whose tag must hold the row position as an Integer; it opens the
				// chapter menu for the book at that position.
				Integer position = (Integer) v.getTag();
				Book menuListBook = books.get(position);
				Intent menuIntent = new Intent(activity, MenuListActivity.class);
				menuIntent.putExtra("book", menuListBook);
				getActivity().startActivity(menuIntent);
				break;
			
			default:
				break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// While the adapter is still loading, the user confirms in a dialog before opening the
		// editor.
		if (adapter.isLoading())
		{// 正在加载时
			showLoadingTipDialog(books.get(position));
			
		} else
		{
			Intent intent = new Intent(activity, CreateChapterActivity.class);
			intent.putExtra("book", books.get(position));
			
			activity.startActivity(intent);
		}
	}
}
