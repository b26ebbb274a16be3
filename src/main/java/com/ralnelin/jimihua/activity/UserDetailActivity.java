/*
 * Shows another user's profile, picked by the "encryptId" intent extra. init reads that extra,
 * sets up avatar loading and the scroll listener, and requestData then starts UserDetailUtil with
 * the UI handler. handleUiMessage takes a UserDetail from either the fresh or the cached result
 * code, stores it, and refreshUI fills in the nickname, follow button, first book and idea list.
 * The follow button sends an add or a cancel request depending on relationStatus. It stays
 * disabled until the matching result arrives, and then only relationStatus is copied into the
 * stored detail. Tapping the book or an idea opens its detail activity with that object passed as
 * an extra.
 */
package com.ralnelin.jimihua.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.adapter.UserDetailIdeaAdapter;
import com.ralnelin.jimihua.been.Book;
import com.ralnelin.jimihua.been.Idea;
import com.ralnelin.jimihua.been.UserDetail;
import com.ralnelin.jimihua.bitmap.BitmapDisplayConfig;
import com.ralnelin.jimihua.bitmap.FinalBitmap;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.listener.UserDetailScrollViewOnScroll;
import com.ralnelin.jimihua.logic.AttentionAddUtil;
import com.ralnelin.jimihua.logic.AttentionCancelUtil;
import com.ralnelin.jimihua.logic.UserDetailUtil;
import com.ralnelin.jimihua.util.StringUtils;
import com.ralnelin.jimihua.widget.ListViewForScrollView;
import com.ralnelin.jimihua.widget.ListenerScrollView;

import java.util.List;

/**
 * 个人资料界面
 */
