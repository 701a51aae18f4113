// Stand-in for the BlackReflection-style reflection library: the method calls the static method of its name.
package com.pelrevik.reflection.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BStaticMethod {
}
