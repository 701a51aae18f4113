/*
 * Declares a final class with no fields or methods.
 */
package cn.valnetia.gamemaster.download.permissions;

public final class FilePermissionConstants {
}
