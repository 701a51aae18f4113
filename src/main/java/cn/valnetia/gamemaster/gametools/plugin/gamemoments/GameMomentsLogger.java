/*
 * Empty final class in the game moments package; it declares no fields or methods.
 */
package cn.valnetia.gamemaster.gametools.plugin.gamemoments;

public final class GameMomentsLogger {
}
