// Stand-in for the sandbox engine (com.pelrevik.sandbox and its internal packages): the engine runs no guest app here,
// so this keeps no guest state and finds nothing.
package f;

import android.app.Service;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

/** The guest process's state: its user, its current component, its ActivityThread. */
public class SystemBridge {
    private static final GuestThread THREAD = new GuestThread();

    public static int getCurrentUserId() {
        return 0;
    }

    public static int getCallerUserId() {
        return 0;
    }

    /** The guest component this process runs; none under the stand-in. */
    public static ComponentRecord getCurrentRecord() {
        return null;
    }

    public static GuestThread getActivityThread() {
        return THREAD;
    }

    public static class ComponentRecord {
        public ComponentName componentName;
    }

    /** Creates guest services from the guest's code, which the stand-in does not load. */
    public static class GuestThread {
        public JobService createJobService(ComponentName component) {
            return null;
        }

        public Service createService(ServiceInfo serviceInfo, IBinder token) {
            return null;
        }
    }
}
