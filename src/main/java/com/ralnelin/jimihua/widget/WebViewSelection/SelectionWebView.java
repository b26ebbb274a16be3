/*
 * Shows HTML in a WebView whose text selection is driven by TextSelectionSupport, and floats a
 * collect popup above the selection. TextSelectionSupport reports selection changes through the
 * SelectionListener methods. selectionChanged places BtPopWindowLikeNum using the selection
 * rectangle, the enclosing ScrollView's scroll position, and the heights of the header and tag
 * views found in the activity. Tapping the popup ends selection mode and reports the selected
 * text, with its offsets in the tag-stripped text, to OnClickSelectListener. init must run before
 * the view is measured, because measuring reads the views that init looks up.
 */
package com.ralnelin.jimihua.widget.WebViewSelection;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.util.HtmlCutTagUtil;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.widget.FlowLayout;

public class SelectionWebView extends WebView implements TextSelectionSupport.SelectionListener, View.OnClickListener {

    public final String HTML_PATH = "file:///android_asset/WebViewSelection/";
    /**
     * Only the stylesheet is referenced; %1$s receives the caller's HTML inside the styled div.
     */
    public final String HTML_HEAD = "" +
            "<!DOCTYPE HTML>" +
            "<head>" +
            "<meta charset=\"utf-8\"/>" +
            "<title>content</title>" +
            "<link rel=\"stylesheet\" href=\"" + HTML_PATH + "css/sample.css\"/>" +
            "<div style='line-height:1.5;font-size:17px;color:#333333;margin:20px 20px 40px 20px;'>%1$s</div>";

    private String data = "";
    private String simpleText = "";
    /**
     * Last text reported by selectionChanged; onClick searches simpleText for it.
     */
    private String selectText = "";
    private TextSelectionSupport mTextSelectionSupport;
    private OnClickSelectListener onClickSelectListener;
    private Activity mActivity;
    /**
     * Held here instead of on View, so that only performLongClick decides when it runs.
     */
    private View.OnLongClickListener onLongClickListener;
    private BtPopWindowLikeNum pop;

    public SelectionWebView(Context context) {
        super(context);
    }

