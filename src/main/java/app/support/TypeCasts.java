package app.support;

import android.os.Binder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class TypeCasts {

    /**
     * clazz only guides type inference; the cast is unchecked, so a wrong type fails later at the
     * caller's assignment.
     */
    public static <T> T cast(Class<T> clazz, Object obj) {
        return (T) obj;
    }

    // Forwards calls to the target with the caller's binder identity cleared, rethrowing the underlying cause.
    public static class ClearIdentityHandler implements InvocationHandler {
        public final Object target;

        public ClearIdentityHandler(Object target) {
            this.target = target;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // The target runs with this process's identity instead of the remote caller's.
            long token = Binder.clearCallingIdentity();
            try {
                return method.invoke(target, args);
            } catch (Throwable e) {
                // method.invoke wraps the target's exception, so the cause is thrown to keep the
                // proxy transparent.
                throw e.getCause() != null ? e.getCause() : e;
            } finally {
                // Restored in finally so an exception cannot leave the identity cleared.
                Binder.restoreCallingIdentity(token);
            }
        }
    }
}
