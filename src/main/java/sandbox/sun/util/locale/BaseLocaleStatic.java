/*
 * Static-side interface over sun.util.locale.BaseLocale. getInstance takes language, script,
 * region and variant in that order, unlike the field order in BaseLocaleContext, and returns the
 * instance as Object; _check_getInstance returns the matching Method.
 */
package sandbox.sun.util.locale;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;
import com.pelrevik.reflection.annotation.BMethodCheckNotProcess;

import java.lang.reflect.Method;

@BClassNameNotProcess("sun.util.locale.BaseLocale")
public interface BaseLocaleStatic {

    //********************************************
    //==============Methods
    Object getInstance(String language, String script, String region, String variant);

    //********************************************
    //==============Check Methods
    @BMethodCheckNotProcess
    Method _check_getInstance(String language, String script, String region, String variant);
}
