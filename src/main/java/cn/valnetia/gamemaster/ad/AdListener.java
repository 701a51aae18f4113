/*
 * Callbacks an AdLoader fires as its ad loads, shows and is dismissed.
 */
package cn.valnetia.gamemaster.ad;

public interface AdListener {

    void onLoaded(AdLoader adLoader);

    void onShown(AdLoader adLoader);

    void onDismissed(AdLoader adLoader);
}
