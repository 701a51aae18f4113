// Stand-in for the sandbox engine (com.pelrevik.sandbox and its internal packages): the engine runs no guest app here,
// so this keeps no guest state and finds nothing.
package i0;

import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;

/** A guest service request, carried inside the intent sent to the engine's stub service. */
public class ServiceRequest {
    public Intent intent;
    public ServiceInfo serviceInfo;
    public IBinder binder;
    public int startId;
    public int callId;

    public static ServiceRequest parse(Intent stubIntent) {
        ServiceRequest request = new ServiceRequest();
        if (stubIntent == null) {
            return request;
        }
        request.intent = stubIntent.getParcelableExtra("_sandbox_|_target_");
        request.serviceInfo = stubIntent.getParcelableExtra("_sandbox_|_service_info_");
        Bundle token = stubIntent.getBundleExtra("_sandbox_|_token_");
        request.binder = token == null ? null : token.getBinder("token");
        request.startId = stubIntent.getIntExtra("_sandbox_|_start_id_", 0);
        request.callId = stubIntent.getIntExtra("_sandbox_|_call_id_", 0);
        return request;
    }
}
