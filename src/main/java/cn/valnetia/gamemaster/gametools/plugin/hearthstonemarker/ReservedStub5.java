package cn.valnetia.gamemaster.gametools.plugin.hearthstonemarker;

/**
 * 占位类5
 */
public final class ReservedStub5 {
}
