/*
 * Declares an empty final class with several lint inspections suppressed.
 */
package cn.valnetia.gamemaster.accelablility;

@SuppressWarnings({"WeakerAccess", "unused", "SpellCheckingInspection"})
public final class AccelAbilityStrings {


}
