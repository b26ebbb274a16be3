/*
 * Shared AsyncTask base that gives each task its own Gson instance and adds no behaviour beyond
 * that.
 */
package com.ralnelin.jimihua.common;

import android.os.AsyncTask;

import com.google.gson.Gson;

/**
 * 所有后台任务的基类，子类在 onPostExecute 中把结果发给 Handler；gson 供子类解析服务器返回
 */
public abstract class CommonAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	protected Gson gson = new Gson();

}
