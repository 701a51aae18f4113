package virtual;

import android.content.Context;
import android.content.pm.PackageInfo;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.space.SpaceSandboxHelper;

import java.util.List;

/**
 * The games installed into the space. Their processes run inside the space's host, so their
 * traffic carries the host's uid.
 */
public class VirtualAppManager {

    private static VirtualAppManager instance;

    private final Context context;

    private VirtualAppManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized VirtualAppManager getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new VirtualAppManager(context);
        }
        return instance;
    }

    /**
     * The host's uid for a game installed in the space, or -1 when the space does not hold it.
     */
    public int getUid(String packageName) {
        List<PackageInfo> packages = SpaceSandboxHelper.getInstalledPackages();
        if (packages != null) {
            for (PackageInfo info : packages) {
                if (packageName.equals(info.packageName)) {
                    return context.getApplicationInfo().uid;
                }
            }
        }
        return -1;
    }
}
