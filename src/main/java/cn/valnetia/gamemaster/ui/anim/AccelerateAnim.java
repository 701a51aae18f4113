package cn.valnetia.gamemaster.ui.anim;

/**
 * The acceleration animation (international-game treble channel upgrade): the one whose first play
 * IDynamicEffectAnim counts in the statistics.
 */
public abstract class AccelerateAnim extends IDynamicEffectAnim {
}
