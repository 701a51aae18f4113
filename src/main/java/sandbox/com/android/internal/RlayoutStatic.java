/*
 * Static accessors for the single Integer field resolver_list of com.android.internal.R$layout: a
 * read, a _check_ method returning the reflective Field, and a setter taking any Object.
 */
package sandbox.com.android.internal;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;
import com.pelrevik.reflection.annotation.BFieldCheckNotProcess;
import com.pelrevik.reflection.annotation.BFieldNotProcess;
import com.pelrevik.reflection.annotation.BFieldSetNotProcess;

@BClassNameNotProcess(value = "com.android.internal.R$layout")
public interface RlayoutStatic {
    @BFieldNotProcess
    Integer resolver_list();

    @BFieldCheckNotProcess
    java.lang.reflect.Field _check_resolver_list();

    @BFieldSetNotProcess
    void _set_resolver_list(Object value);
}
