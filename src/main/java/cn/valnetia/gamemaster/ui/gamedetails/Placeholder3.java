/*
 * An empty final class that declares no fields, constructors or methods.
 */
package cn.valnetia.gamemaster.ui.gamedetails;

public final class Placeholder3 {
}
