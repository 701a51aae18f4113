/*
 * Declares an empty final class with no fields or methods.
 */
package cn.valnetia.gamemaster.ui.exchange;

public final class ExchangeEmptyMarker {
}
