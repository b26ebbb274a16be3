/*
 * Shows a book's chapters as one continuously scrolling full-screen list. It starts at the chapter
 * last read and loads one neighbouring chapter at a time as the reader pulls down or up. The
 * detail, menu and content utilities post their results to mUiHandler, and handleUiMessage turns
 * each reply into state changes. Paging relies on menuList, which only the menu reply fills, so
 * content loads start only after it. contentList holds the loaded chapters in reading order and
 * backs the adapter; list row p shows contentList entry p-1, row 0 being the list header.
 * Scrolling stores the top chapter's id as the bookmark, and taps, swipes and the menu key show or
 * hide the title bar together with the status bar.
 */
package com.ralnelin.jimihua.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.adapter.BookContentAdapter;
import com.ralnelin.jimihua.been.Book;
import com.ralnelin.jimihua.been.BookMenu;
import com.ralnelin.jimihua.common.AppConfig;
import com.ralnelin.jimihua.dialog.InformDialog;
import com.ralnelin.jimihua.dialog.TextSizeDialog;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.BookContentUtil;
import com.ralnelin.jimihua.logic.BookDetailUtil;
import com.ralnelin.jimihua.logic.BookMenuUtil;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.util.PopupWindowUtil;
import com.ralnelin.jimihua.util.StringUtils;
import com.ralnelin.jimihua.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class BookReadActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, RefreshListView.OnRefreshListener {

    /**
     * Request code for which onActivityResult refetches the chapter currently at the top of the
     * list.
     */
    private static final int EDIT_CHAPTER_REQUEST_CODE = 30;

    @ViewInject(id = R.id.lv_content, itemClick = "onItemClick")
    private RefreshListView contentLv;

    /**
     * Starts hidden; isShowTitle toggles it together with the full-screen window flag.
     */
    @ViewInject(id = R.id.rl_title, visibility = View.GONE)
    private RelativeLayout titleRl;

    @ViewInject(id = R.id.rl_read)
    private RelativeLayout readBgRl;

    @ViewInject(click = "onClick", id = R.id.tv_back)
    private TextView backTv;
    @ViewInject(id = R.id.tv_title)
    private TextView titleTv;
    @ViewInject(click = "onClick", id = R.id.iv_menu)
    private ImageView menuIv;

    @ViewInject(id = R.id.rl_chapter)
    private RelativeLayout chapterRl;
    @ViewInject(id = R.id.tv_chapter)
    private TextView chapterTv;
    @ViewInject(id = R.id.tv_update_date)
    private TextView updateDateTv;
    /**
     * Loading overlay, shown by loadBookMenu and hidden again after each content reply.
     */
    @ViewInject(id = R.id.rl_progressBar, visibility = View.GONE)
    private RelativeLayout progressBarRl;
    /**
     * Built lazily on the first menu tap; the three popup text fields below are only bound after
     * that.
     */
    private PopupWindow menu;
    @ViewInject(click = "onClick", id = R.id.tv_textSize)
    private TextView textSizeTvPop;
    @ViewInject(click = "onClick", id = R.id.tv_inform)
    private TextView informTv;
    @ViewInject(click = "onClick", id = R.id.tv_eyesMode)
    private TextView textEyesModeTvPop;

    private int pageNow = 1;
    /**
     * Number of chapters requested per load; with 1, each pull adds exactly one chapter.
     */
    private int pageSize = 1;

    /**
     * Last first-visible row position seen by onScroll, used to detect when the top row changes
     * and by onActivityResult to pick the chapter to refetch.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    /**
     * Row view at the top of the list while it shows a chapter, or null while the header row is on
     * top; its bottom edge drives the pinned chapter bar's offset.
     */
    private View firstVisibleView;

    private Book book;
    private String bookId;

    private TextSizeDialog textSizeDialog;
    private InformDialog informDialog;
    /**
     * Pixel sizes; these defaults are replaced with dimension resources in init.
     */
    private int chapterHeight = 30;
    private int popupwindowWidth = 150;
    /**
     * The same list object is handed to the adapter, so it is only changed in place and then
     * redrawn through refreshUI.
     */
    private List<BookMenu> contentList = new ArrayList<BookMenu>();

    // 书签阅读
    private int lastReadMenuId = 1;
    /**
     * Cleared after the resume toast has been shown once, so later content replies do not repeat
     * it.
     */
    private boolean isShowLastRead = true;

    /** 章节列表 */
    private List<BookMenu> menuList;

    // 目录定位
    private int lastMenuPosition; // 上拉加载 最后一章的位置

    private int firstMenuPosition;// 下拉刷新 第一章所在menuList的位置
    
    private BookContentUtil bookContentUtil;
    private BookDetailUtil bookDetailUtil;
    
    /**
     * Copy of the last ACTION_DOWN, used to measure vertical drag distance in dispatchTouchEvent.
     */
    private MotionEvent downEvent;

    private BookContentAdapter adapter;
    
    /**
     * True while a pull-down load is pending: the next GET_BOOK_CONTENT reply is prepended instead
     * of appended, and the flag is reset after every such reply.
     */
    private boolean isLoadUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_read);
        init();
        // Runs after init because the menu request uses bookId, which init reads from the intent.
        loadBookMenu();
        
    }

    private void init() {
        setFullScreen(this);
        setStatusHeight();
        // Either a full Book extra or only a bookId extra is expected; with only the id, the title
        // is filled in later by the GET_BOOK_INFO reply.
        book = (Book) getIntent().getSerializableExtra("book");
        if (book != null) {
            bookId = book.bookId;
            titleTv.setText(book.bookName);
        } else {
            bookId = getIntent().getStringExtra("bookId");
            requestBookInfo();
        }

        // Bookmark written by onScroll under the same key; a stored value smaller than every
        // menuId makes findMenuPosition return 0, the first chapter.
        lastReadMenuId = AppConfig.getAppConfig(BookReadActivity.this).getIntPref("read_menu_" + bookId, 0);

        chapterHeight = (int) getResources().getDimension(R.dimen.dp_30);
        popupwindowWidth = (int) getResources().getDimension(R.dimen.dp_150);
        setEyesMode();
    }

    /**
     * Binary search for menuId in menuList, which must be non-empty and sorted by ascending
     * numeric menuId. begin and end move onto middle rather than past it, and the loop stops once
     * end - begin is at most 1, so an absent id yields the index where the search ended. Example
     * with four entries and a menuId below all of them: middle goes 2, 1, 0, then end - begin
     * reaches 1 and 0 is returned.
     */
    private int findMenuPosition(List<BookMenu> menuList, int menuId) {
        int begin = 0;
        int end = menuList.size();
        int middle = (end + begin) / 2;
        BookMenu bookMenu = menuList.get(middle);

        while (true) {
            if (menuId == Integer.valueOf(bookMenu.menuId))
                break;
            if (menuId > Integer.valueOf(bookMenu.menuId)) {
                begin = middle;
                middle = (end + begin) / 2;
            } else {
                end = middle;
                middle = (end + begin) / 2;
            }
            if (end - begin <= 1)
                break;
            bookMenu = menuList.get(middle);
        }
        return middle;
    }

    /**
     * Applies the nightstyle preference to the reading background, chapter bar and its texts; the
     * popup label is only updated once the popup exists, and the adapter is notified so visible
     * rows redraw.
     */
    private void setEyesMode() {
        boolean isNight = AppConfig.getAppConfig(BookReadActivity.this).getBooleanPref("nightstyle", false);
        readBgRl.setBackgroundColor(isNight ? Color.rgb(12, 13, 17) : Color.rgb(229, 229, 229));
        chapterRl.setBackgroundColor(isNight ? Color.rgb(53, 53, 53) : Color.rgb(183, 183, 183));
        chapterTv.setTextColor(isNight ? Color.rgb(85, 85, 85) : Color.rgb(62, 62, 62));
        updateDateTv.setTextColor(isNight ? Color.rgb(85, 85, 85) : Color.rgb(62, 62, 62));
        if (textEyesModeTvPop != null) {
            textEyesModeTvPop.setText(getString(isNight ? R.string.setting_night : R.string.setting_day));
            textEyesModeTvPop.setSelected(isNight);
        }

        if (adapter != null)
            adapter.notifyDataSetChanged();

    }

    /**
     * Flips the stored flag and reapplies colours, so the preference always decides the current
     * mode.
     */
    private void setPopEyesMode() {
        boolean isNight = AppConfig.getAppConfig(BookReadActivity.this).getBooleanPref("nightstyle", false);
        AppConfig.getAppConfig(BookReadActivity.this).setBooleanPref("nightstyle", !isNight);
        setEyesMode();
    }

    private void requestData() {

    }
    
    private void requestBookInfo() {
        bookDetailUtil = new BookDetailUtil(mUiHandler, bookId);
        bookDetailUtil.execute();
    }

    /**
     * 加载目录
     */
    private void loadBookMenu() {
        // Tints the overlay to the current mode before showing it; skipped while it is already
        // visible.
        if (progressBarRl.getVisibility() != View.VISIBLE) {
            boolean isNight = AppConfig.getAppConfig(this).getBooleanPref("nightstyle", false);
            if (isNight)
                progressBarRl.setBackgroundColor(Color.rgb(12, 13, 17));
            else
                progressBarRl.setBackgroundColor(Color.rgb(229, 229, 229));
            progressBarRl.setVisibility(View.VISIBLE);
        }
        // The reply arrives as GET_MENU_LIST in handleUiMessage, which starts the first content
        // load.
        new BookMenuUtil(mUiHandler, bookId, 0, 10000).execute();
    }

    /**
     * 加载内容
     * 
     * @param menuList
     */
    private void loadContent(List<BookMenu> menuList) {
        // Replies arrive as GET_BOOK_CONTENT; callers pass null when no neighbouring chapter
        // exists.
        bookContentUtil = new BookContentUtil(mUiHandler, menuList, BookContentUtil.GET_BOOK_CONTENT, false);
        bookContentUtil.execute();
    }

    /**
     * 加载指定章节
     * 
     * @param bookMenu
     */
    private void loadContent(BookMenu bookMenu) {
        // Wraps one chapter in a list for the same utility; the reply arrives as GET_ONE_CHAPTER.
        List<BookMenu> menuList = new ArrayList<BookMenu>();
        menuList.add(bookMenu);
        bookContentUtil = new BookContentUtil(mUiHandler, menuList, BookContentUtil.GET_ONE_CHAPTER, true);
        bookContentUtil.execute();
    }

    private void refreshUI() {
        // The first call creates the adapter and wires the list's refresh, scroll and click
        // listeners, so those callbacks only start once content exists; later calls just redraw.
        if (adapter == null) {
            adapter = new BookContentAdapter(this, contentList);
            contentLv.setAdapter(adapter);
            contentLv.setOnRefreshListener(this);
            contentLv.setOtherOnScrollListener(this);
            contentLv.setOnItemClickListener(this);
            contentLv.setHeaderDividersEnabled(true);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // obtain copies the event, because the framework reuses the instance it passes in
            // after dispatch.
            downEvent = MotionEvent.obtain(ev);
            break;
        case MotionEvent.ACTION_MOVE:
            // Hides the title once the pointer is more than 50 px above where it went down, that
            // is, on an upward drag.
            if (!(ev.getY() - downEvent.getY() > 200) && ev.getY() - downEvent.getY() < -50) {
                isShowTitle(false);
            }
            break;
        default:
            break;
        }
        
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_back:
            onBackPressed();
            break;
        case R.id.iv_menu:
            if (menu == null) {
                // The popup is created once; injecting its content view binds the fields annotated
                // with the popup's ids, and setEyesMode reruns so the mode label, skipped while
                // its field was null, gets filled.
                menu = PopupWindowUtil.getReadMenu(this, v);
                FinalActivity.initInjectedView(this, menu.getContentView());
                setEyesMode();
            }
            // Font size defaults to 18 when never stored; the label is refreshed on every opening.
            int textSize  = AppConfig.getAppConfig(this).getIntPref("rdfontsize", 18);
            textSizeTvPop.setText(String.format(getString(R.string.setting_text_size), textSize));
            // The x offset puts the popup's right edge at the title bar's right edge, e.g. 1080 -
            // 450 = 630 px for a 1080 px bar and a 450 px popup.
            menu.showAsDropDown(titleRl, titleRl.getWidth() - popupwindowWidth, 0);
            break;
        case R.id.tv_content:
            isShowTitle(titleRl.getVisibility() != View.VISIBLE);
            break;
        case R.id.tv_textSize:
            textSizeDialog = new TextSizeDialog(this);
            textSizeDialog.show();
            menu.dismiss();
            break;
        case R.id.tv_eyesMode:
            setPopEyesMode();
            menu.dismiss();
            break;
        case R.id.tv_inform:
            informDialog = new InformDialog(this);
            informDialog.show();
            menu.dismiss();
            break;

        default:
            break;
        }
    }

    /**
     * Receives the asynchronous replies posted to mUiHandler; a null msg.obj is treated as no
     * data.
     */
    @Override
    public void handleUiMessage(Message msg) {
        switch (msg.what) {
        case BookDetailUtil.GET_BOOK_INFO:
            if (msg.obj != null) {
                if (msg.obj instanceof Book) {
                    book = (Book) msg.obj;
                    book.isPublish = true;
                    titleTv.setText(book.bookName);
                }
            }
            break;
        case BookMenuUtil.GET_MENU_LIST:
            if (msg.obj != null) {
                menuList = (List<BookMenu>) msg.obj;
                LogUtils.info("menuList-->" + menuList.size());
                // Opens at the bookmarked chapter: its index becomes the start, and with pageSize
                // 1 the sublist holds just that chapter, e.g. index 12 gives subList(12, 13).
                lastMenuPosition = findMenuPosition(menuList, lastReadMenuId);
                List<BookMenu> firstMenulist = null;
                if (lastMenuPosition <= menuList.size())
                    firstMenulist = menuList.subList(lastMenuPosition, Math.min(lastMenuPosition + pageSize, menuList.size()));
                loadContent(firstMenulist);
            } else {
                // Without a chapter list nothing can be shown, so the screen closes and a toast
                // says why.
                onBackPressed();
                showToast(R.string.no_chapter);
            }
            break;
        case BookContentUtil.GET_BOOK_CONTENT:
            if (msg.obj != null) {
                if (!((List<BookMenu>) msg.obj).isEmpty()) {
                    List<BookMenu> list = (List<BookMenu>) msg.obj;
                    
                    // Pull-down results go in front of the loaded chapters, load-more results
                    // after them.
                    if(isLoadUp) {
                        contentList.addAll(0, list);
                        String menuIds = "";
                        for (int i = 0; i < contentList.size(); i++) {
                            menuIds += contentList.get(i).menuId + contentList.get(i).menuName + " ";
                        }
                        LogUtils.info("添加在前面 contentList.size-->" + contentList.size() + "menuIds-->" + menuIds);
                    } else {
                        contentList.addAll(list);
                        String menuIds = "";
                        for (int i = 0; i < contentList.size(); i++) {
                            menuIds += contentList.get(i).menuId + contentList.get(i).menuName + " ";
                        }
                        LogUtils.info("添加在后面 contentList.size-->" + contentList.size() + "menuIds-->" + menuIds);
                    }

                    refreshUI();
                    if (isLoadUp) {
                        // Keeps the reader on the chapter that was on top before the prepend: with
                        // the header at row 0, that chapter's row is list.size() + 1, e.g. 2 after
                        // adding one chapter.
                        contentLv.setSelection(list.size() + 1);
                    }

                    // One-time toast naming the chapter the reader resumes at, shown only when a
                    // bookmark above 1 was stored.
                    if (isShowLastRead && lastReadMenuId > 1) {
                        Toast.makeText(this, String.format(getString(R.string.last_read_menu), StringUtils.subString(contentList.get(0).menuName.trim(), 10)), Toast.LENGTH_LONG).show();
                        isShowLastRead = false;
                    }

                    LogUtils.info("list-->" + list.size() + " contentList-->" + contentList.size());

                }
            }
            // Both stop calls run on every content reply, empty ones included, so neither pull
            // indicator stays active.
            contentLv.stopRefresh();
            contentLv.stopLoadMore();
            // Skipped while no chapter has loaded, e.g. when the first load came back empty. When
            // the last loaded chapter is the last one in menuList, the footer switches to its
            // all-loaded text.
            if (!contentList.isEmpty()) {
                if (contentList.get(contentList.size() - 1).menuId.equals(menuList.get(menuList.size() - 1).menuId)) {
                    contentLv.loadAllFinish(true, getString(R.string.wait_update));
                    LogUtils.info("最后一张");
                }
                LogUtils.info("contentList.size()-1).menuId-->" + contentList.get(contentList.size() - 1).menuId + " menuList.get(menuList.size()-1).menuId)-->"
                        + menuList.get(menuList.size() - 1).menuId);
            }
            // Reset here so the next reply defaults to appending.
            isLoadUp = false;
            progressBarRl.setVisibility(View.GONE);

            break;
        // The refetched chapter's list is not merged into contentList; only a redraw follows.
        case BookContentUtil.GET_ONE_CHAPTER:
            if (msg.obj != null) {
                if (!((List<BookMenu>) msg.obj).isEmpty()) {
                    refreshUI();
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * Stores the new font size and redraws rows; list state is saved before and restored after
     * notifyDataSetChanged so the reading position survives the re-layout. textSizeTvPop and
     * adapter are used directly, so the popup and the adapter must already exist.
     */
    public void textSizeChanged(int value) {
        textSizeTvPop.setText(String.format(getString(R.string.setting_text_size), value));
        AppConfig.getAppConfig(BookReadActivity.this).setIntPref("rdfontsize", value);
        Parcelable state = contentLv.onSaveInstanceState();
        adapter.notifyDataSetChanged();
        contentLv.onRestoreInstanceState(state);

    }


    /**
     * Pushes the title bar down by the stored status bar height (30 px if none was stored), since
     * the window is laid out under the status bar.
     */
    private void setStatusHeight() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.title_height));
        params.setMargins(0, AppConfig.getAppConfig(BookReadActivity.this).getIntPref("statusBarHeight", 30), 0, 0);
        titleRl.setLayoutParams(params);

    }

    /**
     * 设置全屏隐藏状态栏
     * 
     * @param activity
     */

    public void setFullScreen(Activity activity) {
        // FLAG_FULLSCREEN hides the status bar; FLAG_LAYOUT_NO_LIMITS lets the window extend past
        // the screen insets.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        params.flags |= flag;
        activity.getWindow().setAttributes(params);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * 退出全屏显示状态栏
     * 
     * @param activity
     */
    public void exitFullScreen(Activity activity) {
        // Clears only FLAG_FULLSCREEN; FLAG_LAYOUT_NO_LIMITS is kept, so the window's layout
        // bounds stay the same in both states.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        params.flags &= ~flag;
        activity.getWindow().setAttributes(params);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Returns early when the title is already in the requested state, which matters because
     * dispatchTouchEvent calls this on every qualifying move event.
     */
    public void isShowTitle(boolean isShow) {
        if (isShow && titleRl.getVisibility() == View.VISIBLE)
            return;
        if (!isShow && titleRl.getVisibility() != View.VISIBLE)
            return;

        titleRl.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow)
            exitFullScreen(this);
        else
            setFullScreen(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Runs on every scroll, keeping the bookmark, the pinned chapter bar's text and its offset in
     * step with the top row.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Refreshes bookmark and bar text only when the top row changes, and on every scroll while
        // row 1, the first loaded chapter, is on top.
        if (this.firstVisibleItem != firstVisibleItem || firstVisibleItem == 1) {
            if (firstVisibleItem >= 1) {
                // Row positions are one past contentList indices because row 0 is the list header;
                // the top chapter's id is saved as the bookmark init reads next time.
                BookMenu firstVisibleBookMenu = contentList.get(firstVisibleItem - 1);
                AppConfig.getAppConfig(BookReadActivity.this).setIntPref("read_menu_" + bookId, Integer.valueOf(firstVisibleBookMenu.menuId));
                chapterTv.setText(StringUtils.subString(firstVisibleBookMenu.menuName.trim(), 10));
                updateDateTv.setText(String.format(getString(R.string.update_date), StringUtils.friendly_time(firstVisibleBookMenu.editTime)));
                firstVisibleView = contentLv.getChildAt(0);
            } else {
                firstVisibleView = null;
            }
        }

        if (firstVisibleView != null) {
            chapterRl.setVisibility(View.VISIBLE);

            // Pinned-header effect: once the top row's bottom rises above the bar height, the bar
            // moves up by the difference, e.g. height 90 and bottom 40 give -50; otherwise it sits
            // at 0.
            if (firstVisibleView.getBottom() < chapterHeight) {
                this.chapterRl.setTranslationY(-(chapterHeight - firstVisibleView.getBottom()));
            } else if (firstVisibleView.getBottom() <= 0 || firstVisibleView.getBottom() > chapterHeight) {
                chapterRl.setTranslationY(0);
            }

        } else {
            // The header row is on top, so there is no chapter to label.
            chapterRl.setVisibility(View.GONE);
        }

        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.info("requestCode-->" + requestCode + " resultCode-->" + resultCode);
        switch (requestCode) {
        case EDIT_CHAPTER_REQUEST_CODE:
            if (resultCode == RESULT_OK && data != null) {
                
                // Uses contentList index 0 when the header row is on top, otherwise the top row's
                // chapter.
                BookMenu firstVisibleBookMenu = contentList.get(firstVisibleItem == 0 ? 0 : firstVisibleItem - 1);
                loadContent(firstVisibleBookMenu);
                
                
            }
            break;

        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // The menu key toggles the title bar and is consumed; other keys keep default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            isShowTitle(titleRl.getVisibility() != View.VISIBLE);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Pull-down: locates the first loaded chapter in menuList and requests the pageSize chapters
     * before it, e.g. index 7 gives subList(6, 7); at index 0 nothing is earlier, so null is
     * requested. isLoadUp makes the reply go in front.
     */
    @Override
    public void onRefresh() {
        LogUtils.info("下拉刷新");
        int firstMenuId = Integer.valueOf(contentList.get(0).menuId);
        firstMenuPosition = findMenuPosition(menuList, firstMenuId);
        isLoadUp = true;
        List<BookMenu> firstMenulist = null;
        if (firstMenuPosition < menuList.size() && firstMenuPosition > 0)
            firstMenulist = menuList.subList(Math.max(firstMenuPosition - pageSize, 0), firstMenuPosition);

        loadContent(firstMenulist);

    }

    /**
     * Load-more: the +1 steps past the last loaded chapter, e.g. last at index 5 requests
     * subList(6, 7); past the end of menuList null is requested.
     */
    @Override
    public void onLoadMore() {
        LogUtils.info("上拉加载");
        lastMenuPosition = findMenuPosition(menuList, Integer.valueOf(contentList.get(contentList.size() - 1).menuId)) + 1;
        List<BookMenu> firstMenulist = null;
        if (lastMenuPosition < menuList.size())
            firstMenulist = menuList.subList(lastMenuPosition, Math.min(lastMenuPosition + pageSize, menuList.size()));
        loadContent(firstMenulist);
    }



}
