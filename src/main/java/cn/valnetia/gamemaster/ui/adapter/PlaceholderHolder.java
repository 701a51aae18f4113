/*
 * Empty final class with no members, state or behaviour.
 */
package cn.valnetia.gamemaster.ui.adapter;

public final class PlaceholderHolder {
}
