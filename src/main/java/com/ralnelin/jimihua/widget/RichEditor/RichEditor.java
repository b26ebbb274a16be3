package com.ralnelin.jimihua.widget.RichEditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnelin.jimihua.util.HtmlCutTagUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 富文本编辑器
 * 
 * A WebView showing the editor page of assets/RichEditor (a contenteditable body driven by
 * editor.js). Commands go to the page as "javascript:RE.xxx(...)" URLs; commands given before the
 * page has loaded wait and run, in order, once it has. The page calls back through the
 * JavaScript interface "RichEditor": textChanged(html) after every edit and stateChanged(types)
 * when the decoration at the caret changes.
 * 
 * The editor's HTML and its plain text are also kept here. setHtml and the insert calls record
 * what they add (at the end, where focusEditor puts the caret), and every textChanged from the
 * page replaces the record with the page's own HTML.
 */
public class RichEditor extends WebView {

	/** 编辑器页面 */
	private static final String SETUP_HTML = "file:///android_asset/RichEditor/editor.html";
	private static final String CALLBACK_NAME = "RichEditor";

	/**
	 * 文字修饰类型
	 */
	public enum Type {
		BOLD, ITALIC
	}

	/**
	 * 内容改变监听
	 */
	public interface OnTextChangeListener {
		void onTextChange(String text);
	}

	/**
	 * 文字修饰状态改变监听
	 */
	public interface OnDecorationStateListener {
		void onStateChangeListener(String text, List<Type> types);
	}

	/**
	 * 页面加载完成监听
	 */
	public interface AfterInitialLoadListener {
		void onAfterInitialLoad(boolean isReady);
	}

	private boolean isReady = false;
	private List<String> pendingScripts = new ArrayList<String>();
	private volatile String mHtml = "";
	private volatile String mText = "";
	private OnTextChangeListener mTextChangeListener;
	private OnDecorationStateListener mDecorationStateListener;
	private AfterInitialLoadListener mLoadListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public RichEditor(Context context) {
		super(context);
		init();
	}

	public RichEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	private void init() {
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		getSettings().setJavaScriptEnabled(true);
		setWebChromeClient(new WebChromeClient());
		setWebViewClient(new EditorWebViewClient());
		addJavascriptInterface(this, CALLBACK_NAME);
		loadUrl(SETUP_HTML);
	}

	private class EditorWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			isReady = SETUP_HTML.equalsIgnoreCase(url);
			if (isReady) {
				// The commands given while the page was loading run first, so the listener sees
				// the editor in its set-up state.
				List<String> scripts = new ArrayList<String>(pendingScripts);
				pendingScripts.clear();
				for (String script : scripts) {
					loadUrl(script);
				}
			}
			if (mLoadListener != null) {
				mLoadListener.onAfterInitialLoad(isReady);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links in the content are not followed inside the editor.
			return true;
		}
	}

	/**
	 * Called by the page, on its own thread, with the editor's HTML after every edit.
	 */
	@JavascriptInterface
	public void textChanged(final String html) {
		setContent(html);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mTextChangeListener != null) {
					mTextChangeListener.onTextChange(html);
				}
			}
		});
	}

	/**
	 * Called by the page, on its own thread, with the decorations at the caret, comma separated
	 * type names such as "BOLD,ITALIC" ("" for none).
	 */
	@JavascriptInterface
	public void stateChanged(final String state) {
		final List<Type> types = new ArrayList<Type>();
		for (String name : state.split(",")) {
			for (Type type : Type.values()) {
				if (type.name().equalsIgnoreCase(name.trim())) {
					types.add(type);
				}
			}
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDecorationStateListener != null) {
					mDecorationStateListener.onStateChangeListener(state, types);
				}
			}
		});
	}

	private void setContent(String html) {
		mHtml = html == null ? "" : html;
		mText = HtmlCutTagUtil.delHTMLTagSimple(mHtml);
	}

	public void setOnTextChangeListener(OnTextChangeListener listener) {
		mTextChangeListener = listener;
	}

	public void setOnDecorationChangeListener(OnDecorationStateListener listener) {
		mDecorationStateListener = listener;
	}

	public void setOnInitialLoadListener(AfterInitialLoadListener listener) {
		mLoadListener = listener;
	}

	/**
	 * 设置内容
	 */
	public void setHtml(String contents) {
		setContent(contents);
		exec("RE.setHtml(" + quote(mHtml) + ");");
	}

	public String getHtml() {
		return mHtml;
	}

	/**
	 * 纯文本内容
	 */
	public String getText() {
		return mText;
	}

	/**
	 * 纯文本的前count个字符
	 */
	public String getSubText(int count) {
		String text = mText;
		return text.length() > count ? text.substring(0, count) : text;
	}

	/**
	 * 纯文本长度(字数)
	 */
	public int length() {
		return mText.length();
	}

	public void setPlaceholder(String placeholder) {
		exec("RE.setPlaceholder(" + quote(placeholder) + ");");
	}

	/**
	 * @param px 字号(CSS像素)
	 */
	public void setEditorFontSize(int px) {
		exec("RE.setFontSize(" + px + ");");
	}

	public void setAlignLeft() {
		exec("RE.setAlignLeft();");
	}

	public void setBold() {
		exec("RE.setBold();");
	}

	public void setItalic() {
		exec("RE.setItalic();");
	}

	/**
	 * 聚焦并把光标放到上次的位置(首次为末尾)
	 */
	public void focusEditor() {
		requestFocus();
		exec("RE.focus();");
	}

	public void insertImage(String url, String alt) {
		insertHtml("<img src=\"" + attribute(url) + "\" alt=\"" + attribute(alt) + "\" style=\"max-width:100%\">");
	}

	/**
	 * 插入表情
	 * 
	 * @param url 相对编辑器页面的图片路径, 如"emotion/e_0.png"
	 */
	public void insertEmotion(String url, String alt) {
		insertHtml("<img src=\"" + attribute(url) + "\" alt=\"" + attribute(alt) + "\" style=\"width:24px;height:24px;vertical-align:middle\">");
	}

	/**
	 * 插入引用
	 */
	public void insertQuote(String html) {
		insertHtml("<blockquote>" + html + "</blockquote><br>");
	}

	/**
	 * 在光标处插入html
	 */
	public void insertHtml(String html) {
		setContent(mHtml + html);
		exec("RE.insertHtml(" + quote(html) + ");");
	}

	private void exec(String script) {
		String url = "javascript:" + script;
		if (isReady) {
			loadUrl(url);
		} else {
			pendingScripts.add(url);
		}
	}

	/**
	 * Makes a JavaScript string literal. Every character that a javascript: URL could change
	 * (percent signs, line breaks, '#', quotes) is written as a \\u escape.
	 */
	private static String quote(String value) {
		StringBuilder sb = new StringBuilder("'");
		if (value != null) {
			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);
				if (Character.isLetterOrDigit(c) || c == ' ') {
					sb.append(c);
				} else {
					sb.append(String.format("\\u%04x", (int) c));
				}
			}
		}
		return sb.append('\'').toString();
	}

	private static String attribute(String value) {
		return value == null ? "" : value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}
