package cn.valnetia.gamemaster.socket;

import dalvolin.logging.SdkLog;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * UI 进程一侧的事件通道：连接服务进程的 LocalSocketServer，读出每一帧
 * （4 字节大端长度 + 消息）交给 SocketMessageHandler。
 */
public class LocalSocketClient {

    private static final String LOG_TAG = "SocketClient";

    /**
     * Connects at once (an IOException means no channel) and then reads on its own thread for as
     * long as the socket is open.
     */
    public static void connect(int port) throws IOException {
        Socket socket = new Socket(LocalSocketServer.getLoopbackAddress(), port);
        DataInputStream input = new DataInputStream(socket.getInputStream());
        new Thread(() -> read(socket, input), LOG_TAG).start();
    }

    private static void read(Socket socket, DataInputStream input) {
        try {
            while (true) {
                int length = input.readInt();
                if (length < 0 || length > LocalSocketServer.MAX_PACKET_SIZE) {
                    break;
                }
                byte[] data = new byte[length];
                input.readFully(data);
                SocketMessageHandler.dispatchMessage(data);
            }
        } catch (IOException e) {
            SdkLog.logDebug("[%s] - socket closed: %s", LOG_TAG, e);
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
