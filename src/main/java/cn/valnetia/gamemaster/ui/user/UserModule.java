/*
 * Declares a final class with no members.
 */
package cn.valnetia.gamemaster.ui.user;

public final class UserModule {
}
