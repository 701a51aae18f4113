package registry;

import androidx.annotation.Nullable;

import com.dalvolin.common.accel.AccelJniCallback;

/**
 * Holds the engine callback of the service process.
 */
public class ServiceRegistrar {

    @Nullable
    private static AccelJniCallback callback;

    public static void register(@Nullable AccelJniCallback engineCallback) {
        callback = engineCallback;
    }
}
