/*
 * Empty annotation readable by reflection at runtime, itself annotated with the SDK Keep.
 */
package app.annotations;

import com.bytedance.component.sdk.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
@Retention(RetentionPolicy.RUNTIME)
public @interface RuntimeKeepMarker {
}
