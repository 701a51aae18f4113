/*
 * Runs a process-wide server on a loopback TCP port that the OS picks, and broadcasts each queued
 * byte array to every connected client as a length-prefixed packet. Two AsyncTasks share the work.
 * ConnectionAcceptor binds the socket and loops on accept, handing each client to its
 * MessageSender. MessageSender blocks on its own monitor until a message is queued, then writes
 * that message to each client in turn. start() must run before getPort or send do anything, and
 * stop() cancels both tasks and releases the socket.
 */
package cn.valnetia.gamemaster.socket;

import android.os.AsyncTask;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.thread.ThreadHelper;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import dalvolin.logging.SdkLog;

public class LocalSocketServer {

    /**
     * getPort returns this while no acceptor exists, before the background bind finishes, after a
     * failed bind and after the server socket is closed.
     */
    public static final int INVALID_PORT = -1;

    /**
     * Payload limit of 100 * 1024 = 102400 bytes. writePacket throws IOException above it, and the
     * sender handles that like any write failure, so the client it was writing to is removed.
     */
    static final int MAX_PACKET_SIZE = 100 * 1024; // 0.1M

    private static final String LOG_TAG_INIT = "NovaInit";
    private static final String LOG_TAG_SERVER = "SocketServer";

    /**
     * Eager singleton; the private constructor leaves getInstance as the only way to reach it.
     */
    private static final LocalSocketServer INSTANCE = new LocalSocketServer();

    /**
     * Null before start and after stop. start replaces it only when it is null or already
     * cancelled.
     */
    private ConnectionAcceptor serverTask;

    static InetAddress getLoopbackAddress() throws UnknownHostException {
        byte[] ip = new byte[4];
        ip[0] = 127;
        ip[1] = 0;
        ip[2] = 0;
        ip[3] = 1;
        return InetAddress.getByAddress(ip);
    }

    /**
     * Broadcast worker: enqueueMessage and addClient feed it from other threads, and
     * doInBackground drains one message at a time.
     */
    private static class MessageSender extends AsyncTask<Void, Void, Void> {

        /**
         * Wraps an accepted socket and caches its output stream; the remote port is kept only for
         * the disconnect log.
         */
        private static class ClientConnection implements Closeable  {

            private final Socket socket;
            private final OutputStream output;
            public final int port;

            /**
             * getOutputStream can throw IOException, which addClient catches and logs.
             */
            ClientConnection(Socket socket) throws IOException {
                this.port = socket.getPort();
                this.socket = socket;
                this.output = socket.getOutputStream();
            }

            /**
             * Frame layout is a 4-byte big-endian length and then the payload; a 300-byte packet
             * is 0x0000012C, written as 0x00, 0x00, 0x01, 0x2C. The flush sends each packet at
             * once instead of leaving it buffered.
             */
            public void writePacket(byte[] packet) throws IOException {
                int len = packet.length;
                if (len > MAX_PACKET_SIZE) {
                    throw new IOException(String.format("Try to send invalid package (size = %d)", len));
                }
                // 写包长度: 4 字节
                output.write(0xFF & (len >> 24));
                output.write(0xFF & (len >> 16));
                output.write(0xFF & (len >> 8));
                output.write(0xFF & len);
                // 写包内容：以字节流形式
                output.write(packet);
                output.flush();
            }

            @Override
            public void close() throws IOException {
                socket.close();
            }
        }

        /**
         * Both are concurrent queues because other threads add to them while the sender thread
         * polls and iterates.
         */
        private final Queue<byte[]> pendingMessages = new ConcurrentLinkedQueue<>();
        private final Queue<ClientConnection> clients = new ConcurrentLinkedQueue<>();

        /**
         * Runs once the sender loop ends; undelivered messages are dropped and every client socket
         * is closed.
         */
        private void clearClients() {
            pendingMessages.clear();
            for (; ; ) {
                ClientConnection client = clients.poll();
                if (client == null) {
                    break;
                }
                CommonUtils.closeQuietly(client);
            }
        }

        /**
         * notify must hold the monitor; it wakes the wait in doInBackground.
         */
        private void wakeUp() {
            synchronized (this) {
                notify();
            }
        }

