/*
 * Declares an empty final class with no members in the dialog package.
 */
package cn.valnetia.gamemaster.dialog;

final public class DialogConstants {
}
