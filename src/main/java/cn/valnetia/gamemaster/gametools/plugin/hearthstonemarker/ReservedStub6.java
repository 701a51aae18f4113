package cn.valnetia.gamemaster.gametools.plugin.hearthstonemarker;

/**
 * 占位类6
 */
public final class ReservedStub6 {
}
