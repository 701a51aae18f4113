package app.mivenia;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.SinceKotlin;
import kotlin.c1_2;

import q5.e_2;
import q5.f_2;

/**
 * Applies only to annotation types and is kept in class files, not at runtime. Available from
 * Kotlin 1.3.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.ANNOTATION_TYPE)
@q5.c_2
@e_2(q5.a_2.BINARY)
@f_2(allowedTargets = q5.b_2.ANNOTATION_CLASS)
@c1_2(level = c1_2.a_2.ERROR)
@SinceKotlin(version = "1.3")
public @interface DeprecatedMarker {
}
