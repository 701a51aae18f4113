/*
 * Annotated map of sun.util.locale.BaseLocale: its static getInstance factory taking four strings,
 * and its language, region, script and variant instance fields.
 */
package sandbox.sun.util.locale;

import com.pelrevik.reflection.annotation.BClassName;
import com.pelrevik.reflection.annotation.BField;
import com.pelrevik.reflection.annotation.BStaticMethod;

@BClassName("sun.util.locale.BaseLocale")
public interface BaseLocale {

    @BStaticMethod
    Object getInstance(String language, String script, String region, String variant);

    @BField
    String language();

    @BField
    String region();

    @BField
    String script();

    @BField
    String variant();
}
