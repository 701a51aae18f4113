/*
 * Declares an empty final class with no members.
 */
package cn.valnetia.gamemaster.net.http;

public final class HttpUtils {
}
