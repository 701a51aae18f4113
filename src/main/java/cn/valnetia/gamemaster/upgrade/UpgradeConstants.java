/*
 * Empty final class with no members and no subclasses allowed.
 */
package cn.valnetia.gamemaster.upgrade;

public final class UpgradeConstants {
}
