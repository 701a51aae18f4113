package app.intent;

import android.os.IBinder;

import java.util.ArrayList;

/**
 * The death recipients linked to the bound clients of one service in the space.
 */
public class RecipientList extends ArrayList<IBinder.DeathRecipient> {
}
