package cn.valnetia.gamemaster.service;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The system's part of VpnService.Builder.establish under Robolectric (which answers null): the tun
 * the phone would create, here a file opened for reading and writing. Its descriptor number is
 * handed out here, as the JVM keeps the real one to itself.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {

    private static final AtomicInteger nextFd = new AtomicInteger(100);

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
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
