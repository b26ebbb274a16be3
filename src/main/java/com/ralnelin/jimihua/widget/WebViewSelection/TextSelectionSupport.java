package com.ralnelin.jimihua.widget.WebViewSelection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 网页文字选择
 * 
 * A long press on the WebView selects the word under the finger through the page script
 * assets/WebViewSelection/android.selection.js, which this class puts into the page and which
 * reports back through the JavaScript interface "TextSelection" (TextSelectionControlListener).
 * While text is selected, the two handles of layout selection_drag_layer sit at the ends of the
 * selection; dragging one moves that end. The selection is reported to the SelectionListener when
 * it starts, every time it is made or a handle is dropped, and when it ends. A tap on the page or
 * endSelectionMode() ends it.
 * 
 * The handles lie in a layer added to the WebView itself, so they scroll with the content.
 * Positions from the page are CSS pixels of the document; they become view pixels through the
 * page scale.
 */
@SuppressWarnings("deprecation")
public class TextSelectionSupport implements TextSelectionControlListener, DragListener, DragSource,
		View.OnTouchListener, View.OnLongClickListener {

	private static final String SCRIPT_ASSET = "WebViewSelection/android.selection.js";
	private static final String HANDLE_START = "start";
	private static final String HANDLE_END = "end";

	/**
	 * 选择监听
	 */
	public interface SelectionListener {
		void startSelection();

		/**
		 * The bounds are view pixels of the WebView's content.
		 */
		void selectionChanged(int top, int left, int right, int bottom, String selectedText);

		void endSelection();
	}

	private Activity mActivity;
	private WebView mWebView;
	private SelectionListener mSelectionListener;
	private DragController mDragController;
	private View mDragLayer;
	private View mStartHandle;
	private View mEndHandle;
	private String mScript;
	private final int mTouchSlop;
	private float mScale;// 页面缩放比例
	private boolean mSelecting = false;
	private boolean mLongClicked = false;
	private float mDownX, mDownY;
	private String mDraggingHandle;// 正在拖动的游标
	private String mSelectedText = "";
	private JSONObject mLeftBounds, mRightBounds;// 选区首尾位置

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface", "ClickableViewAccessibility" })
	public TextSelectionSupport(Activity activity, WebView webView) {
		mActivity = activity;
		mWebView = webView;
		mScale = activity.getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(this, "TextSelection");
		webView.setOnTouchListener(this);
		webView.setOnLongClickListener(this);

		mDragLayer = LayoutInflater.from(activity).inflate(R.layout.selection_drag_layer, null);
		mStartHandle = mDragLayer.findViewById(R.id.startHandle);
		mEndHandle = mDragLayer.findViewById(R.id.endHandle);
		mStartHandle.setTag(HANDLE_START);
		mEndHandle.setTag(HANDLE_END);
		mStartHandle.setOnTouchListener(this);
		mEndHandle.setOnTouchListener(this);
		mDragLayer.setVisibility(View.GONE);
		webView.addView(mDragLayer, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));

		DragController dragController = new DragController();
		dragController.setDragListener(this);
		setDragController(dragController);
	}

	public void setSelectionListener(SelectionListener listener) {
		mSelectionListener = listener;
	}

	/**
	 * Forwarded from WebViewClient.onScaleChanged.
	 */
	public void onScaleChanged(float oldScale, float newScale) {
		mScale = newScale;
		if (mSelecting) {
			positionHandles();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		mLongClicked = true;
		loadScript();
		mWebView.loadUrl("javascript:android.selection.longTouch(" + mDownX / mScale + "," + mDownY / mScale + ");");
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == mWebView) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				mDownY = event.getY();
				mLongClicked = false;
				break;
			case MotionEvent.ACTION_UP:
				// A tap on the page, not the end of the long press, clears the selection.
				if (mSelecting && !mLongClicked && Math.abs(event.getX() - mDownX) < mTouchSlop
						&& Math.abs(event.getY() - mDownY) < mTouchSlop) {
					endSelectionMode();
				}
				break;
			}
			return false;
		}
		// A handle.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.getParent().requestDisallowInterceptTouchEvent(true);
			mDragController.startDrag(v, this, v.getTag(), DragController.DragBehavior.MOVE, event);
		}
		return mDragController.onTouchEvent(event);
	}

	/**
	 * Puts the selection script into the page; the script keeps itself if it is already there.
	 */
	private void loadScript() {
		if (mScript == null) {
			try {
				InputStream in = mActivity.getAssets().open(SCRIPT_ASSET);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				mScript = out.toString("UTF-8");
			} catch (IOException e) {
				LogUtils.info("selection script-->" + e.getMessage());
				return;
			}
		}
		mWebView.loadUrl("javascript:" + mScript);
	}

	/**
	 * 结束选择
	 */
	@JavascriptInterface
	@Override
	public void endSelectionMode() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!mSelecting) {
					return;
				}
				mSelecting = false;
				mDragLayer.setVisibility(View.GONE);
				mWebView.loadUrl("javascript:android.selection.clearSelection();");
				if (mSelectionListener != null) {
					mSelectionListener.endSelection();
				}
			}
		});
	}

	@JavascriptInterface
	@Override
	public void startSelectionMode() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mSelecting = true;
				// The layer covers the whole content, so handles far down the page still get
				// touches.
				int contentHeight = (int) (mWebView.getContentHeight() * mScale);
				mDragLayer.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						Math.max(contentHeight, mWebView.getHeight()), 0, 0));
				mDragLayer.setVisibility(View.VISIBLE);
				if (mSelectionListener != null) {
					mSelectionListener.startSelection();
				}
			}
		});
	}

	/**
	 * Called by the page with the selected text and the bounds of its first and last character as
	 * JSON {"left","top","right","bottom"} in document CSS pixels.
	 */
	@JavascriptInterface
	@Override
	public void selectionChanged(final String rangeText, final String handleLeft, final String handleRight,
			boolean isReverseSelection) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mLeftBounds = new JSONObject(handleLeft);
					mRightBounds = new JSONObject(handleRight);
				} catch (JSONException e) {
					jsError("selectionChanged " + e.getMessage());
					return;
				}
				mSelectedText = rangeText;
				positionHandles();
				// While a handle is held the listener waits for the drop.
				if (mDraggingHandle == null) {
					notifySelection();
				}
			}
		});
	}

	/**
	 * The page's viewport width in CSS pixels, from which the page scale follows.
	 */
	@JavascriptInterface
	@Override
	public void setContentWidth(final float contentWidth) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (contentWidth > 0 && mWebView.getWidth() > 0) {
					mScale = mWebView.getWidth() / contentWidth;
				}
			}
		});
	}

	@JavascriptInterface
	@Override
	public void jsError(String error) {
		LogUtils.info("selection js error-->" + error);
	}

	@JavascriptInterface
	@Override
	public void jsLog(String log) {
		LogUtils.info("selection js-->" + log);
	}

	/**
	 * Puts the start handle under the first character (its right edge at the selection's left
	 * edge) and the end handle under the last one. The handle being dragged stays with the finger.
	 */
	private void positionHandles() {
		if (mLeftBounds == null || mRightBounds == null) {
			return;
		}
		if (!HANDLE_START.equals(mDraggingHandle)) {
			mStartHandle.setX(px(mLeftBounds, "left") - mStartHandle.getWidth());
			mStartHandle.setY(px(mLeftBounds, "bottom"));
		}
		if (!HANDLE_END.equals(mDraggingHandle)) {
			mEndHandle.setX(px(mRightBounds, "right"));
			mEndHandle.setY(px(mRightBounds, "bottom"));
		}
	}

	private void notifySelection() {
		if (mSelectionListener != null && mLeftBounds != null) {
			mSelectionListener.selectionChanged(px(mLeftBounds, "top"), px(mLeftBounds, "left"),
					px(mRightBounds, "right"), px(mRightBounds, "bottom"), mSelectedText);
		}
	}

	private int px(JSONObject bounds, String name) {
		return (int) (bounds.optDouble(name) * mScale);
	}

	@Override
	public void onDragStart(DragSource source, Object info, DragController.DragBehavior behavior) {
		mDraggingHandle = (String) info;
	}

	/**
	 * Moves the dragged end of the selection to the text half a line above the handle.
	 */
	@Override
	public void onDragging() {
		if (mLeftBounds == null) {
			return;
		}
		boolean start = HANDLE_START.equals(mDraggingHandle);
		View handle = start ? mStartHandle : mEndHandle;
		JSONObject bounds = start ? mLeftBounds : mRightBounds;
		float lineHeight = px(bounds, "bottom") - px(bounds, "top");
		float x = (start ? handle.getX() + handle.getWidth() : handle.getX()) - mWebView.getScrollX();
		float y = handle.getY() - lineHeight / 2 - mWebView.getScrollY();
		mWebView.loadUrl("javascript:android.selection." + (start ? "setStartPos(" : "setEndPos(") + x / mScale
				+ "," + y / mScale + ");");
	}

	@Override
	public void onDragEnd() {
		mDraggingHandle = null;
	}

	@Override
	public boolean allowDrag() {
		return mSelecting;
	}

	/**
	 * The dropped handle snaps to its end of the selection, and the listener hears the result.
	 */
	@Override
	public void onDropCompleted(View location, boolean success) {
		positionHandles();
		notifySelection();
	}

	@Override
	public void setDragController(DragController dragger) {
		mDragController = dragger;
	}
}
