/*
 * Declares another empty final class, likewise holding no members.
 */
package data.data_trans;

public final class ReservedHolderTwo
    {

}
