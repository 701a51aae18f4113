/*
 * Single-method contract for consuming one kind of result.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.resultprocessor;

import androidx.annotation.NonNull;

public interface IResultProcessor<T> {

    void process(@NonNull T result);
}
