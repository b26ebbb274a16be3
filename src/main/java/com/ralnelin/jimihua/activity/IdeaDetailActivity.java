/*
 * Shows one idea in detail. The idea comes either as an Idea passed in the Intent, which is drawn
 * at once, or as a bare id. In both cases IdeaDetailUtil is asked for the record, and
 * handleUiMessage normalizes each Idea that arrives and redraws through initUI. Collecting, for
 * the whole text or a WebView selection, goes through CollectDataUtil behind a loading dialog. A
 * quote request on an uncollected idea collects first, and isQuote plus quoteType make the collect
 * result open the produce screen. The idea field is shared state: each result replaces it, and
 * clicks, sharing and list taps read it.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.adapter.CommentListAdapter;
import com.ralnelin.jimihua.adapter.QuotesAdapter;
import com.ralnelin.jimihua.been.Bequoted;
import com.ralnelin.jimihua.been.Comment;
import com.ralnelin.jimihua.been.Idea;
import com.ralnelin.jimihua.bitmap.BitmapDisplayConfig;
import com.ralnelin.jimihua.bitmap.FinalBitmap;
import com.ralnelin.jimihua.common.AppConfig;
import com.ralnelin.jimihua.dialog.DetailMenuPop;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.CollectDataUtil;
import com.ralnelin.jimihua.logic.IdeaDetailUtil;
import com.ralnelin.jimihua.util.HtmlCutTagUtil;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.util.PublicField;
import com.ralnelin.jimihua.util.StringUtils;
import com.ralnelin.jimihua.widget.FlowLayout;
import com.ralnelin.jimihua.widget.HorizontalListView;
import com.ralnelin.jimihua.widget.ReaderDialog;
import com.ralnelin.jimihua.widget.WebViewSelectble.SelectbleWebView;
import com.ralnelin.jimihua.widget.WebViewSelection.SelectionWebView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.List;

/**
 * 创意详情Activity
 */
