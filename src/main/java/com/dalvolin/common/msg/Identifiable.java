/*
 * Lets an object supply the integer that MessageJson.writeIdField writes under a JSON name.
 */
package com.dalvolin.common.msg;

public interface Identifiable {

    public int getId();
}
