/*
 * Meta-annotation that can only be placed on annotation classes and is kept in class files but not
 * at runtime. RequiresOptIn uses its default level, so Kotlin uses of annotations carrying it need
 * an explicit opt-in.
 */
package app.mivenia;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.SinceKotlin;
import kotlin.RequiresOptIn;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;
import kotlin.annotation.MustBeDocumented;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.ANNOTATION_TYPE)
@MustBeDocumented
@kotlin.annotation.Retention(AnnotationRetention.BINARY)
@kotlin.annotation.Target(allowedTargets = AnnotationTarget.ANNOTATION_CLASS)
@RequiresOptIn
@SinceKotlin(version = "1.8")
public @interface ExperimentalMarker {
}
