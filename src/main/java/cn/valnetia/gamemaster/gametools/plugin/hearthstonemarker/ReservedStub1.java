package cn.valnetia.gamemaster.gametools.plugin.hearthstonemarker;

/**
 * 占位类1
 */
public final class ReservedStub1 {
}
