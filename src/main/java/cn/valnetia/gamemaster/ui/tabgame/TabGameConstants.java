/*
 * Declares an empty final class with no members.
 */
package cn.valnetia.gamemaster.ui.tabgame;

public final class TabGameConstants {
}
