// Stand-in for the sandbox engine (com.pelrevik.sandbox and its internal packages): the engine runs no guest app here,
// so this keeps no guest state and finds nothing.
package x;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/** A guest service's state: the service, its last start id, its binders per intent and binds. */
public class ServiceRecord {
    private Service service;
    private int startId;
    private final Map<Intent.FilterComparison, IBinder> binders = new HashMap<>();
    private final Map<Intent.FilterComparison, Integer> binds = new HashMap<>();
    private boolean rebindNeeded;

    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public void setStartId(int startId) {
        this.startId = startId;
    }

    public void recordBind(Intent intent) {
        binds.merge(new Intent.FilterComparison(intent), 1, Integer::sum);
    }

    public boolean hasBinding(Intent intent) {
        return binders.containsKey(new Intent.FilterComparison(intent));
    }

    public boolean needsRebind() {
        return rebindNeeded;
    }

    public void setRebindNeeded(boolean rebindNeeded) {
        this.rebindNeeded = rebindNeeded;
    }

    public IBinder getBinder(Intent intent) {
        return binders.get(new Intent.FilterComparison(intent));
    }

    public void putBinder(Intent intent, IBinder binder) {
        binders.put(new Intent.FilterComparison(intent), binder);
    }

    public boolean isBoundTo(Intent intent) {
        Integer count = binds.get(new Intent.FilterComparison(intent));
        return count != null && count > 0;
    }

    public int getBindCount() {
        int total = 0;
        for (int count : binds.values()) total += count;
        return total;
    }
}
