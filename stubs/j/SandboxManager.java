// Stand-in for the sandbox engine (com.pelrevik.sandbox and its internal packages): the engine runs no guest app here,
// so this keeps no guest state and finds nothing.
package j;

import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.pelrevik.sandbox.entity.JobRecord;
import com.pelrevik.sandbox.entity.UnbindRecord;

/** The engine's stores of guest service bindings and jobs. */
public class SandboxManager {
    private static final AppEnvironment ENVIRONMENT = new AppEnvironment();
    private static final BindStore BIND_STORE = new BindStore();
    private static final JobStore JOB_STORE = new JobStore();

    public static AppEnvironment getAppEnvironment() {
        return ENVIRONMENT;
    }

    public static BindStore getBindStore() {
        return BIND_STORE;
    }

    public static JobStore getJobStore() {
        return JOB_STORE;
    }

    public static Context getContext() {
        return com.pelrevik.sandbox.SandboxCore.get().getContext();
    }

    public static class AppEnvironment {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        public Handler getMainHandler() {
            return mainHandler;
        }
    }

    public static class BindStore {
        public void recordStart(Intent intent, int callId) {
        }

        public UnbindRecord findUnbindRecord(Intent intent, int userId) {
            return null;
        }

        public void removeBindRecord(Intent intent, int userId) {
        }
    }

    public static class JobStore {
        public JobRecord findJobRecord(int userId, int jobId) {
            return null;
        }

        public JobWorkItem findJobWorkItem(ComponentName component, int jobId) {
            return null;
        }
    }
}
