/*
 * Annotated map of the java.util.Locale members to reach: the static forLanguageTag factory, the
 * instance field baseLocale, and, in the nested holder, the static defaultLocale field.
 */
package sandbox.sun.util;

import com.pelrevik.reflection.annotation.BClassName;
import com.pelrevik.reflection.annotation.BField;
import com.pelrevik.reflection.annotation.BStaticField;
import com.pelrevik.reflection.annotation.BStaticMethod;

@BClassName("java.util.Locale")
public interface Locale {

    @BStaticMethod
    java.util.Locale forLanguageTag(String languageTag);

    @BField
    Object baseLocale();

    @BClassName("java.util.Locale$NoImagePreloadHolder")
    interface NoImagePreloadHolder {

        @BStaticField
        java.util.Locale defaultLocale();
    }
}
