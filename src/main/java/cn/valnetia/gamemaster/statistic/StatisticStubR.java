/*
 * Empty final class holding no members, state or behaviour at all.
 */
package cn.valnetia.gamemaster.statistic;

public final class StatisticStubR {
}
