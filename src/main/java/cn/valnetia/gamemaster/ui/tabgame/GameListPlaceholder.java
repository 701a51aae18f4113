/*
 * Declares an empty final class with no members or behaviour.
 */
package cn.valnetia.gamemaster.ui.tabgame;

public final class GameListPlaceholder {
}
