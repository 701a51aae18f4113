/*
 * An empty final class with no fields, methods or behavior.
 */
package cn.valnetia.gamemaster.gametools.plugin.gamemoments;

public final class GameMomentsPlaceholder {
}
