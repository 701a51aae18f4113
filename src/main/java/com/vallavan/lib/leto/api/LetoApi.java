/*
 * Runtime-visible annotation for types that lists the API names they handle; the list is empty by
 * default.
 */
package com.vallavan.lib.leto.api;

import android.support.annotation.Keep;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE})
@Keep
public @interface LetoApi {

    String[] names() default {};
}
