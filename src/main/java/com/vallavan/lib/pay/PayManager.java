/*
 * Maps a payment-type string to an implementation class name and loads that class by reflection,
 * so providers are found at runtime instead of being linked directly. init sets up a process-wide
 * instance and refreshes its application context, and getInstance returns null until init has run.
 * startPay matches the bean's pay type, instantiates the corresponding IHuoPay and hands it the
 * activity, listener, rate and bean.
 */
package com.vallavan.lib.pay;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.widget.Toast;

import com.vallavan.lib.leto.api.bean.PayResultBean;
import com.vallavan.lib.leto.api.payment.IHuoPay;
import com.vallavan.lib.leto.api.payment.IPayListener;
import com.vallavan.lib.leto.trace.LetoTrace;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@Keep
public class PayManager {
    public static PayManager mInstance;
    private Context mContext;

    private static final String TAG = "PayManager";

    /**
     * Keys are the pay-type strings compared with getPaytype; values are class names relative to
     * this class's package, completed in startPay.
     */
    private static Map<String, String> payMap = new HashMap<>();
    static {
        payMap.put("alipay", "impl.AliPayIml");
        payMap.put("spay", "impl.WftPayIml");
        payMap.put("payeco", "impl.EcoPayIml");
        payMap.put("heepay", "impl.HeepayPayIml");
        payMap.put("nowpay", "impl.BramelioPayIml");
        payMap.put("zwxpay", "impl.ZwxpayIml");
        payMap.put("unionpay", "impl.UnionpayIml");
        payMap.put("jubaopay", "impl.JuBaoPayIml");
    }


    /**
     * Creates an empty manager; init assigns mContext afterwards.
     */
    public PayManager(Context context) {
    }

    /**
     * Only the first call creates the instance. Every call replaces the stored context with the
     * application context of the one passed in.
     */
    public static PayManager init(Context context) {
        LetoTrace.d(TAG, "PayManager 初始化开始....");
        if (mInstance == null) {
            mInstance = new PayManager(context.getApplicationContext());
        }
        mInstance.mContext = context.getApplicationContext();
        return mInstance;
    }

    public static PayManager getInstance() {
        return mInstance;
    }

    /**
     * Returns true whenever the pay type matches a key, even when loading or starting the
     * implementation throws, in which case a short toast is shown; returns false only for a type
     * that is not in payMap.
     */
    public boolean startPay(final Activity activity, IPayListener payListener, final float rate, final PayResultBean bean) {
        Iterator keys = payMap.keySet().iterator();
        while (keys.hasNext()) {
            String type = (String) keys.next();
            if (bean.getPaytype().equals(type)) {
                try {
                    String clazzName = PayManager.class.getName();
                    // Swaps the simple class name for the mapped suffix. For "alipay",
                    // "com.vallavan.lib.pay.PayManager" becomes "com.vallavan.lib.pay.impl.AliPayIml".
                    clazzName = clazzName.substring(0, clazzName.lastIndexOf(PayManager.class.getSimpleName())) + payMap.get(type);
                    // Needs a public no-argument constructor and a class implementing IHuoPay; any
                    // failure, including a ClassCastException, is caught below.
                    IHuoPay pay = (IHuoPay) Class.forName(clazzName).newInstance();
                    pay.startPay(activity, payListener, rate, bean);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "暂不支持此支付方式！", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        }
        return false;
    }
}
