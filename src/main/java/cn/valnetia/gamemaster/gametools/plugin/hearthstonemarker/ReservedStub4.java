package cn.valnetia.gamemaster.gametools.plugin.hearthstonemarker;

/**
 * 占位类4
 */
public final class ReservedStub4 {
}
