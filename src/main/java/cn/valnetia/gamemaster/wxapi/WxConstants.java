/*
 * An empty final class with no members.
 */
package cn.valnetia.gamemaster.wxapi;

public final class WxConstants {
}
