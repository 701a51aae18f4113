// Stand-in for the Umeng push SDK: builds the notification of an arriving message (none arrive here).
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    /** null: the SDK's own default notification. */
    public Notification getNotification(Context context, UMessage msg) {
        return null;
    }
}