public class UserDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** 关注按钮 */
	@ViewInject(id = R.id.tv_attention, click = "onClick")
	private TextView attentionTv;

	/** 点击返回 */
	@ViewInject(id = R.id.tv_back, click = "onClick")
	private TextView backTv;

	/**
	 * Avatar display settings, built in init: no animation, and the default avatar image both
	 * while loading and on failure.
	 */
	private BitmapDisplayConfig bitmapDisplayConfig;

	/** 书名 */
	@ViewInject(id = R.id.tv_book_name)
	private TextView bookNameTv;

	/** 点击书籍 */
	@ViewInject(id = R.id.rl_book, click = "onClick")
	private RelativeLayout bookRl;

	/** 书籍内容 */
	@ViewInject(id = R.id.tv_content)
	private TextView contentTv;

	/**
	 * Its scroll listener is installed in init.
	 */
	@ViewInject(id = R.id.sv_detail)
	private ListenerScrollView detailSv;

	/** 图片加载 */
	private FinalBitmap fb;

	/**
	 * Item clicks go to onItemClick, where the position indexes userDetail.idea.
	 */
	@ViewInject(id = R.id.lv_idea, itemClick = "onItemClick")
	private ListViewForScrollView ideaLv;

	@ViewInject(id = R.id.tv_no_book)
	private TextView noBookTv;

	@ViewInject(id = R.id.tv_no_idea)
	private TextView noIdeaTv;

	/** 加密用户id */
	private String uid;

	/** 书籍更新时间 */
	@ViewInject(id = R.id.tv_update)
	private TextView updateTv;

	/**
	 * Null until the first user-detail message arrives; every later fresh or cached result
	 * replaces the whole object.
	 */
	private UserDetail userDetail;

	private UserDetailIdeaAdapter userDetailIdeaAdapter;

	private UserDetailUtil userDetailUtil;

	/** 用户头像 */
	@ViewInject(id = R.id.iv_user_image)
	private ImageView userImageIv;

	/** 用户昵称 */
	@ViewInject(id = R.id.tv_user_nick)
	private TextView userNickTv;
	
	/** 关注 */
	private AttentionAddUtil attentionAddUtil;
	
	/** 取消关注 */
	private AttentionCancelUtil attentionCancelUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detail);
		// init must come first, because requestData uses the uid that init reads.
		init();
		requestData();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Null when the extra is missing; it is passed unchanged to the detail, follow and
		// unfollow requests.
		uid = getIntent().getStringExtra("encryptId");
		// 创建FinalBitmap
		fb = FinalBitmap.create(this);
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setAnimation(null);
		bitmapDisplayConfig.setAnimationType(1);
		bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_default));
		bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_default));
		// The listener receives this activity.
		detailSv.setOnScrollChangedListener(new UserDetailScrollViewOnScroll(this));
	}

	/**
	 * 请求服务器数据
	 */
	private void requestData() {
		// A new request object is made for every call, and its result arrives in handleUiMessage.
		userDetailUtil = new UserDetailUtil(getmUiHandler(), uid);
		userDetailUtil.execute();
	}

	/**
	 * 添加关注
	 */
	private void attentionAdd() {
		// The result comes back as ATTENTION_ADD and re-enables the button there.
		attentionAddUtil = new AttentionAddUtil(getmUiHandler(), uid);
		attentionAddUtil.execute();
	}

	/**
	 * 取消关注
	 */
	private void attentionCancel() {
		// The result comes back as ATTENTION_CANCEL and re-enables the button there.
		attentionCancelUtil = new AttentionCancelUtil(getmUiHandler(), uid);
		attentionCancelUtil.execute();
	}

	/**
	 * 刷新UI
	 */
	private void refreshUI() {
		// Does nothing before a detail has arrived, so a cached or fresh message is needed before
		// any view changes.
		if (userDetail != null) {
			refreshUserInfo();
			refreshBook(userDetail.book);
			refreshIdea(userDetail.idea);
		}
	}

	/**
	 * 用户信息布局
	 */
	private void refreshUserInfo() {
		userNickTv.setText(userDetail.nickName);
		// Status 0 or 2 makes the button offer unfollow, and 1 or 3 makes it offer follow; any
		// other value leaves the current text. onClick uses the same split to pick the request.
		if (userDetail.relationStatus == 0 || userDetail.relationStatus == 2) {
			attentionTv.setText(R.string.cancel_attention);
		} else if (userDetail.relationStatus == 1 || userDetail.relationStatus == 3) {
			attentionTv.setText(R.string.attention);
		}
		fb.displayRound(userImageIv, userDetail.faceImg, bitmapDisplayConfig, true);
	}

	/**
	 * 书籍布局
	 * 
	 * @param books
	 */
	private void refreshBook(List<Book> books) {
		// Only the first book is shown. A null list, an empty list or a null first element hides
		// the book row and shows the no-book text instead.
		if (books != null && !books.isEmpty() && books.get(0) != null) {
			Book book = books.get(0);
			bookNameTv.setText(book.bookName);
			// updateTime goes through StringUtils.friendly_time and is inserted into the
			// book_update string.
			updateTv.setText(getString(R.string.book_update, StringUtils.friendly_time(book.updateTime)));
			contentTv.setText(StringUtils.replace(book.detail));
			bookRl.setVisibility(View.VISIBLE);
			noBookTv.setVisibility(View.GONE);
		} else {
			bookRl.setVisibility(View.GONE);
			noBookTv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 感悟布局
	 * 
	 * @param ideas
	 */
	private void refreshIdea(List<Idea> ideas) {
		// The adapter gets the whole list and is rebuilt on each refresh. The same empty and null
		// checks as refreshBook decide between the list and the no-idea text.
		if (ideas != null && !ideas.isEmpty() && ideas.get(0) != null) {
			userDetailIdeaAdapter = new UserDetailIdeaAdapter(this, ideas);
			ideaLv.setAdapter(userDetailIdeaAdapter);
			ideaLv.setVisibility(View.VISIBLE);
			noIdeaTv.setVisibility(View.GONE);
		} else {
			ideaLv.setVisibility(View.GONE);
			noIdeaTv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_back:// 返回
				onBackPressed();
				break;
			case R.id.tv_attention:// 关注
				// Nothing to follow or unfollow until the detail has arrived.
				if (userDetail == null)
					break;
				// Disabled to block repeated taps while a request is pending; both result cases in
				// handleUiMessage enable it again, whether the request succeeded or failed.
				attentionTv.setEnabled(false);
				// For example, status 2 sends a cancel request and status 1 sends an add; this
				// matches the labels set in refreshUserInfo.
				if(userDetail.relationStatus == 0 || userDetail.relationStatus == 2){
					// 取消关注
					attentionCancel();
				}else{
					// 关注
					attentionAdd();
				}
				break;
			case R.id.rl_book:// 书籍
				Intent intent = new Intent(this, BookDetailActivity.class);
				// Sends the same first book that refreshBook displayed in this row.
				intent.putExtra("book", userDetail.book.get(0));
				startActivity(intent);
				break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
			// Fresh and cached results are handled the same way. A null obj is ignored, so any
			// earlier detail stays on screen.
			case UserDetailUtil.GET_USER_DETAIL:// 成功
				if (msg.obj != null) {
					userDetail = (UserDetail) msg.obj;
					refreshUI();
				}
				break;
			case UserDetailUtil.GET_USER_DETAIL_CACHE:// 成功
				if (msg.obj != null) {
					userDetail = (UserDetail) msg.obj;
					refreshUI();
				}
				break;
			case AttentionAddUtil.ATTENTION_ADD://关注结果
				attentionTv.setEnabled(true);
				if(msg.obj != null){
					UserDetail user = (UserDetail) msg.obj;
					// Only the relation status is taken from the reply; the nickname, books and
					// ideas already shown are kept.
					userDetail.relationStatus = user.relationStatus;
					refreshUserInfo();
				}else{
					showToast(R.string.attention_fail);
				}
				break;
			case AttentionCancelUtil.ATTENTION_CANCEL://取消关注结果
				attentionTv.setEnabled(true);
				if(msg.obj != null){
					UserDetail user = (UserDetail) msg.obj;
					userDetail.relationStatus = user.relationStatus;
					refreshUserInfo();
				}else{
					showToast(R.string.attention_cancel_fail);//关注取消失败
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The custom transition is applied after super.onBackPressed has started closing the
		// activity.
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, IdeaDetailActivity.class);
		// The position maps straight into userDetail.idea, the same list the adapter was built
		// from.
		intent.putExtra("idea", userDetail.idea.get(position));
		startActivity(intent);
	}
}
