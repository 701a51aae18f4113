/*
 * Declares an empty final class with no declared fields, methods or constructors.
 */
package com.dalvolin.common.net;

public final class NetReserved {
}
