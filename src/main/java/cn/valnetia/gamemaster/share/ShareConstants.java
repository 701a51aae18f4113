/*
 * A final class with a public no-argument constructor and no members.
 */
package cn.valnetia.gamemaster.share;

public final class ShareConstants {

    public ShareConstants() { }
}
