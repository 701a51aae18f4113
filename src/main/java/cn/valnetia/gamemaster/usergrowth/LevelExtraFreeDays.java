package cn.valnetia.gamemaster.usergrowth;

/**
 * One entry of the privilege reply's "levelExtraFreeDays" list (GrowthUpgradeInfo): the extra free
 * days a growth level grants. The app reads no field of it.
 */
public class LevelExtraFreeDays {
}
