/*
 * Empty final class with no members; nothing in it runs.
 */
package cn.valnetia.gamemaster.ad.hw;

public final class HwAdPlaceholder {
}
