/*
 * A final class with no members, so it offers nothing to call.
 */
package cn.valnetia.gamemaster.ui.accel.progress;

public final class AccelProgressUtils {

}
