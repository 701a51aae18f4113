package cn.valnetia.gamemaster;

import android.content.Context;
import android.os.Process;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.dalvolin.common.io.AppDirectories;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 异常上报：写入错误日志文件，附带设置的键值（如 serviceId）
 */
public class CrashReporter {

    private static final Map<String, String> keyValues = new ConcurrentHashMap<>();

    private CrashReporter() {
    }

    @NonNull
    public static File getErrorLogFile() {
        return AppDirectories.getLogFile("error.log");
    }

    public static void setKeyValue(Context context, @NonNull String key, @NonNull String value) {
        keyValues.put(key, value);
    }

    /** Appends the throwable, with the time and the key values, to the error log. */
    public static synchronized void report(@NonNull Throwable throwable) {
        try (PrintWriter writer = new PrintWriter(new FileWriter(getErrorLogFile(), true))) {
            writer.println(new Date() + " " + keyValues);
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void reportException(@NonNull Throwable throwable) {
        report(throwable);
    }

    public static void triggerJavaCrash() {
        throw new RuntimeException("This is a test java crash");
    }

    /** Ends the process with SIGSEGV, as a crash in native code does. */
    public static void triggerNativeCrash() {
        Process.sendSignal(Process.myPid(), 11);
    }

    /** Blocks the calling (main) thread long enough for the system to report it not responding. */
    public static void triggerAnr() {
        SystemClock.sleep(20000);
    }
}
