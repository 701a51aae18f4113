package cn.valnetia.gamemaster.data;

/**
 * 无实际含义的类
 */
public final class EmptyMarker {
}
