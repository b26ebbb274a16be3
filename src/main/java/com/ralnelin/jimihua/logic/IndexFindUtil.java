/*
 * Builds six home-page Finded entries in memory, with random numeric prefixes, and posts them to
 * the Handler as GET_INDEX_FIND. Each run yields different text.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.been.Finded;
import com.ralnelin.jimihua.common.CommonAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 获取首页发现
 */
public class IndexFindUtil extends CommonAsyncTask<Void,Void,List<Finded>> {
    
    public static final int GET_INDEX_FIND=1013;
    private Handler handler;
    
    public IndexFindUtil(Handler handler) {
        this.handler=handler;
    }
    
    @Override
    protected List<Finded> doInBackground(Void... params) {
        List<Finded> result = new ArrayList<>();
        Random random=new Random();
        for (int i=0;i<6;i++){
            Finded finded=new Finded();
            // nextInt(6000) gives a value from 0 to 5999. A fresh one is prefixed to the name, the
            // text and the novel name.
            finded.userName=random.nextInt(6000)+"这是一个美丽的误会";
            finded.inspiration=random.nextInt(6000)+"在自定义ViewGroup中，很多效果都包含用户手指去拖动其内部的某个View(eg:侧滑菜单等)，针对具体的需要去写好onInterceptTouchEvent和onTouchEvent这两个方法是一件很不容易的事，需要自己去处理：多手指的处理、加速度检测等等。\n" +
                    "好在官方在v4的支持包中提供了ViewDragHelper这样一个类来帮助我们方便的编写自定义ViewGroup。简单看一下它的注释：";
            finded.novelName=random.nextInt(6000)+"灵感来自这里这里"+i;
            // type is a string cycling through "0", "1", "2", "0", "1", "2".
            finded.type=(i%3)+"";
            // The avatar index is random in 0 to 9 and independent of i, so entries can share an
            // image.
            finded.avatar="http://img.reader.example/userImages/"+random.nextInt(10)+".jpg";
            result.add(finded);
        }
        return result;
    }
    
    @Override
    protected void onPostExecute(List<Finded> result) {
        super.onPostExecute(result);
        handler.obtainMessage(GET_INDEX_FIND,result).sendToTarget();
    }
}
