/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package cn.valnetia.gamemaster.ui.view;

public final class UnusedViewStubY {
}
