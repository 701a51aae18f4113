package com.dalvolin.common.parallel;

import android.net.Network;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramSocket;
import java.net.Socket;

/**
 * Binds a descriptor or socket to one network, so its traffic leaves through that network. A failure is unchecked:
 * NetworkSocketFactory turns it into its error code.
 */
final class NetworkBinder {

    private NetworkBinder() {
    }

    static void bindFd(FileDescriptor fd, Network network) {
        try {
            network.bindSocket(fd);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void bindSocket(Socket socket, Network network) {
        try {
            network.bindSocket(socket);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void bindDatagram(DatagramSocket socket, Network network) {
        try {
            network.bindSocket(socket);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
