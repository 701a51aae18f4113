package com.bramelio.plugin.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.gametools.ToolsHost;

import com.bramelio.plugin.conf.PluginConfig;
import com.bramelio.plugin.conf.code.TRANS_TYPE;
import com.bramelio.plugin.conf.flags.CALLMHT_STATUS_CODE;
import com.bramelio.plugin.manager.route.dto.RequestParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The pay plug-in's cashier started by a merchant page with an order for Alipay: the order goes to the pay
 * server, its signed order to Alipay, and Alipay (not on this phone) answers cancelled, which the merchant
 * page gets back as the plug-in's result.
 */
@RunWith(RobolectricTestRunner.class)
public class PayPluginTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void alipayOrderEndsCancelled() throws Exception {
        Activity main = ToolsHost.startToHome();
        // The merchant app points the plug-in at its pay server.
        PluginConfig.serverUrl = System.getProperty("gamemaster.server.baseUrl") + "/pay/cashier";
        RequestParams order = new RequestParams();
        order.appId = "gamemaster";
        order.payChannelType = TRANS_TYPE.ALIPAY.getCode();
        order.mhtOrderNo = "order-1";
        order.mhtOrderName = "VIP 1 month";
        order.mhtOrderAmt = "1800";
        Intent intent = new Intent(main, PayMethodActivity.class).putExtra("PRE_SIGN_STR", order);
        Activity cashier = Robolectric.buildActivity(PayMethodActivity.class, intent).setup().get();

        StartApp.waitUntil(cashier::isFinishing);
        Intent result = shadowOf(cashier).getResultIntent();
        assertEquals(CALLMHT_STATUS_CODE.CALL_MHT_CANCEL.getCode(), result.getStringExtra("respCode"));
    }
}
