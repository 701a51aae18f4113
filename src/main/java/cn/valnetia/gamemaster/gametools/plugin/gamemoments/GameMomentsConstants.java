/*
 * Empty final class in the game moments package with no fields or methods.
 */
package cn.valnetia.gamemaster.gametools.plugin.gamemoments;

public final class GameMomentsConstants {
}
