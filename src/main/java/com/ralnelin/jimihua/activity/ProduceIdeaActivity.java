package com.ralnelin.jimihua.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.adapter.ImageAdapter;
import com.ralnelin.jimihua.been.Book;
import com.ralnelin.jimihua.been.Idea;
import com.ralnelin.jimihua.been.Image;
import com.ralnelin.jimihua.been.QuoteInfo;
import com.ralnelin.jimihua.db.dao.CreateIdUtil;
import com.ralnelin.jimihua.db.dao.IdeaCacheUtil;
import com.ralnelin.jimihua.db.dao.UserDbUtil;
import com.ralnelin.jimihua.dialog.AddImageDialog;
import com.ralnelin.jimihua.dialog.AddQuotesDialog;
import com.ralnelin.jimihua.dialog.AddTagsDialog;
import com.ralnelin.jimihua.dialog.CopyrightDialog;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.BackupIdeaUtil;
import com.ralnelin.jimihua.logic.PublishIdeaUtil;
import com.ralnelin.jimihua.logic.UploadImageUtil;
import com.ralnelin.jimihua.util.DateUtil;
import com.ralnelin.jimihua.util.EmotionInputDetector;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.util.PublicField;
import com.ralnelin.jimihua.util.StringUtils;
import com.ralnelin.jimihua.widget.EmotionView;
import com.ralnelin.jimihua.widget.ReaderDialog;
import com.ralnelin.jimihua.widget.RichEditor.RichEditor;
import com.ralnelin.jimihua.widget.SpeakingView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 写作页面
 */
public class ProduceIdeaActivity extends BaseFragmentActivity implements View.OnClickListener, RichEditor.OnTextChangeListener, RichEditor.OnDecorationStateListener, AdapterView.OnItemClickListener {
    // 正文编辑框
    @ViewInject(id = R.id.red_idea_content)
    private RichEditor ideaContentRed;
    // 标签Iv
    @ViewInject(id = R.id.iv_tags, click = "onClick")
    private ImageView tagsIv;
    // 引用Iv
    @ViewInject(id = R.id.iv_quote, click = "onClick")
    private ImageView quoteIv;
    //图片按钮
    @ViewInject(id = R.id.iv_image)
    private ImageView imageIv;
    // 发表Tv
    @ViewInject(id = R.id.tv_publish, click = "onClick")
    private TextView publishTv;
    // 放弃编辑Tv
    @ViewInject(id = R.id.tv_back, click = "onClick")
    private TextView exitProduceTv;
    //字数
    @ViewInject(id = R.id.tv_word_count)
    private TextView wordCountTv;
    //引用数量
    @ViewInject(id = R.id.tv_quote_count)
    private TextView quoteCountTv;
    //表情按钮
    @ViewInject(id = R.id.iv_emotion)
    private ImageView emotionIv;
    // 语音按钮
    @ViewInject(id = R.id.iv_speak)
    private ImageView speakIv;
    //语音操作布局
    @ViewInject(id = R.id.rl_speaking, visibility = View.GONE)
    private RelativeLayout speakingRl;
    /**
     * Bold toggle: onClick flips its selected state, and onStateChangeListener overwrites that
     * state with the editor's actual decoration state.
     */
    @ViewInject(id = R.id.iv_bold, click = "onClick")
    private ImageView boldIv;
    @ViewInject(id = R.id.iv_italic, click = "onClick")
    private ImageView italicIv;
    //整个界面布局
    @ViewInject(id = R.id.Ll_mainView)
    private LinearLayout mainView;
    //表情显示布局
    @ViewInject(id = R.id.rl_emoji, visibility = View.GONE)
    private RelativeLayout emotionRl;
    //添加图片显示布局
    @ViewInject(id = R.id.gv_images, itemClick = "onItemClick", visibility = View.GONE)
    private GridView imagesGv;
    //操作栏布局
    @ViewInject(id = R.id.rl_operate_layout)
    private RelativeLayout operateLayoutRl;
    //添加引用对话框
    private AddQuotesDialog addQuotesDialog;
    //添加标签对话框
    private AddTagsDialog addTagsDialog;
    //发表弹出框
    private ReaderDialog readerDialog;
    // 版权信息弹出框
    private CopyrightDialog copyrightDialog;
    //发表任务
    private PublishIdeaUtil publishIdeaUtil;
    //保存任务
    private BackupIdeaUtil backupIdeaUtil;
    //对象
    private Idea idea = new Idea();
    //键盘操作类
    private EmotionInputDetector mDetector;
    //语音布局类
    private SpeakingView speakingView;
    //表情布局类
    private EmotionView emotionView;
    // 适配器删除的位置
    private int delPosition;
    //适配器
    private ImageAdapter imageAdapter;
    //添加图片对话框
    private AddImageDialog addImageDialog;
    //是否返回标识,用于备份和发表图片等耗时操作时
    public boolean isBack = false;

