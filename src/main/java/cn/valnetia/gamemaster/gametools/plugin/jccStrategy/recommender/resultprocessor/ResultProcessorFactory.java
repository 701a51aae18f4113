/*
 * Creates a new processor on each call, for recognized pieces, shop cards or edited heroes. The
 * return type is the raw IResultProcessor, so the result type each processor expects isn't checked
 * at compile time.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.resultprocessor;

import androidx.annotation.NonNull;

public class ResultProcessorFactory {

    public static @NonNull IResultProcessor create() {
        return new ResultProcessor();
    }

    public static @NonNull IResultProcessor createShopCard() {
        return new ShopCardResultProcessor();
    }

    public static @NonNull IResultProcessor createEditRecommend() {
        return new EditRecommendProcessor();
    }
}
