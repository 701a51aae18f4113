package cn.valnetia.gamemaster;

import cn.valnetia.gamemaster.data.ConfigManager;

import java.lang.reflect.Field;

/**
 * The Application under Robolectric (found by its name, Test + AppMain). A phone creates AppMain once per process;
 * the test JVM creates one for every test, so the one singleton that refuses a second start is cleared first. The
 * start itself is AppMain's own.
 */
public class TestAppMain extends AppMain {

    @Override
    public void onCreate() {
        try {
            Field instance = ConfigManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
