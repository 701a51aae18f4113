/*
 * Instance-side interface over one java.util.Locale. It reads the baseLocale field, replaces it
 * through _set_baseLocale and returns its Field from _check_baseLocale. The value is typed Object,
 * so it can be passed straight to BRBaseLocale.get(Object).
 */
package sandbox.sun.util;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;
import com.pelrevik.reflection.annotation.BFieldCheckNotProcess;
import com.pelrevik.reflection.annotation.BFieldNotProcess;
import com.pelrevik.reflection.annotation.BFieldSetNotProcess;

import java.lang.reflect.Field;

@BClassNameNotProcess("java.util.Locale")
public interface LocaleContext {

    //********************************************
    //==============Fields
    @BFieldNotProcess
    Object baseLocale();

    @BFieldSetNotProcess
    void _set_baseLocale(Object object);

    //********************************************
    //==============Check Fields
    @BFieldCheckNotProcess
    Field _check_baseLocale();
}
