/*
 * Declares an empty final class with no members.
 */
package cn.valnetia.gamemaster.ui.tabmine;

public final class MineStub {
}
