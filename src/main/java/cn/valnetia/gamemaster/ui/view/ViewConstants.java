/*
 * Declares an empty final class; no fields or methods appear here.
 */
package cn.valnetia.gamemaster.ui.view;

public final class ViewConstants {
}
