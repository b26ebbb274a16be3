/*
 * Shows one book's details, with tags, intro, quote lists and collect, share and read actions. A
 * logged-in user is required: without one, the login screen is opened for a result, and init runs
 * only after a successful login. init takes a Book passed as an extra, or else just a "bookId"
 * extra, and fills the page at once when a Book was passed. requestBookInfo then fetches fresh
 * details, and each reply goes through handleUiMessage into the book field and another initUI
 * pass. Collecting and uncollecting run as workers behind a loading dialog. Creating a quote first
 * collects the book, then opens the produce screen when the collect reply arrives.
 */
package com.ralnelin.jimihua.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.adapter.CommentListAdapter;
import com.ralnelin.jimihua.adapter.QuotesAdapter;
import com.ralnelin.jimihua.been.Bequoted;
import com.ralnelin.jimihua.been.Book;
import com.ralnelin.jimihua.been.Comment;
import com.ralnelin.jimihua.bitmap.BitmapDisplayConfig;
import com.ralnelin.jimihua.bitmap.FinalBitmap;
import com.ralnelin.jimihua.common.AppConfig;
import com.ralnelin.jimihua.db.dao.UserDbUtil;
import com.ralnelin.jimihua.dialog.DetailMenuPop;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.listener.BookDetailScrollViewOnScroll;
import com.ralnelin.jimihua.logic.BookDetailUtil;
import com.ralnelin.jimihua.logic.CollectBookUtil;
import com.ralnelin.jimihua.logic.DelCollectBookUtil;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.util.PublicField;
import com.ralnelin.jimihua.util.StringUtils;
import com.ralnelin.jimihua.widget.FlowLayout;
import com.ralnelin.jimihua.widget.HorizontalListView;
import com.ralnelin.jimihua.widget.ListenerScrollView;
import com.ralnelin.jimihua.widget.ReaderDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.List;

/**
 * 书籍详情activity
 * 
 */
