/*
 * Contract for fragments that handle broadcasts and handler messages on the UI thread and declare
 * which broadcast actions they want.
 */
package com.ralnelin.jimihua.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import java.util.ArrayList;

public interface IFragment {
	public void handleBroadcast(Context context, Intent intent);
	public void handleUiMessage(Message msg);
	public void setupActions(ArrayList<String> actions);
}
