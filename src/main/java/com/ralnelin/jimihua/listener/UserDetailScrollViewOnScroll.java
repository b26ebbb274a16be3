/*
 * Fades in the title bar background and its divider line over the first 157 dp of scrolling. The
 * constructor finds both views and converts 157 dp to pixels. onScrollChanged maps the scroll
 * offset to an alpha between 0 and 255, and the alpha field lets the two end ranges skip repeated
 * repaints.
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
 * 用户详情页面滚动监听
 * 
 * 
 */
public class UserDetailScrollViewOnScroll implements ListenerScrollView.OnScrollChangedListener {

    private int alpha = 0;
    private float height;
    private View titleBgView;
    private View titleLine;
    
    private Activity activity;

    public UserDetailScrollViewOnScroll(Activity activity) {
        this.activity = activity;
        titleBgView = activity.findViewById(R.id.view_title_bg);
        titleLine = activity.findViewById(R.id.view_title_line);
        
        // The fade distance in pixels depends on density; at density 2 this is 314 px.
        height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 157, activity.getResources().getDisplayMetrics());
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
            // Float division. At density 2, y = 157 gives a scale of 0.5 and an alpha of 127, with
            // white for the background and gray 212 for the line.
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
