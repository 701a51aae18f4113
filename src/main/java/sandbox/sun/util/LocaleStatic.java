/*
 * Static-side interface over java.util.Locale exposing forLanguageTag, plus _check_forLanguageTag,
 * which takes the same parameter and returns a java.lang.reflect.Method.
 */
package sandbox.sun.util;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;
import com.pelrevik.reflection.annotation.BMethodCheckNotProcess;

import java.lang.reflect.Method;

@BClassNameNotProcess("java.util.Locale")
public interface LocaleStatic {

    //********************************************
    //==============Methods
    java.util.Locale forLanguageTag(String languageTag);

    //********************************************
    //==============Check Methods
    @BMethodCheckNotProcess
    Method _check_forLanguageTag(String languageTag);
}
