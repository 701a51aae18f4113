package cn.valnetia.gamemaster.gametools.plugin.hearthstonemarker;

/**
 * 占位类7
 */
public final class ReservedStub7 {
}
