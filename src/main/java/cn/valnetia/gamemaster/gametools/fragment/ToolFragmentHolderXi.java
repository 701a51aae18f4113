/*
 * Declares an empty final class with no fields or methods.
 */
package cn.valnetia.gamemaster.gametools.fragment;

public final class ToolFragmentHolderXi {
}
