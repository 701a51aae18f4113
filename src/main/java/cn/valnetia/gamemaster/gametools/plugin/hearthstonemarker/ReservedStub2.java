package cn.valnetia.gamemaster.gametools.plugin.hearthstonemarker;

/**
 * 占位类2
 */
public final class ReservedStub2 {
}
