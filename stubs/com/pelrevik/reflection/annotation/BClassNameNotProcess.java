// Stand-in for the BlackReflection-style reflection library: names the hidden class an interface stands for (read at run time).
package com.pelrevik.reflection.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BClassNameNotProcess {
    String value();
}
