/*
 * An empty final class with no fields or methods.
 */
package com.pelrevik.sandbox.fake.delegate;

public final class DelegateMarker {

}
