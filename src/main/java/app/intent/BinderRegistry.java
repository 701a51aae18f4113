/*
 * Holds the connection list, the recipient list and a map from each client's IBinder to its
 * IntentKey, all as public mutable fields.
 */
package app.intent;

import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class BinderRegistry {

    public final ConnectionList connections = new ConnectionList();

    public final RecipientList recipients = new RecipientList();

    public final Map<IBinder, IntentKey> clientsByBinder = new HashMap<>();

}
