package cn.valnetia.gamemaster.gametools.plugin.hearthstonemarker;

/**
 * 占位类3
 */
public final class ReservedStub3 {
}
