package loghandler;

/**
 * One sink of the SDK log (dalvolin.logging.SdkLog): each line goes to every handler added.
 */
public interface LogHandler {

    void publish(int prio, String tag, String msg, Throwable throwable);

    void flush();
}