@SuppressWarnings("deprecation")
public class BookDetailActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	@ViewInject(id = R.id.tv_back, click = "onClick")
	private TextView backTv;
	@ViewInject(id = R.id.rl_title)
	private RelativeLayout titleRl;
	@ViewInject(id = R.id.tv_title)
	private TextView titleTv;
	@ViewInject(id = R.id.iv_menu, click = "onClick")
	private ImageView menuIv;

	@ViewInject(id = R.id.lo_introduce_main)
	private ListenerScrollView introduceSv; // 整体ScrollView
	@ViewInject(id = R.id.tv_novelName, click = "onClick")
	private TextView novelNameTv; // 小说名称
	@ViewInject(id = R.id.tv_user_nick, click = "onClick")
	private TextView userNickTv; // 作者名称
	@ViewInject(id = R.id.fl_tags)
	private FlowLayout tagsFl;
	@ViewInject(id = R.id.tv_update_date)
	private TextView updateDateTv; // 更新日期和章节
	@ViewInject(id = R.id.tv_intro)
	private TextView introTv;
	@ViewInject(id = R.id.ll_collection, click = "onClick")
	private LinearLayout collectionLl; // 收藏按钮
	@ViewInject(id = R.id.iv_share, click = "onClick")
	private ImageView shareIv; // 分享按钮
	@ViewInject(id = R.id.ll_citing, click = "onClick")
	private LinearLayout citingLl;

	@ViewInject(id = R.id.rl_quote, visibility = View.GONE)
	private RelativeLayout quoteRl;
	@ViewInject(id = R.id.rl_bequotes, visibility = View.GONE)
	private RelativeLayout bequoteRl;
	@ViewInject(id = R.id.hlv_quotes, itemClick = "onItemClick")
	private HorizontalListView quotesHlv; // 引用
	@ViewInject(id = R.id.hlv_bequotes, itemClick = "onItemClick")
	private HorizontalListView bequotesHlv; // 被引用

	@ViewInject(id = R.id.rl_produce, visibility = View.GONE, click = "onClick")
	private RelativeLayout produceRl;
	@ViewInject(click = "onClick", id = R.id.rl_create_novel)
	private RelativeLayout createNovelRl;
	@ViewInject(click = "onClick", id = R.id.rl_create_idea)
	private RelativeLayout createInspirationRl;

	@ViewInject(id = R.id.iv_advertisement, click = "onClick")
	private ImageView advertisementIv;

	@ViewInject(click = "onClick", id = R.id.bt_read)
	private Button readBt;

	/**
	 * REQUEST_SHARE is the code used when the reader is launched. When that screen returns, the
	 * share icon's selected state is cleared.
	 */
	public final int REQUEST_UPDATE_BOOK = 0x1001;
	public final int REQUEST_LOGIN = 0x1002;
	public final int REQUEST_SHARE = 0x1003;

	private DetailMenuPop detailMenuPop; // 弹出框
	private String bookId;// 小说ID
	private Book book;
	private FinalBitmap fb;
	private BitmapDisplayConfig bitmapDisplayConfig;
	private BookDetailUtil bookDetailUtil;
	private CommentListAdapter commentListAdapter;
	private QuotesAdapter quotesAdapter;
	private QuotesAdapter bequotesAdapter;
	private ReaderDialog readerDialog;
	private DelCollectBookUtil delCollectBookUtil;
	private CollectBookUtil collectBookUtil;

	/**
	 * Set by quoteProduce before it starts a collect, so that the COLLECT_BOOK reply knows to open
	 * a produce screen of type quoteType instead of only showing a toast.
	 */
	private boolean isQuote = false;
	private final int CREATE_BOOK_QUOTE = 1, CREATE_IDEA_QUOTE = 2;
	private int quoteType = CREATE_BOOK_QUOTE;

	private List<Comment> commentList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_detail);
		// Without a user, init is skipped, so bookId, readerDialog and the quote lists stay unset
		// until the REQUEST_LOGIN result calls init.
		if (!UserDbUtil.checkUserExist(this)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, REQUEST_LOGIN);
		} else {
			init();
			requestData();
		}
	}

	private void init() {
		fb = FinalBitmap.create(this);
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setAnimation(null);
		bitmapDisplayConfig.setAnimationType(1);
		// Both the loading image and the failure image are the default user drawable.
		bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.user_default));
		bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.user_default));
		// A serialized Book takes priority over a plain id. Either extra is enough to request
		// details, but only the Book lets initUI show content before the network reply.
		book = (Book) getIntent().getSerializableExtra("book");
		if (book != null) {
			bookId = book.bookId;
		} else {
			bookId = getIntent().getStringExtra("bookId");
		}

		introduceSv.setOnScrollChangedListener(new BookDetailScrollViewOnScroll(
				this));

		readerDialog = new ReaderDialog(this, R.style.readerDialog,
				ReaderDialog.DIALOG_LOADING_PROGRASSBAR, "");
		initUI();
	}

	private void initUI() {
		// With book still null this does nothing. Every section is rewritten on each call, because
		// the method runs again after each detail, collect or uncollect reply.
		if (book != null) {
			if (!StringUtils.isEmpty(book.tags)) {
				// Splits on either an ASCII comma or a full-width comma, so "科幻,冒险，都市" gives three
				// tags.
				String[] tags = book.tags.split("[,,，]");
				// Clears the old tags first, so repeated initUI calls do not add duplicates.
				tagsFl.removeAllViews();
				for (int i = 0; i < tags.length; i++) {
					tagsFl.addView(createTag(tags[i]));
				}
				tagsFl.setVisibility(View.VISIBLE);
			} else {
				tagsFl.setVisibility(View.INVISIBLE);
			}
			if (!StringUtils.isEmpty(book.nickName)) {
				userNickTv.setText(getString(R.string.detail_author,
						book.nickName));
			}

			introTv.setText(book.detail);
			novelNameTv.setText(book.bookName);
			novelNameTv.getPaint().setFakeBoldText(true); // 笔触加重（加粗）
			updateDateTv.setText(getString(R.string.detail_update,
					StringUtils.friendly_time(book.updateTime),
					StringUtils.subString(book.newMenuName, 10)));
			LogUtils.info("quote.size-->"
					+ (book.quoteFaceImg == null ? 0 : book.quoteFaceImg.size()));

			if (book.quoteFaceImg != null && !book.quoteFaceImg.isEmpty()) {
				quotesAdapter = new QuotesAdapter(this, book.quoteFaceImg);
				quotesHlv.setAdapter(quotesAdapter);
				quotesHlv.setOnItemClickListener(this);
				quoteRl.setVisibility(View.VISIBLE);
			} else {
				quoteRl.setVisibility(View.GONE);
			}
			// Only the exact value "1" counts as collected. An empty value or any other value
			// shows the button as not collected.
			if (!StringUtils.isEmpty(book.isCollect)
					&& "1".equals(book.isCollect)) {
				collectionLl.setSelected(true);
			} else {
				collectionLl.setSelected(false);
			}
			LogUtils.info("bequote.size-->"
					+ (book.bequotedFaceImg == null ? 0 : book.bequotedFaceImg.size()));
			if (book.bequotedFaceImg != null && !book.bequotedFaceImg.isEmpty()) {
				bequotesAdapter = new QuotesAdapter(this, book.bequotedFaceImg);
				bequotesHlv.setAdapter(bequotesAdapter);
				bequotesHlv.setOnItemClickListener(this);
				bequoteRl.setVisibility(View.VISIBLE);
			} else {
				bequoteRl.setVisibility(View.GONE);
			}
		}
	}

	private View createTag(String tag) {
		TextView tagView = (TextView) View
				.inflate(this, R.layout.item_tag_detail, null);
		tagView.setText(tag);
		return tagView;
	}

	private void requestData() {
		requestBookInfo();
	}

	private void requestBookInfo() {
		bookDetailUtil = new BookDetailUtil(mUiHandler, bookId);
		bookDetailUtil.execute();
	}

	/**
	 * The worker is started before the dialog is shown. The dialog is handed the task and is
	 * dismissed at the top of handleUiMessage.
	 */
	private void collectBook() {
		collectBookUtil = new CollectBookUtil(getmUiHandler(), book);
		collectBookUtil.execute();
		readerDialog.show();
		readerDialog.setAsyncTask(collectBookUtil);
	}

	private void delCollectBook() {
		delCollectBookUtil = new DelCollectBookUtil(getmUiHandler(), book);
		delCollectBookUtil.execute();
		readerDialog.show();
		readerDialog.setAsyncTask(delCollectBookUtil);
	}

	private void showProduceMenu() {
		// The visibility check keeps the fade-in from replaying when the menu is already open.
		// citingLl's selected state mirrors whether the menu is shown.
		if (produceRl.getVisibility() != View.VISIBLE) {
			citingLl.setSelected(true);
			produceRl.setVisibility(View.VISIBLE);

			produceRl.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.alpha_transparent_in));
		}
	}

	private void hideProduceMenu() {
		if (produceRl.getVisibility() != View.GONE) {
			produceRl.setVisibility(View.GONE);
			citingLl.setSelected(false);
			produceRl.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.alpha_transparent_out));
		}
	}

	/**
	 * The top of the window's visible frame is taken as the status bar height and stored under
	 * "statusBarHeight" on every pause.
	 */
	private void saveStatusHeight() {
		// 查看状态栏的高度
		final Rect rect = new Rect();
		// 取得程序显示的区域，这里我们理解成System Status Bar以下到程序显示区域底端的区域
		Window win = getWindow();
		win.getDecorView().getWindowVisibleDisplayFrame(rect);
		// 计算得出状态栏高度
		int statusBarHeight = rect.top;
		AppConfig.getAppConfig(this).setIntPref("statusBarHeight",
				statusBarHeight);
	}

	/**
	 * 点击通用引用处理
	 * 
	 * @param clazz
	 * @param type
	 */
	private void quoteProduce(Class clazz, int type) {
		// If the book is not yet collected, the chosen type is remembered and a collect is
		// started, and navigation waits for the COLLECT_BOOK reply. If it is already collected,
		// the produce screen opens at once with the book as "quoteBook".
		if (StringUtils.isEmpty(book.isCollect)
				|| !"1".equals(book.isCollect)) {
			isQuote = true;
			quoteType = type;
			collectBook();
		} else {
			hideProduceMenu();
			Intent intent = new Intent(this, clazz);
			intent.putExtra("quoteBook", book);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		// Until the detail arrives book is null: only Back, and Read, which needs just the id, work.
		if (book == null && v.getId() != R.id.tv_back && v.getId() != R.id.bt_read) {
			return;
		}
		switch (v.getId()) {
		case R.id.tv_back:
			onBackPressed();
			break;
		case R.id.iv_share:
		// Offers five platforms. The one the user picks is passed to shareContent through
		// shareBoardlistener.
		new ShareAction(this).setDisplayList(
				SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,
                SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE)
				.setShareboardclickCallback(shareBoardlistener).open();
			break;
		case R.id.iv_menu: // 菜单
			if (detailMenuPop == null) {
				detailMenuPop = new DetailMenuPop(this, book.copyright);
			}
			detailMenuPop.showPop(v);
			break;
		case R.id.bt_read: // 开始阅读
			Intent readIntent = new Intent(this, BookReadActivity.class);
			readIntent.putExtra("bookId", bookId);
			startActivityForResult(readIntent, REQUEST_SHARE);
			break;

		case R.id.ll_collection: // 收藏按钮点击

			// Toggles: an uncollected book is collected, and a collected one is removed from the
			// collection.
			if (StringUtils.isEmpty(book.isCollect)
					|| !"1".equals(book.isCollect)) {
				collectBook();
			} else {
				delCollectBook();
			}
			break;
		case R.id.ll_citing:
			showProduceMenu();
			break;
		case R.id.rl_produce:
			hideProduceMenu();
			break;
		case R.id.rl_create_novel:
			quoteProduce(ProduceBookActivity.class, CREATE_BOOK_QUOTE);
			break;
		case R.id.rl_create_idea:
			quoteProduce(ProduceIdeaActivity.class, CREATE_IDEA_QUOTE);
			break;
		case R.id.tv_user_nick:
			Intent userIntent = new Intent(this, UserDetailActivity.class);
			userIntent.putExtra("encryptId", book.encryptId);
			startActivity(userIntent);
			break;

		default:
			break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		// Dismissed for every message, including detail replies for which the dialog was never
		// shown.
		readerDialog.dismiss();
		switch (msg.what) {
		case BookDetailUtil.GET_BOOK_INFO:
			if (msg.obj != null && msg.obj instanceof Book) {
				book = (Book) msg.obj;
				if (book != null) {
					// A deleted or shielded book shows a toast and skips initUI. The book field
					// has already been replaced, though, so later clicks use the new object.
					if (book.isDel == 1) {
						showToast(R.string.book_delete_tip);
						return;
					} else if (book.checkStatus == 2) { // 屏蔽
						showToast(R.string.book_shield_tip);
						return;
					}
				}
				initUI();
			}
			break;
		// Cached details are skipped without a toast when deleted or shielded. Otherwise a few
		// fields are normalized before display: isPublish becomes true only when publishStatus is
		// 1, and detail is passed through StringUtils.replace.
		case BookDetailUtil.GET_BOOK_INFO_CACHE:
			if (msg.obj != null && msg.obj instanceof Book) {
				book = (Book) msg.obj;
				if (book != null) {
					if (book.isDel == 1 || book.checkStatus == 2) { // 已删除或屏蔽
						break;
					}
					book.hasBookId = true;
					book.isNeedBackup = false;
					book.detail = StringUtils.replace(book.detail);
					book.isPublish = book.publishStatus == 1;
				}
				initUI();
			}
			break;
		case CollectBookUtil.COLLECT_BOOK: // 收藏书籍
			// On success the worker returns the updated Book, which replaces the field and redraws
			// the page before any navigation.
			if (msg.obj != null && msg.obj instanceof Book) { // 成功
				collectionLl.setSelected(true);
				hideProduceMenu();
				book = (Book) msg.obj;
				initUI();
				// 跳转
				if (isQuote) {
					Intent intent = new Intent(this,
							quoteType == CREATE_IDEA_QUOTE ? ProduceIdeaActivity.class
									: ProduceBookActivity.class);
					intent.putExtra("quoteBook", book);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.alpha_out);
				} else {

					showToast(R.string.collected_success);
				}
			} else {
				if (!isQuote) {
					showToast(R.string.collected_fail);
				} else {
					showToast(R.string.create_quote_fail);
				}
			}
			// Cleared on both success and failure, so a later plain collect shows the ordinary
			// toast.
			isQuote = false;
			break;
		case DelCollectBookUtil.DEL_COLLECT_BOOK:
			if (msg.obj != null && msg.obj instanceof Book) {
				collectionLl.setSelected(false);
				hideProduceMenu();
				book = (Book) msg.obj;
				initUI();
				showToast(R.string.del_collect_book_success);
			} else {
				showToast(R.string.del_collect_book_fail);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_UPDATE_BOOK:
			if (data != null) {
				// This local variable shadows the field. It replaces the field only when a Book
				// extra came back.
				Book book = (Book) data.getSerializableExtra("book");
				if (book != null) {
					this.book = book;
					initUI();
				}
			}
			break;
		case REQUEST_LOGIN:
			// If login was cancelled or still left no user, the page closes. Otherwise the setup
			// that onCreate skipped runs now.
			if (resultCode != RESULT_OK || !UserDbUtil.checkUserExist(this)) {
				onBackPressed();
				return;
			}
			init();
			requestData();
			break;
		case REQUEST_SHARE:
			shareIv.setSelected(false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		saveStatusHeight();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open produce menu and only leaves the page on the next press.
		if (produceRl.getVisibility() == View.VISIBLE) {
			hideProduceMenu();
		} else {
			// Returns the current book to the caller with RESULT_OK. It can be null if no details
			// ever arrived.
			setResult(RESULT_OK, new Intent().putExtra("book", book));
			super.onBackPressed();
		}
	}

	/**
	 * 点击引用和被引用书籍item
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Both horizontal lists share this handler. The position is checked against the matching
		// adapter's count, and the item's type picks the target screen and the extra key:
		// "bookId", "ideaId" or "encryptId".
		if (parent.equals(quotesHlv)) {
			if (position < quotesAdapter.getCount()) {
				Bequoted bequoted = book.quoteFaceImg.get(position);
				Intent intent = new Intent();
				switch (bequoted.type) { // 内容类型：1-书籍等，2-灵感，3--人物角色
				case PublicField.QUOTED_TYPE_BOOK:
					intent.setClass(this, BookDetailActivity.class);
					intent.putExtra("bookId", bequoted.id);
					break;
				case PublicField.QUOTED_TYPE_IDEA:
					intent.setClass(this, IdeaDetailActivity.class);
					intent.putExtra("ideaId", bequoted.id);
					break;
				case PublicField.QUOTED_TYPE_USER:
					intent.setClass(this, UserDetailActivity.class);
					intent.putExtra("encryptId", bequoted.id);
					break;

				default:
					break;
				}
				startActivity(intent);
			}
		} else if (parent.equals(bequotesHlv)) {
			if (position < bequotesAdapter.getCount()) {
				Bequoted bequoted = book.bequotedFaceImg.get(position);
				Intent intent = new Intent();
				switch (bequoted.type) { // 内容类型：1-书籍等，2-灵感，3--人物角色
				case PublicField.QUOTED_TYPE_BOOK:
					intent.setClass(this, BookDetailActivity.class);
					intent.putExtra("bookId", bequoted.id);
					break;
				case PublicField.QUOTED_TYPE_IDEA:
					intent.setClass(this, IdeaDetailActivity.class);
					intent.putExtra("ideaId", bequoted.id);
					break;
				case PublicField.QUOTED_TYPE_USER:
					intent.setClass(this, UserDetailActivity.class);
					intent.putExtra("encryptId", bequoted.id);
					break;

				default:
					break;
				}
				startActivity(intent);
			}

		}

	}

  private ShareBoardlistener shareBoardlistener = new ShareBoardlistener(){
	    @Override
	    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
			shareContent(share_media);
	    }
  };

	/**
	 * 分享内容
	 */
	public void shareContent(SHARE_MEDIA share_media){
		// The share text is at most the first 30 characters of detail, so a 100-character intro
		// gives 30 and a 12-character one gives all 12.
		ShareAction shareAction = new ShareAction(BookDetailActivity.this).setPlatform(share_media)
				.withTitle(book.bookName)
				.withText(book.detail.substring(0,Math.min(30, book.detail.length()))).withTargetUrl(book.shareUrl);
		// The logo image is attached for every platform except SINA.
		if(share_media != SHARE_MEDIA.SINA) {
			shareAction.withMedia(new UMImage(BookDetailActivity.this, R.drawable.logo));
		}
  		shareAction.share();
	}
}
