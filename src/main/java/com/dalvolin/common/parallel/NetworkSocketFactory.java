/*
 * Creates or re-binds socket file descriptors so their traffic uses a given Android Network,
 * returning raw descriptor numbers. Each method wraps the descriptor in a ParcelFileDescriptor
 * only long enough to bind it, then detaches it so the caller owns it and must close it. Failures,
 * including runtime exceptions from binding, surface as ParallelNetwork.Failure with a numeric
 * code.
 */
package com.dalvolin.common.parallel;

import android.net.Network;
import android.os.ParcelFileDescriptor;

import androidx.annotation.WorkerThread;

import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.data.Constants;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;

/*
 *  网络包相关的工厂类
 *
 * */
public class NetworkSocketFactory {

    public static int boundFd = -1;

    public static int bindFdToNetwork(int fd, Network network) throws ParallelNetwork.Failure {
        try {
            // adoptFd takes ownership of the fd and detachFd gives it back, so the returned number
            // is the same descriptor, now bound.
            ParcelFileDescriptor pfd = ParcelFileDescriptor.adoptFd(fd);
            NetworkBinder.bindFd(pfd.getFileDescriptor(), network);
            int boundFd = pfd.detachFd();
            DalvolinLog.info("DalvolinParallel", String.format("bindFDToNetwork, origin fd:%s, newFd:%s", fd, boundFd));
            return boundFd;
        } catch (RuntimeException e) {
            throw new ParallelNetwork.Failure(2015);
        }
    }

    @WorkerThread
    public static int createTcpSocketFd(Network network, String host, int port) throws ParallelNetwork.Failure {
        DalvolinLog.info("DalvolinProxy", String.format(Constants.LOCALE_US, "createNewMobileFDTCP ip=%s,  port=%d", host, port));

        Socket socket = new Socket();
        int fd = -1;
        try {
            NetworkBinder.bindSocket(socket, network);
            // fromSocket holds a dup of the socket's descriptor, so the detached fd outlives
            // socket.close() in finally and still refers to the connected socket.
            ParcelFileDescriptor pfd = ParcelFileDescriptor.fromSocket(socket);
            if (pfd == null) {
                throw new ParallelNetwork.Failure(2019);
            }
            fd = pfd.detachFd();
            // Connect waits at most 500 ms; on failure the catch closes the dup before rethrowing.
            socket.connect(new InetSocketAddress(host, port), 500);
            return fd;
        } catch (RuntimeException | IOException e) {
            if (fd >= 0) {
                try {
                    ParcelFileDescriptor.adoptFd(fd).close();
                } catch (IOException ignored) {
                }
            }
            throw new ParallelNetwork.Failure(2019);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static int createUdpSocketFd(Network network) throws ParallelNetwork.Failure {
        DatagramSocket socket;
        try {
            socket = new DatagramSocket();
        } catch (IOException e) {
            DalvolinLog.error("DalvolinParallel", e.getMessage());
            throw new ParallelNetwork.Failure(2005);
        }

        try {
            NetworkBinder.bindDatagram(socket, network);
            // 关闭socket, 并返回过程subao的socket
            ParcelFileDescriptor pfd = ParcelFileDescriptor.fromDatagramSocket(socket);
            if (pfd == null) {
                throw new ParallelNetwork.Failure(2015);
            }
            // As with TCP, the detached descriptor is a duplicate and stays open after the
            // DatagramSocket is closed below.
            return pfd.detachFd();
        } catch (RuntimeException e) {
            throw new ParallelNetwork.Failure(2015);
        } finally {
            socket.close();
        }
    }
}
