/*
 * Checks that one result dispatched through the ShareNotifier singleton reaches a ShareListener on
 * it and then a ShareObserver on the ShareCallbackHub singleton.
 */
package cn.valnetia.gamemaster.share;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** A share result the WeChat/QQ callbacks hand to ShareNotifier also reaches ShareCallbackHub's observers. */
public class ShareResultTest {

    @Test
    public void resultReachesBothBuses() {
        List<String> heard = new ArrayList<>();
        ShareListener listener = (target, result) -> heard.add("listener " + target + " " + result);
        ShareObserver observer = (target, result) -> heard.add("observer " + target + " " + result);
        ShareNotifier.getInstance().addListener(listener);
        ShareCallbackHub.getInstance().addListener(observer);
        try {
            ShareNotifier.getInstance().dispatchResult(ShareTarget.SHARE_TO_WEIXIN, ShareListener.RESULT_SUCCESS);
        } finally {
            // Both singletons outlive the test, so the listeners are removed even if the dispatch
            // throws.
            ShareNotifier.getInstance().removeListener(listener);
            ShareCallbackHub.getInstance().removeListener(observer);
        }
        assertEquals(2, heard.size());
        // Index 1 requires the listener to have been called first, and the result is expected to
        // print as 0.
        assertEquals("observer SHARE_TO_WEIXIN 0", heard.get(1));
    }
}
