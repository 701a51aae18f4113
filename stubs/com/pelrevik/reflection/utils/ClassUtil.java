// Stand-in for the BlackReflection-style reflection library: finds the hidden class an interface names.
package com.pelrevik.reflection.utils;

import com.pelrevik.reflection.annotation.BClassName;
import com.pelrevik.reflection.annotation.BClassNameNotProcess;

public class ClassUtil {

    /** The class named by the interface's BClassNameNotProcess or BClassName, or null when it is not there. */
    public static Class<?> classReady(Class<?> face) {
        try {
            return Class.forName(className(face));
        } catch (Throwable e) {
            return null;
        }
    }

    public static String className(Class<?> face) {
        BClassNameNotProcess notProcess = face.getAnnotation(BClassNameNotProcess.class);
        if (notProcess != null) {
            return notProcess.value();
        }
        BClassName name = face.getAnnotation(BClassName.class);
        return name != null ? name.value() : null;
    }
}
