package cn.valnetia.gamemaster.socket;

import static org.junit.Assert.assertEquals;

import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.service.ServiceProtocol;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.vpn.VpnCloseObserverManager;
import data.data_trans.CallbackRequestOuterClass.CallbackRequest;
import delay.DelayObserverHub;

/**
 * The service's event channel: each message goes out as a length-prefixed frame and the UI side hands it, whole
 * and in order, to its observers; a frame larger than the channel takes is not sent, and the client is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class EventChannelTest {

    @After
    public void stopServer() {
        LocalSocketServer.getInstance().stop();
    }

    @Test
    public void framesArriveWholeAndInOrder() throws Exception {
        LocalSocketServer server = LocalSocketServer.getInstance();
        server.start();
        StartApp.waitUntil(() -> server.getPort() != LocalSocketServer.INVALID_PORT);
        LocalSocketClient.connect(server.getPort());
        StartApp.idle(300);
        List<String> delays = new CopyOnWriteArrayList<>();
        List<Integer> closes = new CopyOnWriteArrayList<>();
        DelayObserverHub.getInstance().registerObserver(delays::add);
        VpnCloseObserverManager.VpnCloseObserver closeObserver = closes::add;
        VpnCloseObserverManager.getInstance().registerObserver(closeObserver);

        // a long sample (50 KB) spans many reads of the stream
        char[] padding = new char[50 * 1024];
        Arrays.fill(padding, '0');
        String longSample = "Delay=" + new String(padding) + "7,Accel=20";
        server.send(delay("Delay=31,Accel=20"));
        server.send(delay(longSample));
        server.send(CallbackRequest.newBuilder()
                .setMethod(ServiceProtocol.CallbackMethod.METHOD_ON_VPN_CLOSE.ordinal()).setIntValue(3).build().toByteArray());
        StartApp.waitUntil(() -> closes.size() == 1);
        assertEquals(Arrays.asList("Delay=31,Accel=20", longSample), delays);
        assertEquals(Integer.valueOf(3), closes.get(0));

        // over 100 KB: never written, and the client is dropped, so nothing after it arrives either
        server.send(delay("Delay=" + new String(new char[101 * 1024]).replace('\0', '1')));
        server.send(delay("Delay=32,Accel=20"));
        StartApp.idle(500);
        assertEquals(2, delays.size());
    }

    private static byte[] delay(String text) {
        return CallbackRequest.newBuilder()
                .setMethod(ServiceProtocol.CallbackMethod.METHOD_ON_DELAY_TIME_RESULT.ordinal()).setStrValue(text)
                .build().toByteArray();
    }
}
