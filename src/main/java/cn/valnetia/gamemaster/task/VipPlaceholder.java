/*
 * Declares an empty final class with no declared members.
 */
package cn.valnetia.gamemaster.task;

public final class VipPlaceholder {
}
