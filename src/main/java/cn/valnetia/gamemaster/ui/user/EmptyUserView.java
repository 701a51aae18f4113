/*
 * Declares a final class with no members beyond the implicit constructor.
 */
package cn.valnetia.gamemaster.ui.user;

public final class EmptyUserView {
}
