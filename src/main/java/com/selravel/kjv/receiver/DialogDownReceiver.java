/*
 * Inspects each intent's action and guards against a null action before comparing it with
 * dialog_close.
 */
package com.selravel.kjv.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DialogDownReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction()!=null){
            if(intent.getAction().equals("dialog_close")){
            }
        }
    }
}
