package cn.valnetia.gamemaster.service;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The system's part of VpnService.Builder under Robolectric (whose establish answers null): the tun
 * the phone would create, here a file opened for reading and writing. Its descriptor number is
 * handed out here, as the JVM keeps the real one to itself. The apps kept out of (or let into) the
 * last tun are noted, as the system would apply them.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {

    private static final AtomicInteger nextFd = new AtomicInteger(100);

    /** The apps kept out of the tun last established. */
    public static volatile List<String> disallowedApps = new ArrayList<>();
    /** The only apps let into the tun last established (none: all apps). */
    public static volatile List<String> allowedApps = new ArrayList<>();

    @RealObject
    private VpnService.Builder builder;

    private final List<String> disallowed = new ArrayList<>();
    private final List<String> allowed = new ArrayList<>();

    /** An app not installed is refused, as the system does. */
    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        allowed.add(packageName);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) {
        disallowed.add(packageName);
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        disallowedApps = new ArrayList<>(disallowed);
        allowedApps = new ArrayList<>(allowed);
        File tun = File.createTempFile("tun", null);
        tun.deleteOnExit();
        int fd = nextFd.incrementAndGet();
        return new ParcelFileDescriptor(ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE)) {
            @Override
            public int getFd() {
                return fd;
            }
        };
    }
}
