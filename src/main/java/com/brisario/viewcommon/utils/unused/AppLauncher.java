/*
 * Starts another installed app by its package name. launchPackage resolves the package's launch
 * Intent through PackageManager. launchPackageWith then runs the shell command "am start --user 0
 * <package>/<class>" through ShellActivityStarter, and falls back to Context.startActivity when
 * the command's output does not confirm a start. ShellActivityStarter builds the component string
 * with toComponentString and runs it through a ShellCommand that wraps a ProcessBuilder. Failures
 * along the way end in a false return rather than an exception.
 */
package com.brisario.viewcommon.utils.unused;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dalvolin.common.utils.ExceptionUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * 启动应用程序
 */
public class AppLauncher {

    private AppLauncher() {
        // Prevent constructed outside, because it is a Utility class
    }

    /**
     * 直接启动应用程序。
     *
     * @param context     上下文
     * @param packageName 包名，代表要启动的应用程序
     */
    public static boolean launchPackage(Context context, String packageName) {
        // Passing null makes launchPackageWith create a default ShellActivityStarter.
        return launchPackageWith(context, packageName, null);
    }

    /**
     * 直接启动应用程序。
     *
     * <p>
     * 先尝试通过 shell 启动 App，失败时再通过 Intent 启动
     *
     * @param context     上下文
     * @param packageName 包名，代表要启动的应用程序
     * @param starter     通过 shell 启动 App 的对象，为 null 时使用默认实现
     */
    static boolean launchPackageWith(Context context, String packageName, ShellActivityStarter starter) {
        // A null or empty name returns here, before PackageManager is touched.
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            Intent intent = getLaunchIntent(context, packageName);
            if (intent == null) {
                return false;
            }
            ShellActivityStarter starterOr = starter == null ? new ShellActivityStarter() : starter;
            // False covers an intent without a component, an IO failure and output that never
            // confirmed the start; in each case the Intent path is tried.
            if (!starterOr.startActivityByShell(intent, null)) {
                // 通过 shell 启动失败，则通过 Intent 直接启动
                context.startActivity(intent);
            }
            // True means one of the two start attempts returned without throwing; it does not
            // confirm the app came to the front.
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Builds the "package/class" form that am start accepts, e.g. package a.b and class a.b.Main
     * give "a.b/a.b.Main"; returns null when there is no intent or no explicit component.
     */
    static String toComponentString(Intent intent) {
        if (intent == null) {
            return null;
        }
        ComponentName cn = intent.getComponent();
        if (cn != null) {
            return String.format("%s/%s", cn.getPackageName(), cn.getClassName());
        }
        return null;
    }

    private static Intent getLaunchIntent(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            // PackageManager instance is not always obtained
            return null;
        }
        try {
            // Returns null when the package has no launch entry, and launchPackageWith treats that
            // as failure.
            return pm.getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
            ExceptionUtils.logException("", "", e);
            return null;
        }
    }

    static class ShellActivityStarter {

        /**
         * Runs am start and decides from its merged output whether the start happened; a
         * caller-supplied command is reconfigured here, and null gets a fresh one.
         */
        public boolean startActivityByShell(Intent intent, ShellCommand command) {
            String component = AppLauncher.toComponentString(intent);
            if (component == null) {
                return false;
            }

            if (command == null) {
                command = new ShellCommand();
            }
            command.setCommand(new String[]{"am", "start", "--user", "0", component});

            try {
                // Merging stderr into stdout lets the single reader below also see error lines.
                command.setRedirectErrorStream(true);
                Process process = command.start();
                boolean executed = false;
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    for (; ; ) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        // Lowercasing with Locale.US makes the matches case-insensitive whatever
                        // the device locale.
                        line = line.toLowerCase(Locale.US);
                        if (line.contains("starting: intent")) {
                            executed = true;
                            continue;
                        }
                        // The last relevant line wins, e.g. "Starting: Intent {...}" followed by
                        // "Error: Activity not started" yields false, while an error followed by a
                        // later "Starting: Intent" yields true.
                        if (line.contains("error") || line.contains("exception")) {
                            // 出现错误输出时，之前的启动结果作废，继续读取后面的输出
                            executed = false;
                        }
                    }
                } finally {
                    // Runs whether reading ends normally or throws, so the process never outlives
                    // this call.
                    process.destroy();
                }
                return executed;
            } catch (IOException | RuntimeException e) {
                return false;
            }
        }

    }

    /**
     * Thin wrapper over ProcessBuilder; setCommand has to be called before start.
     */
    static class ShellCommand {
        private final ProcessBuilder builder = new ProcessBuilder();

        public void setCommand(String[] command) {
            builder.command(command);
        }

        public void setRedirectErrorStream(boolean redirectErrorStream) {
            builder.redirectErrorStream(redirectErrorStream);
        }

        public Process start() throws IOException {
            return builder.start();
        }

    }

}
