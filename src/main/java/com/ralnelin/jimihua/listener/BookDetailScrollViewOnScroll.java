/*
 * Fades in the title bar background and its divider line as a ScrollView scrolls, by turning the
 * vertical scroll offset into an alpha value. The constructor finds both views in the activity and
 * converts 90 dp to pixels. onScrollChanged keeps alpha at 0 at or above the top, scales it
 * linearly over the first 90 dp, and holds it at 255 beyond that.
 */
package com.ralnelin.jimihua.listener;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ScrollView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.widget.ListenerScrollView;

/**
 * 书籍详情页面滚动监听
 * 
 * 
 */
public class BookDetailScrollViewOnScroll implements ListenerScrollView.OnScrollChangedListener {

    /**
     * Last alpha applied to both views. The two end branches compare against it so that repeated
     * callbacks past either end do not repaint.
     */
    private int alpha = 0;
    private float height;
    private View titleBgView;
    private View titleLine;
    
    private Activity activity;

    public BookDetailScrollViewOnScroll(Activity activity) {
        this.activity = activity;
        titleBgView = activity.findViewById(R.id.view_title_bg);
        titleLine = activity.findViewById(R.id.view_title_line);
        
        height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, activity.getResources().getDisplayMetrics());
    }

    @Override
    public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
        if(y <= 0) {   
            if(alpha != 0) {
                alpha = 0;
                titleBgView.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
                titleLine.setBackgroundColor(Color.argb(alpha, 212, 212, 212));
            }
        } else if(y <= height) {
            // y is an int and height a float, so this is float division. For example, at density 2
            // height is 180 px, and y = 90 gives a scale of 0.5 and an alpha of (int) 127.5 = 127.
            float scale = y / height;
            alpha = (int) (255 * scale);
            titleBgView.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
            titleLine.setBackgroundColor(Color.argb(alpha, 212, 212, 212));
        } else {
            if(alpha != 255) {
                alpha = 255;
                titleBgView.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
                titleLine.setBackgroundColor(Color.argb(alpha, 212, 212, 212));
            }
        }
       
    }
}
