/*
 * Stores the detected shop cards in the shared Result state, then switches the floating selection
 * UI between shown and hidden on the main thread. The selection list is read inside the posted
 * task, so it reflects Result when the main thread runs the task, not at call time.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.resultprocessor;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccFloatUtils;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.detector.ShopCards;

import com.dalvolin.common.thread.MainThread2;

import java.util.List;

public class ShopCardResultProcessor implements IResultProcessor<ShopCards> {
    public static final String TAG = "ShopCardResultProcessor";

    @Override
    public void process(@NonNull ShopCards result) {
        Result.setShopCards(result);
        MainThread2.getHandler().post(() -> {
            List<SelectedShopCardBean> selectedShopCardList = Result.selectedShopCardList;
            // A null or empty selection gives STATE_SELECT_HIDE; any selected card gives STATE_SELECT_SHOW.
            if (selectedShopCardList == null || selectedShopCardList.isEmpty()) {
                JccFloatUtils.handleState(JccFloatUtils.STATE_SELECT_HIDE);
            } else {
                JccFloatUtils.handleState(JccFloatUtils.STATE_SELECT_SHOW);
            }
        });
    }

}