public class IdeaDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
    SelectbleWebView.OnClickSelectListener, SelectionWebView.OnClickSelectListener {
  /**
   * Request code handled in onActivityResult: a returned "idea" extra replaces the shown idea and
   * redraws the screen.
   */
  public static final int REQUEST_UPDATE_IDEA = 4097;
  /**
   * On any result for this request code, the share icon's selected state is cleared.
   */
  public final int REQUEST_SHARE = 4099;
  @ViewInject(id = R.id.rl_title)
  private RelativeLayout titleRl;
  /**
   * Starts hidden; initUI shows it only when the idea has quote avatars.
   */
  @ViewInject(id = R.id.rl_quote,visibility = View.GONE)
  private RelativeLayout quoteRl;
  @ViewInject(id = R.id.rl_bequotes)
  private RelativeLayout bequoteRl;
  /**
   * Visible until the WebView finishes a page, or until a detail result shows that nothing will be
   * drawn.
   */
  @ViewInject(id = R.id.pb_content,visibility = View.VISIBLE)
  private ProgressBar contentPb;
  @ViewInject(id = R.id.webView_content)
  private SelectbleWebView contentWebview;
  @ViewInject(id = R.id.hlv_quotes,itemClick = "onItemClick")
  private HorizontalListView quotesHlv;
  @ViewInject(id = R.id.hlv_bequotes,itemClick = "onItemClick")
  private HorizontalListView bequotesHlv;
  @ViewInject(id = R.id.sv_detail)
  private ScrollView detailSv;
  @ViewInject(id = R.id.tv_title)
  private TextView titleTv;
  @ViewInject(click = "onClick", id = R.id.tv_back)
  private TextView backTv;
  @ViewInject(click = "onClick", id = R.id.iv_share)
  private ImageView shareIv;
  @ViewInject(click = "onClick", id = R.id.iv_menu)
  private ImageView menuIv;
  @ViewInject(click = "onClick", id = R.id.iv_user_image)
  private ImageView userImageIv;
  @ViewInject(click = "onClick", id = R.id.tv_user_nick)
  private TextView userNickTv;
  @ViewInject(id = R.id.tv_update_date)
  private TextView updateDateTv;
  @ViewInject(click = "onClick", id = R.id.iv_advertisement)
  private ImageView advertisementIv;
  @ViewInject(id = R.id.fl_tags)
  private FlowLayout tagsFl;

  @ViewInject(click = "onClick", id = R.id.ll_collection)
  private LinearLayout collectionLl;
  @ViewInject(click = "onClick", id = R.id.ll_citing)
  private LinearLayout citingLl;
  /**
   * Starts hidden. It opens through the citing button and closes on a tap on its own area, on
   * Back, or after a successful collect.
   */
  @ViewInject(click = "onClick", id = R.id.rl_produce,visibility = View.GONE)
  private RelativeLayout produceRl;
  @ViewInject(click = "onClick", id = R.id.rl_create_novel)
  private RelativeLayout createNovelRl;
  @ViewInject(click = "onClick", id = R.id.rl_create_idea)
  private RelativeLayout createInspirationRl;

  /**
   * 加载图片
   */
  private FinalBitmap fb;
  private BitmapDisplayConfig bitmapDisplayConfig;
  private CommentListAdapter commentListAdapter;
  private QuotesAdapter bequotesAdapter;
  private QuotesAdapter quotesAdapter;
  /**
   * Null until passed in or loaded. Each detail or collect result replaces it with a new object.
   */
  private Idea idea;
  /**
   * Taken from the passed idea, else from the "ideaId" extra. It is null if neither is present.
   */
  private String ideaId;
  private IdeaDetailUtil ideaDetailUtil;
  private List<Comment> commentList;
  private DetailMenuPop detailMenuPop;
  private CollectDataUtil collectDataUtil;
  private ReaderDialog readerDialog;
  /**
   * Set by quoteProduce when an idea must be collected before quoting. Cleared after every collect
   * result, success or not.
   */
  private boolean isQuote =false;
  private final int CREATE_BOOK_QUOTE = 1;
  private final int CREATE_IDEA_QUOTE = 2;
  /**
   * The collect handler opens ProduceIdeaActivity for CREATE_IDEA_QUOTE and ProduceBookActivity
   * for anything else.
   */
  private int quoteType = CREATE_BOOK_QUOTE;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_idea_detail);

    init();
    requestData();
  }

  /**
   * Order matters here. The bitmap config and the idea must be ready before initUI draws, and
   * readerDialog must exist before any message reaches handleUiMessage, which dismisses it.
   */
  private void init() {
    fb = FinalBitmap.create(this);
    bitmapDisplayConfig = new BitmapDisplayConfig();

    bitmapDisplayConfig.setAnimation(null);
    bitmapDisplayConfig.setAnimationType(1);
    // The same default avatar is used while loading and when loading fails.
    bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_default));
    bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_default));

    // A passed Idea wins, and the "ideaId" extra is read only when none was passed.
    idea = (Idea) getIntent().getSerializableExtra("idea");
    if (idea != null) {
      ideaId = idea.ideaId;
    } else {
      ideaId = getIntent().getStringExtra("ideaId");
    }
    contentWebview.init(this,this);
    contentWebview.setWebViewClient(new WebViewClient(){
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The first finished page hides the progress bar. Later page loads find it already gone.
        if(contentPb.getVisibility() == View.VISIBLE){
          contentPb.setVisibility(View.GONE);
        }
      }
    });

    // One loading dialog is shared by all collect requests.
    readerDialog = new ReaderDialog(this, R.style.readerDialog,ReaderDialog.DIALOG_LOADING_PROGRASSBAR,"");
    initUI();
  }

  /**
   * Does nothing while idea is null. It can run again for each new Idea, because tags are cleared
   * before being re-added and both adapters are rebuilt from the current lists.
   */
  private void initUI() {
    if (idea != null) {
      fb.displayRound(userImageIv,idea.faceImg,bitmapDisplayConfig,true);
      userNickTv.setText(idea.nickName);
      updateDateTv.setText(getString(R.string.hot_idea_update, StringUtils.friendly_time(idea.addTime)));
      if (!StringUtils.isEmpty(idea.tags)) {
        // The regex splits on ASCII or full-width commas, so "a,b，c" gives three tags. "a,,b"
        // yields an empty middle tag, while trailing separators are dropped by String.split.
        String[] tags = idea.tags.split("[,,，]");
        tagsFl.removeAllViews();
        for (int i = 0; i < tags.length; i++) {
          tagsFl.addView(createTag(tags[i]));
        }
        tagsFl.setVisibility(View.VISIBLE);
      } else {
        // INVISIBLE, unlike GONE, keeps the tag row's space in the layout.
        tagsFl.setVisibility(View.INVISIBLE);
      }

      // Builds the share text: the content with HTML tags stripped, cut to at most 30 characters.
      // A 12-character text stays whole and a 100-character one keeps its first 30. Math.min
      // avoids an out-of-range substring.
      String content = HtmlCutTagUtil.delOnlyHTMLTag(idea.ideaContent);
      idea.contentTv = content.substring(0, Math.min(30,content.length()));
      contentWebview.setHtml(idea.ideaContent);
      LogUtils.info("quote.size-->" + (idea.quoteFaceImg == null ? 0 : idea.quoteFaceImg.size()));
      if(idea.quoteFaceImg != null && !idea.quoteFaceImg.isEmpty()){
        quotesAdapter = new QuotesAdapter(IdeaDetailActivity.this,idea.quoteFaceImg);
        quotesHlv.setAdapter(quotesAdapter);
        quotesHlv.setOnItemClickListener(this);
        quoteRl.setVisibility(View.VISIBLE);
      }else{
        quoteRl.setVisibility(View.GONE);
      }
      // Only the exact value "1" counts as collected. Empty, null or any other value leaves the
      // button unselected.
      if(!StringUtils.isEmpty(idea.isCollect) && "1".equals(idea.isCollect)){
        collectionLl.setSelected(true);
      }else{
        collectionLl.setSelected(false);
      }
      LogUtils.info("bequote.size-->" + (idea.bequotedFaceImg == null ? 0 : idea.bequotedFaceImg.size()));
      if(idea.bequotedFaceImg != null && !idea.bequotedFaceImg.isEmpty()){
        bequotesAdapter = new QuotesAdapter(IdeaDetailActivity.this,idea.bequotedFaceImg);
        bequotesHlv.setAdapter(bequotesAdapter);
        bequotesHlv.setOnItemClickListener(this);
        bequoteRl.setVisibility(View.VISIBLE);
      }else{
        bequoteRl.setVisibility(View.GONE);
      }
    }
  }

  private View createTag(String tag) {
    TextView tagView = (TextView) View.inflate(this, R.layout.item_tag_detail, null);
    tagView.setText(tag);
    return tagView;
  }

  private void requestData() {
    requestIdeaInfo(ideaId);
  }

  private void requestIdeaInfo(String ideaId) {
    ideaDetailUtil = new IdeaDetailUtil(mUiHandler, ideaId);
    ideaDetailUtil.execute();
  }

  /**
   * Sends a type "2" collect request for the current idea, with the range joined as "start,end":
   * start 0 and end 120 give "0,120". The idea must already be set, since its ideaId is read. The
   * answer comes back as COLLECT_DATA_RESULT, and the dialog stays up until handleUiMessage
   * dismisses it.
   */
  public void collectIdea(String selectedText,int start,int end) {
    collectDataUtil = new CollectDataUtil(mUiHandler, idea.ideaId, "2", selectedText, start + "," + end);
    collectDataUtil.execute();
    readerDialog.show();
    readerDialog.setAsyncTask(collectDataUtil);
  }

  private void showProduceMenu() {
    // The visibility guard stops the fade-in from replaying while the menu is already open. The
    // citing button is highlighted while the menu is open.
    if(produceRl.getVisibility() != View.VISIBLE){
      citingLl.setSelected(true);
      produceRl.setVisibility(View.VISIBLE);
      produceRl.startAnimation(AnimationUtils.loadAnimation(IdeaDetailActivity.this, R.anim.alpha_transparent_in));
    }
  }

  private void hideProduceMenu() {
    // Mirrors showProduceMenu: it runs only when the menu is shown, and it clears the citing
    // highlight.
    if(produceRl.getVisibility()!= View.GONE){
      produceRl.setVisibility(View.GONE);
      citingLl.setSelected(false);
      produceRl.startAnimation(AnimationUtils.loadAnimation(IdeaDetailActivity.this, R.anim.alpha_transparent_out));
    }
  }

  /**
   * The top of the window's visible frame is taken as the status bar height. It is saved to app
   * preferences on every pause.
   */
  private void saveStatusHeight() {
    Rect rect = new Rect();
    Window win = getWindow();
    win.getDecorView().getWindowVisibleDisplayFrame(rect);
// 状态栏高度
    int statusBarHeight = rect.top;
    AppConfig.getAppConfig(this).setIntPref("statusBarHeight", statusBarHeight);
  }

  /**
   * An uncollected idea is first collected with its whole text, and the chosen type is remembered
   * for the collect result handler. An already collected idea closes the menu and opens the target
   * screen directly with the idea as "quoteIdea".
   */
  private void quoteProduce(Class clazz,int type) {
     if(StringUtils.isEmpty(idea.isCollect) || !"1".equals(idea.isCollect)){//没被收藏
       isQuote  = true;
       quoteType = type;
       collectIdea(contentWebview.getText(),0,contentWebview.getText().length());
     }else{
       hideProduceMenu();
       Intent intent = new Intent(this, clazz);
       intent.putExtra("quoteIdea", idea);
       startActivity(intent);
     }
  }

  public void startUserDetailActivity(String encryptId)
  {
    Intent intent = new Intent(this, UserDetailActivity.class);
    intent.putExtra("encryptId",encryptId);
    startActivity(intent);
  }

  @Override
  protected void onResume() {
    super.onResume();

  }

  @Override
  public void onClick(View v) {
    // Until the detail arrives idea is null, and only Back works.
    if (idea == null && v.getId() != R.id.tv_back) {
      return;
    }
    switch (v.getId()) {
      case R.id.tv_back:
        onBackPressed();
        break;
      case R.id.iv_share:
        // Opens a share board for five platforms. The chosen platform goes to shareBoardlistener
        // and then to shareContent.
        new ShareAction(this)
            .setDisplayList( SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE)
            .setShareboardclickCallback(shareBoardlistener)
            .open();
        break;
      case R.id.iv_menu:
          if(detailMenuPop == null){
            detailMenuPop = new DetailMenuPop(IdeaDetailActivity.this,idea.copyright);
          }
          detailMenuPop.showPop(v);
        break;
      case R.id.ll_collection:
        // An idea already marked collected only gets a toast, and no request is sent.
        if(StringUtils.isEmpty(idea.isCollect) || !"1".equals(idea.isCollect)){
          collectIdea(contentWebview.getText(),0,contentWebview.getText().length());
        }else{
          showToast(R.string.has_been_collecting);
        }
        break;
      case R.id.ll_citing:
        showProduceMenu();
        break;
      case R.id.rl_produce:
        hideProduceMenu();
        break;
      case R.id.rl_create_novel:
        quoteProduce(ProduceBookActivity.class,CREATE_BOOK_QUOTE);
        break;
      case R.id.rl_create_idea:
        quoteProduce(ProduceIdeaActivity.class,CREATE_IDEA_QUOTE);
        break;
      case R.id.iv_user_image:
      case R.id.tv_user_nick:
        startUserDetailActivity(idea.encryptId);
        break;
    }
  }

  @Override
  public void handleUiMessage(Message msg) {
    // Runs first for every message, including detail loads during which the dialog was never
    // shown.
    readerDialog.dismiss();
    switch (msg.what) {
      //创意详情
      case IdeaDetailUtil.GET_IDEA_INFO:

        // A deleted idea (isDel 1) or a shielded one (checkStatus 2) shows a toast, stops the progress
        // bar and leaves before initUI. The idea field already holds the new object at that point.
        if (msg.obj != null && msg.obj instanceof Idea) {
          idea = (Idea) msg.obj;
          if(idea!= null){
            if(idea.isDel == 1){
              showToast(R.string.idea_delete_tip);
              contentPb.setVisibility(View.GONE);
              break;
            }else if(idea.checkStatus == 2){
              showToast(R.string.idea_shield_tip);
              contentPb.setVisibility(View.GONE);
              break;
            }else{
              // Every accepted detail is normalized the same way before drawing: isPublish mirrors
              // publishStatus == 1, and line breaks in the content are converted by replaceBr
              // before setHtml renders it.
              idea.hasIDeaId = true;
              idea.isNeedBackup = false;
              idea.isPublish = idea.publishStatus == 1;
              idea.ideaContent = StringUtils.replaceBr(idea.ideaContent);
            }
          }
          initUI();
        }else{
          contentPb.setVisibility(View.GONE);
        }
        break;
      //创意详情Auto
      case IdeaDetailUtil.GET_IDEA_INFO_CACHE:

        if (msg.obj != null && msg.obj instanceof Idea) {
          idea = (Idea) msg.obj;
          if(idea!= null){
            // A cached copy that is deleted or shielded is dropped silently: no toast, no redraw,
            // and the progress bar is left as it was. The idea field still holds the new object.
            if(idea.isDel == 1 || idea.checkStatus == 2){
              break;
            }else{
              idea.hasIDeaId = true;
              idea.isNeedBackup = false;
              idea.isPublish = idea.publishStatus == 1;
              idea.ideaContent = StringUtils.replaceBr(idea.ideaContent);
            }
          }
          initUI();
        }else{
          contentPb.setVisibility(View.GONE);
        }
        break;
      //收藏创意
      case CollectDataUtil.COLLECT_DATA_RESULT:
        // A successful collect returns an updated Idea. The button is selected at once, and initUI
        // then sets it again from the returned isCollect.
        if(msg.obj != null && msg.obj instanceof Idea){
          collectionLl.setSelected(true);
          hideProduceMenu();
          idea = (Idea)msg.obj;
          if(idea != null){
            idea.hasIDeaId = true;
            idea.isNeedBackup = false;
            idea.isPublish = idea.publishStatus == 1;
            idea.ideaContent = StringUtils.replaceBr(idea.ideaContent);
          }

          initUI();
          if(isQuote){
            // Completes a pending quote from quoteProduce. The type picks the screen, and the
            // collected idea is passed as "quoteIdea".
            Intent intent = new Intent(this,quoteType == CREATE_IDEA_QUOTE?ProduceIdeaActivity.class:ProduceBookActivity.class);
            intent.putExtra("quoteIdea", idea);
            startActivity(intent);
          }else{
            showToast(R.string.collected_success);
          }
        }else{
          // The failure toast depends on whether the collect was a plain collect or the first step
          // of a quote.
          if(!isQuote){
            showToast(R.string.collected_fail);
          }else{
            showToast(R.string.create_quote_fail);
          }
        }
        // Reset in every outcome, so the next plain collect shows the normal success or failure
        // toast.
        isQuote = false;
        break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case REQUEST_UPDATE_IDEA:
        if (data != null) {
          // The local variable shadows the field, and the field is assigned explicitly below.
          Idea idea = (Idea) data.getSerializableExtra("idea");
          if (idea != null) {
            this.idea = idea;
            initUI();
          }
        }
        break;
      case REQUEST_SHARE:
        shareIv.setSelected(false);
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
    // While the produce menu is open, Back only closes it. Otherwise the activity finishes with a
    // fade-in and push-right transition.
    if(produceRl.getVisibility() == View.VISIBLE){
      hideProduceMenu();
    }else{
      super.onBackPressed();
      overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The position is checked against the adapter built from this same list in initUI. Book items
    // open BookDetailActivity with "bookId", idea items open another IdeaDetailActivity with
    // "ideaId", and user items open UserDetailActivity with "encryptId".
    if(parent.equals(quotesHlv)){
      if(position < quotesAdapter.getCount()){
        Bequoted bequoted = idea.quoteFaceImg.get(position);
        Intent intent = new Intent();
        switch (bequoted.type){
          case PublicField.QUOTED_TYPE_BOOK://书籍
            intent.setClass(this,BookDetailActivity.class);
            intent.putExtra("bookId",bequoted.id);
            break;
          case PublicField.QUOTED_TYPE_IDEA://创意
            intent.setClass(this,IdeaDetailActivity.class);
            intent.putExtra("ideaId",bequoted.id);
            break;
          case PublicField.QUOTED_TYPE_USER://用户
            intent.setClass(this,UserDetailActivity.class);
            intent.putExtra("encryptId",bequoted.id);
            break;
        }
        startActivity(intent);
      }
    }else if(parent.equals(bequotesHlv)){
      // Same mapping as the quote list, read from the list of items that quote this idea.
      if(position < bequotesAdapter.getCount()){
        Bequoted bequoted = idea.bequotedFaceImg.get(position);
        Intent intent = new Intent();
        switch (bequoted.type){
          case PublicField.QUOTED_TYPE_BOOK://书籍
            intent.setClass(this,BookDetailActivity.class);
            intent.putExtra("bookId",bequoted.id);
            break;
          case PublicField.QUOTED_TYPE_IDEA://创意
            intent.setClass(this,IdeaDetailActivity.class);
            intent.putExtra("ideaId",bequoted.id);
            break;
          case PublicField.QUOTED_TYPE_USER://用户
            intent.setClass(this,UserDetailActivity.class);
            intent.putExtra("encryptId",bequoted.id);
            break;
        }
        startActivity(intent);
      }
    }
  }

  @Override
  public void onClickSelect(int start, int end, final String text) {
    LogUtils.info("start-->"+start+" end-->"+end + " text-->"+text);
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        collectIdea(text,0,text.length());
      }
    });

  }

  @Override
  public void onClickSelect(final String text) {
    LogUtils.info(" text-->"+text);
    // As in the other selection callback, the range sent covers the selected text itself, from 0
    // to its length. The page calls in on the WebView's bridge thread, so collectIdea, which shows
    // the dialog, runs on the UI thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        collectIdea(text,0,text.length());
      }
    });
  }

  /**
   * Routes the platform picked on the share board to shareContent.
   */
  private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
    @Override
    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
      shareContent(share_media);

    }
  };

  /**
   * Shares the idea's name as title, the 30-character excerpt built in initUI as text, and
   * shareUrl as the link. The excerpt is only set once initUI has run with an idea.
   */
  public void shareContent(SHARE_MEDIA share_media){
    ShareAction shareAction  = new ShareAction(this).setPlatform(share_media)
        .withTitle(idea.ideaName)
        .withText(idea.contentTv)
        .withTargetUrl(idea.shareUrl);

    // The logo image is attached for every platform except SINA.
    if(share_media != SHARE_MEDIA.SINA){
      shareAction.withMedia(new UMImage(this, R.drawable.logo));
    }
    shareAction.share();
  }
}
