package cn.valnetia.gamemaster;

import cn.valnetia.gamemaster.data.ConfigManager;

import com.dalvolin.common.net.NetworkMonitor;

import java.lang.reflect.Field;

/**
 * The Application under Robolectric (found by its name, Test + AppMain). A phone creates AppMain once per process;
 * the test JVM creates one for every test, so the singletons that refuse a second start are cleared first (ConfigManager,
 * and NetworkMonitor, which would keep reading the first test's phone). The start itself is AppMain's own.
 */
public class TestAppMain extends AppMain {

    @Override
    public void onCreate() {
        try {
            Field instance = ConfigManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            Field monitorContext = NetworkMonitor.class.getDeclaredField("context");
            monitorContext.setAccessible(true);
            monitorContext.set(NetworkMonitor.getInstance(), null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
