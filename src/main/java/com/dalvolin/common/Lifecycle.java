package com.dalvolin.common;

/**
 * Something that is set up and torn down with its owner (NetworkRegistry is one).
 */
public interface Lifecycle {
}
