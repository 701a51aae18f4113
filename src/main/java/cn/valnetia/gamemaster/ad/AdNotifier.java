package cn.valnetia.gamemaster.ad;

/**
 * Callbacks of ad state loads.
 */
public class AdNotifier {

    public interface AdListener {
        void onAdLoaded();

        void onAdFailed();
    }
}
