package cn.valnetia.gamemaster.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.valnetia.gamemaster.pay.weixin.WXPayManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Started by WeChat, by its fixed name "<package>.wxapi.WXPayEntryActivity", with the answer to a
 * WeChat Pay request: the result code goes to WXPayManager, which hands it to the pay flow, and the
 * page closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handlePayIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handlePayIntent(intent);
    }

    private void handlePayIntent(Intent intent) {
        WXPayManager manager = WXPayManager.getInstance();
        // Without a pay request of this process there is no listener to tell.
        if (manager == null || !manager.getApi().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        WXPayManager.getInstance().onPayResult(resp.errCode);
        finish();
    }
}
