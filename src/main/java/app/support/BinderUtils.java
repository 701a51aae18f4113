package app.support;

import android.os.IInterface;

public class BinderUtils {

    public static boolean isBinderAlive(IInterface binder){
        // A null interface reports dead instead of throwing.
        if (binder == null) {
            return false;
        }
        return binder.asBinder().isBinderAlive();
    }

}
