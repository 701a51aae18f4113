/*
 * Declares a final class whose body is empty, with no members.
 */
package cn.valnetia.gamemaster.settings;

public final class SettingsSupportB {
}
