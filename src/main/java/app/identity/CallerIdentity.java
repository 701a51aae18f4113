/*
 * Reads the Binder caller's process id, either raw or passed through ProcessManager.lookupProcess
 * for an int result; outside an incoming binder call Binder reports this process's own pid.
 */
package app.identity;

import android.os.Binder;

import y.ProcessManager;

public class CallerIdentity {
    public static int callingPid() {
        return Binder.getCallingPid();
    }

    public static int getCallingProcessInfo() {
        ProcessManager service = ProcessManager.getInstance();
        return service.lookupProcess(Binder.getCallingPid());
    }
}
