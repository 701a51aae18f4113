/*
 * Declares an empty final class with no members.
 */
package cn.valnetia.gamemaster.gametools.plugin.gamemessage.view;

public final class GameMessageUtils {}
