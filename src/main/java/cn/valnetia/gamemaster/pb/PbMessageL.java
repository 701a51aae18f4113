/*
 * Empty final class PbMessageL, declaring no fields or methods at all.
 */
package cn.valnetia.gamemaster.pb;

public final class PbMessageL {
}