    /**
     * The layout is set before injection, and injection runs before init, because init uses the
     * injected view fields and they are assigned only by FinalActivity.initInjectedView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produce_idea);
        FinalActivity.initInjectedView(this);
        init();
    }

    /**
     * The initial-load listener is registered before mDetector is built further down this method,
     * and it reads mDetector only when the callback fires. It focuses the editor, opens the soft
     * keyboard, then asks the detector for the keyboard height 400 ms later.
     */
    private void init() {
        ideaContentRed.setAlignLeft();
        ideaContentRed.setEditorFontSize(18);
        ideaContentRed.setPlaceholder(getString(R.string.idea_input_hint));
        ideaContentRed.setOnTextChangeListener(this);
        ideaContentRed.setOnDecorationChangeListener(this);
        ideaContentRed.getSettings().setBlockNetworkImage(false);

        // 打开内容页,显示软件盘
        ideaContentRed.setOnInitialLoadListener(new RichEditor.AfterInitialLoadListener() {
            @Override
            public void onAfterInitialLoad(boolean isReady) {
                ideaContentRed.requestFocus();
                ideaContentRed.focusEditor();
                //主动的弹出软件盘
                InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(ideaContentRed, 0);
                ideaContentRed.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDetector.getSupportSoftInputHeight();
                    }
                }, 400);
            }
        });
        ideaContentRed.requestFocus();
        ideaContentRed.focusEditor();

        //表情及图片选择按钮及布局设置
        Map<View, View> actionViews = new HashMap<View, View>();
        actionViews.put(imageIv, imagesGv);
        actionViews.put(speakIv, speakingRl);
        actionViews.put(emotionIv, emotionRl);

        speakingView = new SpeakingView(this, mainView);
        emotionView = new EmotionView(this, mainView);

        // 初始化编辑框监听器
        mDetector = EmotionInputDetector.with(this)
                .bindToContent(ideaContentRed)
                .bindToEditText(ideaContentRed)
                .bindToEmotionButton(actionViews)
                .build();

        // The speaking and emoji views are registered with the detector so they are notified when
        // it changes the layout.
        mDetector.addOnLayoutChangeListener(speakingView);
        mDetector.addOnLayoutChangeListener(emotionView);

        initUI();
    }

    /**
     * 初始化布局设置
     */
    private void initUI() {
        // There are two cases. With no idea extra, or an extra with an empty id, a fresh record
        // gets a new id, the user's encrypted id, empty tags and the current time. Otherwise the
        // editor is loaded from the stored HTML.
        Idea idea = (Idea) getIntent().getSerializableExtra("idea");
        LogUtils.info("initUI idea-->" + idea);
        if (idea == null || StringUtils.isEmpty(idea.ideaId)) {//如果是新创建的内容
            this.idea.ideaId = CreateIdUtil.createId();
            //设置默认用户id(如果已登陆则为用户id)
            this.idea.encryptId = UserDbUtil.getEcryptUid();
            //默认没有标签
            this.idea.tags = "";
            //获取当前时间
            this.idea.addTime = DateUtil.getTimes(null);
        } else {
            //如果是已保存在本地的修改内容
            Idea localIdea = IdeaCacheUtil.getInstance().queryById(idea.ideaId);
            // The cached copy takes priority over the intent copy, so unsynced local edits
            // reappear; the intent copy is used only when nothing is cached under that id.
            if (localIdea == null)
                localIdea = idea;
            this.idea = localIdea;
            LogUtils.info("idea.ideaContent-->" + this.idea.ideaContent);
            //初始化文本框数据
            ideaContentRed.setHtml(this.idea.ideaContent);
        }
        // The tags icon is shown selected exactly when the tags string is non-empty.
        tagsIv.setSelected(!StringUtils.isEmpty(this.idea.tags));
        setWordCount();

        //添加引用的内容
        Idea quoteIdea = (Idea) getIntent().getSerializableExtra("quoteIdea");
        if (quoteIdea != null) {
            LogUtils.info("quoteId-->" + quoteIdea.ideaId + " quoteIdea.ideaName-->" + quoteIdea.ideaName);
            // Quote extras are appended to any quotes the restored idea already has; if an idea
            // and a book are both passed, two entries are added.
            this.idea.quoteIds.add(new QuoteInfo(quoteIdea.ideaId, quoteIdea.ideaName, PublicField.QUOTED_TYPE_IDEA));
        }
        Book quoteBook = (Book) getIntent().getSerializableExtra("quoteBook");
        if (quoteBook != null) {
            LogUtils.info("quoteId-->" + quoteBook.bookId + " quoteBook.ideaName-->" + quoteBook.bookName);
            this.idea.quoteIds.add(new QuoteInfo(quoteBook.bookId, quoteBook.bookName, PublicField.QUOTED_TYPE_BOOK));
        }
        setQuoteCountAndStatus();
        refreshImages();
        //初始化发表弹出框
        readerDialog = new ReaderDialog(this, R.style.readerDialog, ReaderDialog.DIALOG_LOADING_PROGRASSBAR, "");
        // Dismissing the loading dialog, by the user or by handleUiMessage after a result, cancels
        // the publish task if one was ever created.
        readerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (publishIdeaUtil != null)
                    publishIdeaUtil.cancel(true);
            }
        });
        //定时备份
        setTimerBackup();
    }

    /**
     * 发表
     */
    public void publishIdea() {
        // Publishing requires a non-empty editor. The content is saved locally first, then a short
        // text from getSubText(8) becomes ideaName, and the task reports back with a
        // PUBLISH_PRODUCE message.
        if (ideaContentRed.length() > 0) {
            //退出或者发表之前先将内容保存在本地后,再执行备份
            saveProduceToLocal();
            //显示发表弹出框
            readerDialog.show();
            idea.ideaName = ideaContentRed.getSubText(8);
            //开始任务
            publishIdeaUtil = new PublishIdeaUtil(getmUiHandler(), idea);
            publishIdeaUtil.execute();
        } else {
            showToast(R.string.content_empty);
        }
    }

    /**
     * 备份灵感
     */
    public void backupIdea() {
        // With content, the idea is saved locally and a backup task is started that reports
        // BACKUP_IDEA. With an empty editor during an exit, it closes the dialog and leaves with
        // the failure toast. With an empty editor otherwise, nothing happens.
        if (ideaContentRed.length() > 0) {
            //退出或者发表之前先将内容保存在本地后,再执行备份
            saveProduceToLocal();
            backupIdeaUtil = new BackupIdeaUtil(getmUiHandler(), idea);
            backupIdeaUtil.execute();
        } else if (isBack) {
            readerDialog.dismiss();
            exitAndSetResult(R.string.save_produce_fail, RESULT_OK);
        }
    }

    /**
     * 保存创作信息到本地
     */
    public void saveProduceToLocal() {
        // The editor's HTML and length are copied into the idea before deciding. An idea that
        // already has a server id is saved even when empty, so clearing its content is kept; a
        // new, empty idea is never written.
        idea.ideaContent = ideaContentRed.getHtml();
        idea.wordCount = ideaContentRed.length();

        //如果是已备份过,则直接保存在本地,或者有内容时则保存在本地
        if (idea.hasIDeaId || !StringUtils.isEmpty(idea.ideaContent)) {
            IdeaCacheUtil.getInstance().saveOrUpdate(idea);
            LogUtils.info("灵感保存在本地");
        } else {
            LogUtils.info("灵感无需保存");
        }
    }

    /**
     * 退出的时候如果有更改则备份
     */
    public void exitBackup() {
        // When there are pending changes, isBack is set so the BACKUP_IDEA handler closes the
        // screen after the backup finishes. Otherwise the screen closes at once, with a success
        // toast only if the idea was synced before (-1 means no toast).
        if (idea.isNeedBackup) {
            isBack = true;
            readerDialog.show();
            //备份灵感
            backupIdea();
        } else {
            exitAndSetResult(idea.hasIDeaId ? R.string.save_produce_success : -1, RESULT_OK);
        }
    }

    /**
     * 自动定时备份数据到线上
     */
    public void timerBackup() {
        //没有需要备份的更改时不执行
        if (idea.isNeedBackup) {
            // The timed backup runs only when an edit has set isNeedBackup since the last
            // successful sync.
            backupIdea();
        } else {
            LogUtils.info("无需备份");
        }
    }

    /**
     * 退出并且设置返回码
     *
     * @param strResId 消息的id, -1 表示不提示
     */
    private void exitAndSetResult(int strResId, int resultCode) {
        //有提示信息时显示
        if (strResId != -1)
            showToast(strResId);
        // The caller receives the current idea in the result intent. onBackPressed then finishes
        // the screen and clears the pending save and backup messages.
        setResult(resultCode, new Intent().putExtra("idea", idea));
        onBackPressed();
    }

    /**
     * 设置灵感id
     *
     * @param ideaId 灵感id
     */
    public void setIdeaId(String ideaId) {
        //id变化时删除旧的本地缓存
        if (!idea.ideaId.equals(ideaId))
            IdeaCacheUtil.getInstance().delete(idea);
        // If the server returned a different id, the cache row under the old id was deleted above
        // so the same idea is not stored twice. The record is then marked synced, needing no
        // backup, and re-cached.
        idea.ideaId = ideaId;
        idea.hasIDeaId = true;
        idea.editTime = DateUtil.getTime(null);
        idea.isNeedBackup = false;
        IdeaCacheUtil.getInstance().saveOrUpdate(idea);
    }

    /**
     * 备份或者发表灵感返回
     */
    public void setIdeaId(Idea tempIdea) {
        //id变化时删除旧的本地缓存
        if (!idea.ideaId.equals(tempIdea.ideaId))
            IdeaCacheUtil.getInstance().delete(idea);
        // Only the server-side fields are copied; content, tags, quotes and images stay as edited
        // locally. isPublish is derived from publishStatus, e.g. status 1 gives true and 0 gives
        // false.
        idea.ideaId = tempIdea.ideaId;
        idea.hasIDeaId = true;
        idea.encryptId = tempIdea.encryptId;
        idea.wordCount = tempIdea.wordCount;
        idea.addTime = tempIdea.addTime;
        idea.editTime = tempIdea.editTime;
        idea.publishStatus = tempIdea.publishStatus;
        idea.isPublish = tempIdea.publishStatus == 1;
        idea.isNeedBackup = false;
        IdeaCacheUtil.getInstance().saveOrUpdate(idea);
    }

    /**
     * 设置定时备份
     */
    public void setTimerBackup() {
        // Any pending backup message is removed before posting, so repeated calls keep a single
        // timer instead of stacking several.
        getmUiHandler().removeMessages(PublicField.BACKUP_PRODUCE_WHAT);
        //每5分钟备份一次
        sendEmptyUiMessageDelayed(PublicField.BACKUP_PRODUCE_WHAT, PublicField.BACKUP_PRODUCE_DELAYED);
    }

    /**
     * 延时本地存储
     */
    public void localSaveDelayed() {
        //已备份过或内容不为空时才延时保存
        if (idea.hasIDeaId || ideaContentRed.length() > 0) {
            // Each call marks a backup as needed and restarts the delay by removing the pending
            // save message before reposting. Rapid typing therefore produces one local save,
            // INPUT_SAVE_DELAYED after the last change.
            setNeedBackup();
            getmUiHandler().removeMessages(PublicField.INPUT_SAVE_WHAT);
            sendEmptyUiMessageDelayed(PublicField.INPUT_SAVE_WHAT, PublicField.INPUT_SAVE_DELAYED);
        } else {
            LogUtils.info("无需保存" + " idea.hasIDeaId-->" + idea.hasIDeaId + " idea.ideaContent-->" + !StringUtils.isEmpty(idea.ideaContent));
        }
    }

    /**
     * 设置标记是否需要定时备份
     */
    public void setNeedBackup() {
        idea.isNeedBackup = true;
    }


    /**
     * 将编辑框的字数显示出来
     */
    private void setWordCount() {
        // The count shown is the editor's length, the same value saveProduceToLocal stores as
        // wordCount.
        wordCountTv.setText(String.format(getString(R.string.word_count), ideaContentRed.length()));
    }

    /**
     * 将引用内容数据添加到富文本中
     */
    private void addQuoteContents(String[] array) {
        // Each quote string is inserted separately with its newlines turned into br tags, e.g.
        // "a\nb" becomes "a<br>b".
        for (int i = 0; i < array.length; i++) {
            // 将字符串中的"\n"转换成换行标签的html代码
            String quoteStr = array[i].replace("\n", "<br>");
            ideaContentRed.insertQuote(quoteStr);
        }
    }

    /**
     * 设置引用数量及按钮状态
     */
    private void setQuoteCountAndStatus() {
        // The badge shows the number of quotes and is hidden when the list is empty; the quote
        // icon's selected state follows the same rule.
        if (!idea.quoteIds.isEmpty()) {
            quoteCountTv.setText(idea.quoteIds.size() + "");
            quoteCountTv.setVisibility(View.VISIBLE);
            quoteIv.setSelected(true);
        } else {
            quoteCountTv.setVisibility(View.GONE);
            quoteIv.setSelected(false);
        }
    }

    /**
     * 图片更新UI
     */
    private void refreshImages() {
        // The adapter is built once around idea.imageList, and later changes are pushed through
        // refreshUI.
        if (imageAdapter == null) {
            imageAdapter = new ImageAdapter(this, idea.imageList, this);
            imagesGv.setAdapter(imageAdapter);
        } else {
            imageAdapter.refreshUI(idea.imageList);
        }
    }

    @Override
    public void onClick(View v) {
        // Besides the toolbar, this also handles the dialogs' submit buttons and the adapter's
        // delete button, because the dialogs and the adapter were given this activity as their
        // click listener.
        switch (v.getId()) {
            case R.id.tv_back://退出
                exitBackup();
                break;
            case R.id.iv_tags://标签
                addTagsDialog = new AddTagsDialog(this, this, null, idea.tags);
                addTagsDialog.show();
                break;
            case R.id.iv_quote://引用
                addQuotesDialog = new AddQuotesDialog(this, this, null, idea.quoteIds);
                addQuotesDialog.show();
                break;
            case R.id.tv_publish://发表
                //判断内容是否为空
                if (ideaContentRed.length() <= 0) {
                    showToast(R.string.input_null);
                } else {
                    if (!idea.isPublish) {//设置版权
                        if (copyrightDialog == null)
                            copyrightDialog = new CopyrightDialog(this, getmUiHandler());
                        copyrightDialog.show();
                    } else {//发布灵感
                        publishIdea();
                    }
                }
                break;
            case R.id.iv_bold:
                // The icon is flipped before the editor command; onStateChangeListener later sets
                // it from the real editor state.
                boldIv.setSelected(!boldIv.isSelected());
                ideaContentRed.setBold();
                break;
            case R.id.iv_italic:
                italicIv.setSelected(!italicIv.isSelected());
                ideaContentRed.setItalic();
                break;

            //对话框事件
            case R.id.bt_quote_submit://添加引用的提交按钮
                // The dialog's list replaces idea.quoteIds entirely, while the quote texts are
                // inserted into the editor, the badge is refreshed, and a delayed local save is
                // scheduled.
                idea.quoteIds = addQuotesDialog.getQuoteIds();
                addQuoteContents(addQuotesDialog.getQuoteContent());
                setQuoteCountAndStatus();
                localSaveDelayed();
                addQuotesDialog.dismiss();
                break;
            case R.id.bt_tags_submit://添加标签的提交按钮
                idea.tags = addTagsDialog.getTags();
                tagsIv.setSelected(!StringUtils.isEmpty(idea.tags));
                localSaveDelayed();
                addTagsDialog.dismiss();
                break;
            case R.id.iv_del:
                //适配器删除按钮回调
                delPosition = (Integer) v.getTag();
                if (delPosition < idea.imageList.size()) {
                    idea.imageList.remove(delPosition);
                    //更新适配器
                    refreshImages();
                }
                break;
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        // All asynchronous results and timers for this screen are routed through this one
        // dispatcher, identified by msg.what.
        switch (msg.what) {
            case PublicField.INPUT_SAVE_WHAT://延迟保存在本地
                // The delayed save is skipped when the editor is empty, even though
                // localSaveDelayed can schedule it for a synced idea with no content.
                if (ideaContentRed.length() > 0) {
                    saveProduceToLocal();
                } else {
                    LogUtils.info("内容为空，不自动保存");
                }
                break;
            case PublicField.BACKUP_PRODUCE_WHAT://灵感备份
                // The backup timer reschedules itself after each tick, so it repeats until
                // onBackPressed removes the message.
                timerBackup();
                //再开始定时备份灵感
                setTimerBackup();
                break;
            case CopyrightDialog.DIALOG_COPYRIGHT://设置版权回调
                idea.copyright = (Integer) msg.obj;
                publishIdea();
                break;
            case BackupIdeaUtil.BACKUP_IDEA://备份回调
                if (readerDialog != null)
                    readerDialog.dismiss();
                //备份成功则刷新本地数据
                if (msg.obj != null) {
                    Idea backupIdea = (Idea) msg.obj;
                    setIdeaId(backupIdea);
                    if (isBack)
                        exitAndSetResult(R.string.save_produce_success, RESULT_OK);
                } else {
                    if (isBack) {
                        //将更新时间存储到本地
                        idea.editTime = DateUtil.getTime(null);
                        IdeaCacheUtil.getInstance().saveOrUpdate(idea);
                        exitAndSetResult(R.string.save_produce_fail, RESULT_OK);
                    }
                }
                isBack = false;
                break;
            case PublishIdeaUtil.PUBLISH_PRODUCE://发表回调
                if (readerDialog != null)
                    readerDialog.dismiss();
                if (msg.obj != null) {
                    Idea publishIdea = (Idea) msg.obj;
                    setIdeaId(publishIdea);
                    exitAndSetResult(R.string.publish_produce_success, RESULT_OK);
                } else {
                    showToast(R.string.publish_produce_fail);
                    if (!idea.isPublish)
                        idea.copyright = -1;
                }
                break;
            case UploadImageUtil.UPLOAD_IMAGE://添加图片回调
                if (msg.obj != null) {
                    Image image = (Image) msg.obj;
                    idea.imageList.add(image);
                    // Each uploaded image is added to both the list and the editor at once; a null
                    // obj is ignored.
                    ideaContentRed.insertImage(image.imagesUrl, getString(R.string.app_name));
                    refreshImages();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ideaContentRed.requestFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.info("addQuotesDialog-->" + addQuotesDialog +
                " addImageDialog-->" + addImageDialog);
        // The activity result is passed to whichever of the two dialogs has been created, and each
        // dialog decides whether the result is for it.
        if (addQuotesDialog != null)
            addQuotesDialog.onActivityResult(requestCode, resultCode, data);
        if (addImageDialog != null)
            addImageDialog.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The back key is always consumed. The detector first gets a chance to take it
        // (interceptBackPress returns true); only when it does not is exitBackup called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDetector == null || !mDetector.interceptBackPress()) {
                exitBackup();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }


    @Override
    public void onBackPressed() {
        // Removing both message types stops a pending save or backup from running after the screen
        // is left.
        super.onBackPressed();
        getmUiHandler().removeMessages(PublicField.BACKUP_PRODUCE_WHAT);
        getmUiHandler().removeMessages(PublicField.INPUT_SAVE_WHAT);
        //关闭键盘
        hideSoftInput(this);
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }

    @Override
    public void onTextChange(String text) {
        //打印html文本
        LogUtils.info("htmlText-->" + text);
        //打印文本
        LogUtils.info("text-->" + ideaContentRed.getText());
        //设置需要保存的状态
        localSaveDelayed();
        setWordCount();
    }

    @Override
    public void onStateChangeListener(String text, List<RichEditor.Type> types) {
        // The bold and italic icons mirror the decoration types the editor reports at the cursor.
        boldIv.setSelected(types.contains(RichEditor.Type.BOLD));
        italicIv.setSelected(types.contains(RichEditor.Type.ITALIC));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position at or past the last adapter cell opens the add-image dialog, and earlier
        // positions insert that image from imageList. For example, with a count of 3, position 2
        // opens the dialog and positions 0 and 1 insert images.
        if (position >= imageAdapter.getCount() - 1) {
            addImageDialog = new AddImageDialog(this, getmUiHandler());
            addImageDialog.show();
        } else {
            //将图片插入到富文本中
            ideaContentRed.insertImage(idea.imageList.get(position).imagesUrl, getString(R.string.app_name));
        }
    }
}
