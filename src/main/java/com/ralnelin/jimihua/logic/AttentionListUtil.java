/*
 * Builds a follow list of 36 Attention entries locally, without any request, and posts it to the
 * Handler as GET_ATTENTION_LIST. Each entry gets a numbered user name, a type that cycles through
 * 0, 1 and 2 with a matching label, and an avatar path derived from its index.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.been.Attention;
import com.ralnelin.jimihua.common.CommonAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注列表处理类
 * 
 * 
 */
public class AttentionListUtil extends CommonAsyncTask<Void, Void, List<Attention>> {

	public static final int GET_ATTENTION_LIST = 1013;// 获得关注列表

	private Handler handler;

	public AttentionListUtil(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected List<Attention> doInBackground(Void... params) {
		List<Attention> result = new ArrayList<Attention>();
		Attention attention;
		for (int i = 0; i < 36; i++) {
			attention = new Attention();
			attention.userName = "这是一个美丽的误会" + i;
			// Types repeat every three entries. For example, i = 4 gives type 1 and the second
			// label, and i = 35 gives type 2.
			attention.type = i % 3;
			switch (attention.type) {
			case 0:
				attention.typeName = "脑洞";
				break;
			case 1:
				attention.typeName = "小说";
				break;
			case 2:
				attention.typeName = "创意";
				break;
			}
			attention.userAvatar = "http://img.example/userImages/" + i + ".jpg";
			result.add(attention);
		}
		return result;
	}

	@Override
	protected void onPostExecute(List<Attention> result) {
		super.onPostExecute(result);
		handler.obtainMessage(GET_ATTENTION_LIST, result).sendToTarget();
	}
}
