package cn.valnetia.gamemaster.net;

/**
 * Told each new delay of the accelerated network, in ms (-1 when there is none). Called on the
 * thread that received the delay.
 */
public interface NetworkListener {

    void onDelayChanged(long delay);
}