        /**
         * Returns false only when the sender is cancelled, and then the acceptor closes the socket
         * itself.
         */
        boolean addClient(Socket socket) {
            if (isCancelled()) {
                return false;
            }
            try {
                clients.offer(new ClientConnection(socket));
            } catch (IOException e) {
                SdkLog.logException(e, "[%s][%s] - addClient error", LOG_TAG_INIT, LOG_TAG_SERVER);
            }
            return true;
        }

        /**
         * Messages offered after cancellation are silently dropped.
         */
        public void enqueueMessage(byte[] msg) {
            if (!isCancelled()) {
                pendingMessages.offer(msg);
                wakeUp();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            while (!isCancelled()) {
                byte[] msg = pendingMessages.poll();
                if (msg == null) {
                    synchronized (this) {
                        try {
                            // The emptiness check is repeated under the monitor because wakeUp
                            // needs the same lock. A message queued after the poll is either seen
                            // here or its notify arrives once wait has released the lock, so no
                            // wake-up is lost. cancel(true) interrupts this wait, and the loop
                            // then rechecks isCancelled.
                            if (pendingMessages.isEmpty() && !isCancelled()) {
                                wait();
                            }
                        } catch (InterruptedException e) {
                            SdkLog.logException(e, "[%s][%s] - sender doInBackground error", LOG_TAG_INIT, LOG_TAG_SERVER);
                        }
                    }
                    continue;
                }
                // The queue's iterator is weakly consistent, so a client added during a broadcast
                // may or may not get the current message.
                for (Iterator<ClientConnection> iter = clients.iterator();iter.hasNext();) {
                    if (isCancelled()) {
                        break;
                    }
                    ClientConnection client = iter.next();
                    if (client == null) {
                        break;
                    }
                    try {
                        client.writePacket(msg);
                    } catch (IOException e) {
                        // A failed write drops and closes only that client; the remaining clients
                        // still get the message.
                        iter.remove();
                        CommonUtils.closeQuietly(client);
                        SdkLog.logException(e, "[%s][%s] - Client #%d disconnected", LOG_TAG_INIT, LOG_TAG_SERVER, client.port);
                    }
                }
            }
            clearClients();
            SdkLog.logDebug("[%s][%s] - Sender terminated", LOG_TAG_INIT, LOG_TAG_SERVER);
            return null;
        }

        /**
         * cancel(true) interrupts the thread, and wakeUp also notifies in case it is waiting
         * without an interrupt being delivered.
         */
        void requestTerminate() {
            if (!isCancelled()) {
                this.cancel(true);
                wakeUp();
            }
        }
    }

    /**
     * Owns the server socket and one MessageSender. It binds, accepts clients until cancelled or
     * closed, then stops the sender and closes the socket.
     */
    private static class ConnectionAcceptor extends AsyncTask<Void, Void, Void> {

        /**
         * volatile because closeServerSocket can null it from another thread while the accept loop
         * reads it.
         */
        private volatile ServerSocket serverSocket;
        private final MessageSender sender = new MessageSender();
        /**
         * volatile so getPort on the caller's thread sees the port set on the background thread.
         */
        private volatile int port = INVALID_PORT;

        static void startSender(ConnectionAcceptor acceptor) {
            acceptor.startSenderTask();
        }

        /**
         * Shares the lock with the bind block in doInBackground, so a terminate cannot interleave
         * with socket creation. Closing also makes a blocked accept throw, which is how the loop
         * is stopped from outside.
         */
        private void closeServerSocket() {
            synchronized (this) {
                if (serverSocket != null) {
                    try {
                        serverSocket.close();
                    } catch (IOException e) {
                        SdkLog.logException(e, "[%s][%s] - cleanup error", LOG_TAG_INIT, LOG_TAG_SERVER);
                    }
                    serverSocket = null;
                    port = INVALID_PORT;
                }
            }
        }

        private static ServerSocket createServerSocket() {
            try {
                return new ServerSocket(0, 5, getLoopbackAddress());
            } catch (IOException e) {
                SdkLog.logException(e, "[%s][%s] - createServerSocket error", LOG_TAG_INIT, LOG_TAG_SERVER);
                return null;
            }
        }

