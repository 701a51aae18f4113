/*
 * Empty final class with no members.
 */
package cn.valnetia.gamemaster.ad.splash;

public final class SplashAdHelper {

}
