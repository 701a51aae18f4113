/*
 * Static-side interface over Locale$NoImagePreloadHolder: defaultLocale reads the static field,
 * _set_defaultLocale writes it, and _check_defaultLocale returns its Field. The setter takes
 * Object, so the compiler does not check that a Locale is passed.
 */
package sandbox.sun.util;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;
import com.pelrevik.reflection.annotation.BFieldCheckNotProcess;
import com.pelrevik.reflection.annotation.BFieldNotProcess;
import com.pelrevik.reflection.annotation.BFieldSetNotProcess;

import java.lang.reflect.Field;

@BClassNameNotProcess("java.util.Locale$NoImagePreloadHolder")
public interface LocaleNoImagePreloadHolderStatic {

    //********************************************
    //==============Fields

    @BFieldNotProcess
    java.util.Locale defaultLocale();

    @BFieldSetNotProcess
    void _set_defaultLocale(Object object);

    //********************************************
    //==============Check Fields
    @BFieldCheckNotProcess
    Field _check_defaultLocale();
}