        private void startSenderTask() {
            // The sender gets its own named executor because it blocks in wait for as long as it
            // lives.
            this.sender.executeOnExecutor(ThreadHelper.getExecutor("socket-sender"));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // If requestTerminate cancels during the bind, its closeServerSocket waits for this
            // lock and closes the new socket. If it cancels earlier, the isCancelled check returns
            // before any socket is made.
            synchronized (this) {
                if (isCancelled()) {
                    return null;
                }
                this.serverSocket = createServerSocket();
                if (this.serverSocket == null) {
                    // A failed bind stops the sender as well and leaves the port at INVALID_PORT.
                    this.sender.requestTerminate();
                    return null;
                }
                this.port = this.serverSocket.getLocalPort();
            }
            SdkLog.logDebug("[%s][%s] - Server socket listen succeed, port = %d", LOG_TAG_INIT, LOG_TAG_SERVER, this.port);
            for (; ; ) {
                if (isCancelled()) {
                    break;
                }
                // Local copy, because the field can be nulled concurrently between these checks
                // and the accept.
                ServerSocket serverSocket = this.serverSocket;
                if (serverSocket == null) {
                    break;
                }
                if (serverSocket.isClosed()) {
                    break;
                }
                try {
                    // accept blocks and does not react to thread interrupts; only closing the
                    // socket unblocks it.
                    Socket socket = serverSocket.accept();
                    SdkLog.logDebug("[%s][%s] - Accept socket client:%s", LOG_TAG_INIT, LOG_TAG_SERVER, socket.getPort());
                    if (!sender.addClient(socket)) {
                        socket.close();
                    }
                } catch (IOException e) {
                    SdkLog.logException(e, "[%s][%s] - worker doInBackground error", LOG_TAG_INIT, LOG_TAG_SERVER);
                    if (isCancelled()) {
                        break;
                    }
                    if (serverSocket.isClosed()) {
                        break;
                    }
                    // An accept error while the socket is still open and the task is not cancelled
                    // is retried after a pause of 1000 ms.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e2) {
                        SdkLog.logException(e2, "[%s][%s] - worker doInBackground sleep error", LOG_TAG_INIT, LOG_TAG_SERVER);
                    }
                }
            }
            // Every exit path stops the sender and releases the socket; closeServerSocket does
            // nothing if it was already closed.
            this.sender.requestTerminate();
            closeServerSocket();
            SdkLog.logDebug("[%s][%s] - listen terminated", LOG_TAG_INIT, LOG_TAG_SERVER);
            return null;
        }

        int getBoundPort() {
            return this.port;
        }

        void sendMessage(byte[] msg) {
            this.sender.enqueueMessage(msg);
        }

        /**
         * Repeat calls do nothing once cancelled. closeServerSocket is needed because cancel(true)
         * alone cannot break a blocked accept.
         */
        void requestTerminate() {
            if (!isCancelled()) {
                this.cancel(true);
                SdkLog.logInfo("[%s][%s] - worker requestTerminate", LOG_TAG_INIT, LOG_TAG_SERVER);
                this.sender.requestTerminate();
                closeServerSocket();
            }
        }
    }

    private LocalSocketServer() {
    }

    public static LocalSocketServer getInstance() {
        return INSTANCE;
    }

    /**
     * Right after start this can still be INVALID_PORT, because the bind happens on a background
     * thread.
     */
    public int getPort() {
        return this.serverTask == null ? INVALID_PORT : this.serverTask.getBoundPort();
    }

    /**
     * Does nothing before start or after stop.
     */
    public void send(byte[] data) {
        if (this.serverTask != null) {
            this.serverTask.sendMessage(data);
        }
    }

    public void start() {
        // A new acceptor, with its own new sender, is made only when none exists or the old one
        // was cancelled.
        if (this.serverTask == null || this.serverTask.isCancelled()) {
            this.serverTask = new ConnectionAcceptor();
            // Off the serial executor: the acceptor runs for the whole process and would hold back every other
            // AsyncTask.execute() (the upgrade download among them).
            this.serverTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Starts the sender that the acceptor owns on its own executor.
            ConnectionAcceptor.startSender(this.serverTask);
            SdkLog.logDebug("[%s][%s] - Server socket start!", LOG_TAG_INIT, LOG_TAG_SERVER);
        }
    }

    public void stop() {
        if (this.serverTask != null) {
            this.serverTask.requestTerminate();
            SdkLog.logDebug("[%s][%s] - Server socket stop!", LOG_TAG_INIT, LOG_TAG_SERVER);
            // Clearing the reference lets a later start build fresh tasks.
            this.serverTask = null;
        }
    }
}
