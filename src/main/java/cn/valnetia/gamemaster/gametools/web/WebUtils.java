/*
 * Final class that declares no fields, constructors or methods.
 */
package cn.valnetia.gamemaster.gametools.web;

public final class WebUtils {
}
