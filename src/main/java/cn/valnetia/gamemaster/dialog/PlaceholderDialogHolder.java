/*
 * Declares an empty final class with no fields or methods.
 */
package cn.valnetia.gamemaster.dialog;

public final class PlaceholderDialogHolder {
}