    public SelectionWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectionWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(Activity activity, OnClickSelectListener onClickSelectListener) {
        this.mActivity = activity;
        this.onClickSelectListener = onClickSelectListener;
        // The popup gets this view as its click listener, so a tap on it lands in onClick.
        pop = new BtPopWindowLikeNum(getContext(), this, getContext().getString(R.string.collection), this);
        mTextSelectionSupport = new TextSelectionSupport(activity, this);
        mTextSelectionSupport.setSelectionListener(this);
        // These ids must exist in the activity's layout: initTop tolerates a missing header or tag
        // view, but it requires detailSv.
        detailSv = (ScrollView) mActivity.findViewById(R.id.sv_detail);
        headRl = (RelativeLayout) mActivity.findViewById(R.id.rl_head);
        tagsFl = (FlowLayout) mActivity.findViewById(R.id.fl_tags);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                // Zoom changes are forwarded to TextSelectionSupport with both the old and the new
                // scale.
                mTextSelectionSupport.onScaleChanged(oldScale, newScale);
            }
        });
    }

    /**
     * top holds the header height plus the tag height, and detailTop holds the ScrollView's top;
     * selectionChanged has a parameter also named top, so there the field is reached as this.top.
     */
    private int top = 0, detailTop = 0;
    private ScrollView detailSv;
    private RelativeLayout headRl;
    private FlowLayout tagsFl;
    
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Offsets are recomputed on every measure, because view heights read 0 until layout has
		// happened.
		initTop();
	}

	private void initTop() {
		detailTop= detailSv.getTop();
		LogUtils.info(" detailTop-->" + detailTop);
		int headHeight= headRl !=null?headRl.getHeight():0;
		int tagsHeight= tagsFl !=null?tagsFl.getHeight():0;
		top = headHeight+tagsHeight;
	}
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	return super.onTouchEvent(event);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        this.data = data;
        // Runs of two or more spaces are collapsed to one, as well as <br> turning into newlines;
        // simpleText is what onClick searches for the selected text.
        simpleText = HtmlCutTagUtil.delHTMLTagSimple(data.replace("<br>", "\n").replaceAll(" {2,}", " "));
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

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // Returning null keeps the platform's selection action bar from appearing; the popup takes
        // its place.
        return null;
    }


    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        this.onLongClickListener = l;
    }

    @Override
    public boolean performLongClick() {
        LogUtils.info("performLongClick");
        // The stored listener runs here, and true is always returned, so the long click counts as
        // handled.
        if (onLongClickListener != null) {
            onLongClickListener.onLongClick(this);
        }
        return true;
    }

    @Override
    public void startSelection() {

    }

    @Override
    public void selectionChanged(int top, int left, int right, int bottom, String selectedText) {
        selectText = selectedText;
        LogUtils.info("select    top-->" + top + " left-->" + left + " right-->" + right + " bottom-->" + bottom);
        LogUtils.info("popY      top-->" + top + " this.getScrollY()-->" + this.getScrollY()
                + " pop.height-->" + pop.getHeight(this.getWidth(), (int)this.getY() + this.getHeight())
                + " this.getwidth-->" + this.getWidth() + " getY-->" + this.getY() + " ");
        initTop();
        // Example: a selection top of 500, a ScrollView scrollY of 200, a popup height of 90 (a
        // third is 30) and a header-plus-tags height of 300 give y = 500 - 200 + 30 + 300 = 630.
        int y = top - detailSv.getScrollY()
                + pop.getHeight(this.getWidth(), (int)this.getY() + this.getHeight()) / 3
                + this.top;//弹出框高度的1/3
        // y is clamped to at least detailTop, the ScrollView's top within its parent.
        y = Math.max(y, detailTop);//最小值为detailTop
        // Any earlier popup is closed first, so only one is on screen after each change.
        pop.dismiss();
        // A zero-height rectangle centres the popup on the selection's horizontal midpoint: left
        // 100, right 300 and a popup width of 200 give x = 200 - 100 = 100.
        if (bottom - top == 0) {//选区高度为0
            int x = (right + left) / 2 - pop.getWidth(this.getWidth(), this.getHeight()) / 2;//中间居中
            LogUtils.info("x-->" + x + " y-->" + y + " getY()-->" + this.getY());
            pop.showAtLocation(SelectionWebView.this, Gravity.NO_GRAVITY, x, y);
        } else {
            // Otherwise the popup is centred on the screen: a 1080-pixel screen width and a popup
            // width of 200 give x = 540 - 100 = 440.
            int x = ScreenSizeUtil.getScreenWidth(mActivity) / 2 - pop.getWidth(this.getWidth(), this.getHeight()) / 2;//屏幕中央
            LogUtils.info("x-->" + x + " y-->" + y);
            pop.showAtLocation(SelectionWebView.this, Gravity.NO_GRAVITY, x, y);
        }
    }


    @Override
    public void endSelection() {
        pop.dismiss();
    }

    @Override
    protected void onDetachedFromWindow() {
        // pop is null if init never ran; dismissing before detach keeps the popup from outliving
        // the view's window.
        if (pop != null) pop.dismiss();
        super.onDetachedFromWindow();
    }

    public interface OnClickSelectListener {
        void onClickSelect(int index, int end, String select);
    }

    @Override
    public void onClick(View v) {
        pop.dismiss();
        // Selection mode ends before the listener is told, so the listener sees the view already
        // out of selection.
        mTextSelectionSupport.endSelectionMode();
        if (onClickSelectListener != null) {
            LogUtils.info("simpleText-->" + simpleText);
            // indexOf returns the first occurrence, so repeated text reports the earliest match;
            // if the text is absent, start is -1 and end is length minus 1.
            int start = simpleText.indexOf(selectText);
            onClickSelectListener.onClickSelect(start, start + selectText.length(), selectText);
        }
    }

}
