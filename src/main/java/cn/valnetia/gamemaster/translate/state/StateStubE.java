/*
 * An empty final class with no fields, methods or behavior.
 */
package cn.valnetia.gamemaster.translate.state;

public final class StateStubE {
}
