/*
 * Builds six home-page Attention entries in memory, without any network or cache access, and posts
 * the list to the Handler as GET_INDEX_ATTENTION.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.been.Attention;
import com.ralnelin.jimihua.common.CommonAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取首页关注
 */
public class IndexAttentionUtil extends CommonAsyncTask<Void,Void,List<Attention>> {
    
    public static final int GET_INDEX_ATTENTION=1013;
    private Handler handler;
    
    public IndexAttentionUtil(Handler handler) {
        this.handler=handler;
    }
    
    @Override
    protected List<Attention> doInBackground(Void... params) {
        List<Attention> result = new ArrayList<>();
        for (int i=0;i<6;i++){
            Attention attention=new Attention();
            attention.userName="这是一个美丽的误会"+i;
            // type alternates 0, 1, 0, 1, 0, 1 across the six entries.
            attention.type=i%2;
            attention.intro="在自定义ViewGroup中，很多效果都包含用户手指去拖动其内部的某个View(eg:侧滑菜单等)，针对具体的需要去写好onInterceptTouchEvent和onTouchEvent这两个方法是一件很不容易的事，需要自己去处理：多手指的处理、加速度检测等等。\n" +
                    "好在官方在v4的支持包中提供了ViewDragHelper这样一个类来帮助我们方便的编写自定义ViewGroup。简单看一下它的注释：";
            // i runs from 0 to 5, so the single appended digit yields minute values 00 to 05.
            attention.date="2015-12-12 12:0"+i;
            // Each entry's avatar path ends in its own index, from 0.jpg to 5.jpg.
            attention.userAvatar="http://img.reader.example/userImages/"+i+".jpg";
            result.add(attention);
        }
        return result;
    }
    
    @Override
    protected void onPostExecute(List<Attention> result) {
        super.onPostExecute(result);
        handler.obtainMessage(GET_INDEX_ATTENTION,result).sendToTarget();
    }
}
