package cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine;

/**
 * 无任何操作占位类
 */
public final class MobaGuideLineEmptyD {
}
