package cn.valnetia.gamemaster.netcheck;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.MainThreadHandler;

/**
 * Checks the current network off the main thread and hands the summary back on the main thread.
 */
public class NetworkCheck {

    /**
     * One check of the network: null when no problem was found.
     */
    public interface CheckOutcome {

        enum Summary {
            OK,
            AIRPLANE_MODE,
            NETWORK_DISCONNECT,
            WIFI_MOBILE_CLOSED,
            NETWORK_AUTHORIZATION_FORBIDDED,
            WAP_POINT,
            MOBILE_UNAVAILABLE,
            WIFI_UNAVAILABLE,
            WIFI_SHOULD_AUTHORIZE,
            WIFI_FAIL_RETRIEVE_ADDRESS,
            IP_ADDR_ASSIGN_PENDING,
        }

        @Nullable
        Summary run();
    }

    public interface Callback {

        void onResult(@NonNull CheckOutcome.Summary summary);
    }

    /**
     * The check started last; its result is handed over only while it is still this one.
     */
    @Nullable
    private static volatile Object currentCheck;

    public static void check(@NonNull Context context, @NonNull Callback callback) {
        NetworkStatusChecker checker = new NetworkStatusChecker(context);
        Object token = new Object();
        currentCheck = token;
        new Thread(() -> {
            CheckOutcome.Summary summary = checker.run();
            CheckOutcome.Summary result = summary == null ? CheckOutcome.Summary.OK : summary;
            MainThreadHandler.getInstance().post(() -> {
                if (currentCheck == token) {
                    callback.onResult(result);
                }
            });
        }, "NetworkCheck").start();
    }

    /**
     * Drops the running check: its result is no longer handed to its callback.
     */
    public static void stopCheck() {
        currentCheck = null;
    }
}
