/*
 * Popup window holding one clickable TextView with the given text, used as a small button over
 * selected text. The constructor inflates and configures the window. getWidth and getHeight
 * measure the text view within given bounds, so a caller can position the window before it is
 * shown.
 */
package com.ralnelin.jimihua.widget.WebViewSelection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnelin.jimihua.R;

public class BtPopWindowLikeNum extends PopupWindow {
	private final TextView mRootView;
	private Context context;
	private View.OnClickListener onClickListener;

	public BtPopWindowLikeNum(Context context, View.OnClickListener onClickListener,String text,View anchorView) {
		this.context = context;
		this.onClickListener = onClickListener;
		// 设置显示的菜单
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The root of R.layout.popup must be a TextView, or this cast fails.
		mRootView = (TextView) inflater.inflate(R.layout.popup, null);
		mRootView.setText(text);
		// 设置SelectPicPopupWindow的View
		this.setContentView(mRootView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setTouchable(true);
		// A non-null background, even one without a bitmap, lets the outside-touch setting below
		// dismiss the popup on platform versions that need a background for that.
		this.setBackgroundDrawable(new BitmapDrawable(context.getResources(),
				(Bitmap) null));
		this.setOutsideTouchable(true);
		if (onClickListener != null) {
			// Clicks land on the text view itself, so the window's whole content acts as the
			// button.
			mRootView.setOnClickListener(onClickListener);
		}
	}
    //根据自己布局大小设置
	public int getWidth(int displayWidth,int displayHeight) {
		 //计算出控件的高与宽度    
	    int widthSpec = View.MeasureSpec.makeMeasureSpec(displayWidth, View.MeasureSpec.AT_MOST);     
	    int heightSpec = View.MeasureSpec.makeMeasureSpec(displayHeight, View.MeasureSpec.AT_MOST); 
	    // The view is measured with AT_MOST specs because it is not laid out before being shown:
	    // with a 1080-pixel bound and text needing 200 pixels, the result is 200, and wider text
	    // is capped at 1080.
	    mRootView.measure(widthSpec, heightSpec);             
		return mRootView.getMeasuredWidth();
	}
    //根据自己布局大小设置
	public int getHeight(int displayWidth,int displayHeight) {
		 //计算出控件的高与宽度    
	    int widthSpec = View.MeasureSpec.makeMeasureSpec(displayWidth, View.MeasureSpec.AT_MOST);     
	    int heightSpec = View.MeasureSpec.makeMeasureSpec(displayHeight, View.MeasureSpec.AT_MOST); 
	    // Same measurement as getWidth; each call remeasures, so the result follows the current
	    // text.
	    mRootView.measure(widthSpec, heightSpec);             
		return mRootView.getMeasuredHeight();
	}

	public int getLeft() {
		return mRootView.getLeft();
	}

}
