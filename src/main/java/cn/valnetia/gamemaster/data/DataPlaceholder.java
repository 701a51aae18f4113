/*
 * An empty final class with no fields or methods.
 */
package cn.valnetia.gamemaster.data;

public final class DataPlaceholder {
}
