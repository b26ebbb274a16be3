/*
 * Wraps a WebView so that selecting text reports the selected string to a listener, and closes the
 * selection action mode once the page no longer has a selection. Content given to setHtml or
 * loadDataWithBaseURL is wrapped in HTML_HEAD, which loads a stylesheet and a selection script
 * from the app assets. init must run first, so that JavaScript is enabled and this object is
 * exposed to the page as TextSelection. After each finger lift, a delayed message asks the script
 * whether a selection exists, and the script answers through hasSelecting; selection changes
 * arrive through selectionChanged.
 */
package com.ralnelin.jimihua.widget.WebViewSelectble;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralnelin.jimihua.util.HtmlCutTagUtil;
import com.ralnelin.jimihua.util.LogUtils;

public class SelectbleWebView extends WebView {

    public final String HTML_PATH = "file:///android_asset/WebViewSelectble/";
    /**
     * %1$s is replaced by the caller's HTML in loadDataWithBaseURL, so the body always sits inside
     * the styled div after the asset stylesheet and script references.
     */
    public final String HTML_HEAD = "" +
            "<!DOCTYPE HTML>" +
            "<head>" +
            "<meta charset=\"utf-8\"/>" +
            "<title>content</title>" +
            "<link rel=\"stylesheet\" href=\"" + HTML_PATH + "css/sample.css\"/>" +
            "<script src='" + HTML_PATH + "android.selection.js'></script>" +
            "</head>" +
            "<div style='line-height:1.5;font-size:17px;color:#333333;margin:20px 20px 40px 20px;'>%1$s</div>";

    /**
     * Raw HTML as passed in, and below it its tag-stripped form; both stay empty until content is
     * loaded.
     */
    private String data = "";
    private String simpleText = "";
    private Activity activity;
    private OnClickSelectListener onClickSelectListener;
    private SelectActionModeCallback selectActionModeCallback;
    private ActionMode actionMode;

    public SelectbleWebView(Context context) {
        super(context);
    }

    public SelectbleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectbleWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must be called before content loads: the page script reaches selectionChanged and
     * hasSelecting only after addJavascriptInterface registers this view as TextSelection, and
     * hasSelecting needs activity to post to the UI thread.
     */
    public void init(Activity activity, OnClickSelectListener onClickSelectListener) {
        this.activity = activity;
        this.onClickSelectListener = onClickSelectListener;
        selectActionModeCallback = new SelectActionModeCallback(this);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        addJavascriptInterface(this, "TextSelection");
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // Whatever callback the platform supplies is ignored; the mode always starts with
        // selectActionModeCallback and is kept in actionMode so that hasSelecting can finish it
        // later.
        return actionMode = super.startActionMode(selectActionModeCallback);
    }

    @Override
    public boolean performLongClick() {
        // Returning true marks every long click as handled without running View's default
        // long-click behaviour.
        return true;
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        this.data = data;
        // <br> becomes a newline before delHTMLTagSimple runs, so line breaks reach getText as
        // newline characters.
        simpleText = HtmlCutTagUtil.delHTMLTagSimple(data.replace("<br>", "\n"));
        super.loadDataWithBaseURL(baseUrl, String.format(HTML_HEAD, data), mimeType, encoding, historyUrl);
    }

    public void setHtml(String data) {
        loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
    }

    public String getHtml() {
        return data;
    }

    public String getText() {
        return simpleText;
    }

    public void setOnClickSelectListener(OnClickSelectListener onClickSelectListener) {
        this.onClickSelectListener = onClickSelectListener;
    }

    /**
     * Each message, whatever its what value, makes the page script check for a selection; the
     * answer returns asynchronously through hasSelecting.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadUrl("javascript: android.selection.hasSelecting();");
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean touchEvent = super.dispatchTouchEvent(event);
        LogUtils.info("dispatchTouchEvent event.getAction()-->" + event.getAction());
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The check is queued 400 ms after each finger lift, after the touch has already been
            // dispatched to the page.
            handler.sendEmptyMessageDelayed(1, 400);
        }
        return touchEvent;
    }




    public interface OnClickSelectListener {
        void onClickSelect(String select);
    }

    @JavascriptInterface
    public void selectionChanged(String rect, String text) {
        LogUtils.info(" text-->" + text);
        if (onClickSelectListener != null) {
            onClickSelectListener.onClickSelect(text);
        }
    }

    @JavascriptInterface
    public void hasSelecting(boolean hasSelecting) {
        LogUtils.info("hasSelecting-->" + hasSelecting);
        if (!hasSelecting) {
            // JavaScript interface calls arrive off the UI thread, so finishing the action mode is
            // posted to the activity; nothing happens while a selection still exists.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                }
            });
        }
    }

}
