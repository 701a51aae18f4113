/*
 * Declares an empty final class with no fields or methods.
 */
package cn.valnetia.gamemaster.ui.user;

public final class UserPlaceholderB2 {
}
