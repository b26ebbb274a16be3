package com.ralnelin.jimihua.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import java.util.ArrayList;

/**
 * Callbacks an activity implements to receive UI handler messages and broadcasts; setupActions
 * supplies the broadcast actions it listens for.
 */
public interface IActivity {

    /**
     * Handle message from the UI Handler<br>
     * Note: When extend a new activity, this method need to override
     * 
     * @param msg
     *            The message from message handler
     */
    public void handleUiMessage(Message msg);


    /**
     * Handle message from the BroadcastReceiver<br>
     * Note: When extend a new activity, this method need to override
     * 
     * @param context
     *            Application context
     * @param intent
     *            Intent message(data include)
     */
    public void handleBroadcast(Context context, Intent intent);

    /**
     * Setup the user wanted broadcast action<br>
     * Note: When extend a new activity, this method need to override
     * 
     * @param actions
     *            The broadcast actions to listen for
     */
    public void setupActions(ArrayList<String> actions);

}
