/*
 * A final class that declares no members.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.modelupgrade.download;

public final class ModelDownloadUtils {
}
