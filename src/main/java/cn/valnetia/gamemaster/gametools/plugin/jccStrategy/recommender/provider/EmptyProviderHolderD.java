/*
 * Empty final class that declares no fields or methods.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.provider;

public final class EmptyProviderHolderD {
}
