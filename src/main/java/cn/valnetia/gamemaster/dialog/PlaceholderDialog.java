/*
 * An empty final class with no members.
 */
package cn.valnetia.gamemaster.dialog;

public final class PlaceholderDialog {
}
