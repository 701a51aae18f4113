package app.intent;

import android.os.IBinder;

import java.util.ArrayList;

/**
 * The service connections (their binders) bound to one service in the space.
 */
public class ConnectionList extends ArrayList<IBinder> {
}
