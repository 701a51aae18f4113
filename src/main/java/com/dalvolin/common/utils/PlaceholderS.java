/*
 * Declares a final class with an empty body and no members at all.
 */
package com.dalvolin.common.utils;

public final class PlaceholderS {
}
