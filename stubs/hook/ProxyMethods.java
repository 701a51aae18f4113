// Stand-in for the sandbox engine (com.pelrevik.sandbox and its internal packages): the engine runs no guest app here,
// so this keeps no guest state and finds nothing.
package hook;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The binder methods a nested MethodHook class handles. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProxyMethods {
    String[] value();
}
