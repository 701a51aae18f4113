// Stand-in for the Umeng push SDK: the activity vendor channels open for an offline push message.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;

public class UmengNotifyClickActivity extends Activity {

    public void onMessage(Intent intent) {
    }
}
