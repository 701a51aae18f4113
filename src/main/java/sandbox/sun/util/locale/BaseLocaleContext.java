/*
 * Instance-side interface over one sun.util.locale.BaseLocale object. Each of the four string
 * fields, language, region, script and variant, has a reader, an Object-typed _set_ writer and a
 * _check_ method returning its Field.
 */
package sandbox.sun.util.locale;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;
import com.pelrevik.reflection.annotation.BFieldCheckNotProcess;
import com.pelrevik.reflection.annotation.BFieldNotProcess;
import com.pelrevik.reflection.annotation.BFieldSetNotProcess;

import java.lang.reflect.Field;

@BClassNameNotProcess("sun.util.locale.BaseLocale")
public interface BaseLocaleContext {

    //********************************************
    //==============Fields
    @BFieldNotProcess
    String language();

    /**
     * The setters take Object, so the compiler does not check that a String is passed.
     */
    @BFieldSetNotProcess
    void _set_language(Object object);

    @BFieldNotProcess
    String region();

    @BFieldSetNotProcess
    void _set_region(Object object);

    @BFieldNotProcess
    String script();

    @BFieldSetNotProcess
    void _set_script(Object object);

    @BFieldNotProcess
    String variant();

    @BFieldSetNotProcess
    void _set_variant(Object object);

    //********************************************
    //==============Check Fields
    @BFieldCheckNotProcess
    Field _check_variant();

    @BFieldCheckNotProcess
    Field _check_script();

    @BFieldCheckNotProcess
    Field _check_region();

    @BFieldCheckNotProcess
    Field _check_language();
}
