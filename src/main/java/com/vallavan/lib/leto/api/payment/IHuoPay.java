/*
 * Base for a pluggable payment method: startPay begins a purchase and reports its outcome through
 * the given IPayListener, while the lifecycle hooks are empty defaults that subclasses may
 * override.
 */
package com.vallavan.lib.leto.api.payment;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Keep;

import com.vallavan.lib.leto.api.bean.PayResultBean;

@Keep
public abstract class IHuoPay {
    /**
     * 发起支付
     */
    public  abstract void startPay(Activity act, IPayListener payListener, float buyCoin, PayResultBean result);

    protected void onActivityResult(int requestCode, int resultCode, Intent data){

    }

    protected void onDestory(){

    }

    protected void onResume(){

    }
}
