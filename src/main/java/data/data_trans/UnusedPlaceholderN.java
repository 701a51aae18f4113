/*
 * Declares an empty final class in this package, with no fields, constructors or methods.
 */
package data.data_trans;

public final class UnusedPlaceholderN {
}
