/*
 * Static helpers that take a Message from the handler's pool, set what, arg1 and an optional
 * object, and send it to that handler. The three-argument form leaves the object unset.
 */
package com.jalrevik.utils;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

public class Common {

    public static   final   int HANDLER_WHAT_GET_APPKEY =1002;

    public static   void    sendMessage(Handler handler, int what, int arg1,@Nullable   Object   obj){
        Message message = handler.obtainMessage();
        message.what = what;
        message.arg1 = arg1;
        if(obj!=null){
            message.obj =   obj;
        }
        message.sendToTarget();
    }


    public static   void    sendMessage(Handler handler, int what, int arg1){
        sendMessage(handler,what,arg1,null);
    }


    public   interface  IDialogButtonClickCallback{
        void  onConfirm();
        void  onCancel();
    }


}
