// Stand-in for the BlackReflection-style reflection library: a dynamic proxy over an interface whose
// annotations name a hidden class; its methods read, write and check fields and call methods by name.
package com.pelrevik.reflection;

import com.pelrevik.reflection.annotation.BField;
import com.pelrevik.reflection.annotation.BFieldCheckNotProcess;
import com.pelrevik.reflection.annotation.BFieldNotProcess;
import com.pelrevik.reflection.annotation.BFieldSetNotProcess;
import com.pelrevik.reflection.annotation.BMethodCheckNotProcess;
import com.pelrevik.reflection.annotation.BStaticField;
import com.pelrevik.reflection.annotation.BStaticMethod;
import com.pelrevik.reflection.utils.ClassUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;

public class SandboxReflection {

    private static final String SET_PREFIX = "_set_";
    private static final String CHECK_PREFIX = "_check_";

    /**
     * A proxy of face over caller (null: the class itself, static members). When strict, a member
     * that is missing or fails throws; otherwise the call answers null (or the primitive default).
     */
    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> face, Object caller, boolean strict) {
        Class<?> target = ClassUtil.classReady(face);
        return (T) Proxy.newProxyInstance(face.getClassLoader(), new Class<?>[]{face}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(caller != null ? caller : target, args);
            }
            try {
                if (target == null) {
                    throw new ClassNotFoundException(ClassUtil.className(face));
                }
                return call(target, caller, method, args);
            } catch (Throwable e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                if (strict) {
                    throw cause;
                }
                return defaultValue(method.getReturnType());
            }
        });
    }

    private static Object call(Class<?> target, Object caller, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        if (method.isAnnotationPresent(BFieldSetNotProcess.class)) {
            findField(target, name.substring(SET_PREFIX.length())).set(caller, args[0]);
            return null;
        }
        if (method.isAnnotationPresent(BFieldCheckNotProcess.class)) {
            return findFieldOrNull(target, name.substring(CHECK_PREFIX.length()));
        }
        if (method.isAnnotationPresent(BMethodCheckNotProcess.class)) {
            return findMethod(target, name.substring(CHECK_PREFIX.length()), method.getParameterTypes());
        }
        if (method.isAnnotationPresent(BFieldNotProcess.class) || method.isAnnotationPresent(BField.class)
                || method.isAnnotationPresent(BStaticField.class)) {
            Field field = findField(target, name);
            return field.get(Modifier.isStatic(field.getModifiers()) ? null : caller);
        }
        Method real = findMethod(target, name, method.getParameterTypes());
        if (real == null) {
            throw new NoSuchMethodException(target.getName() + "." + name);
        }
        boolean isStatic = method.isAnnotationPresent(BStaticMethod.class) || Modifier.isStatic(real.getModifiers());
        return real.invoke(isStatic ? null : caller, args);
    }

    private static Field findField(Class<?> target, String name) throws NoSuchFieldException {
        Field field = findFieldOrNull(target, name);
        if (field == null) {
            throw new NoSuchFieldException(target.getName() + "." + name);
        }
        return field;
    }

    private static Field findFieldOrNull(Class<?> target, String name) {
        for (Class<?> type = target; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /** The method of this name whose parameters match, primitive and boxed types treated alike. */
    private static Method findMethod(Class<?> target, String name, Class<?>[] parameterTypes) {
        for (Class<?> type = target; type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && matches(method.getParameterTypes(), parameterTypes)) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        for (Method method : target.getMethods()) {
            if (method.getName().equals(name) && matches(method.getParameterTypes(), parameterTypes)) {
                return method;
            }
        }
        return null;
    }

    private static boolean matches(Class<?>[] real, Class<?>[] declared) {
        if (real.length != declared.length) {
            return false;
        }
        for (int i = 0; i < real.length; i++) {
            Class<?> wanted = box(real[i]);
            Class<?> given = box(declared[i]);
            if (!wanted.isAssignableFrom(given) && given != Object.class) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == byte.class) return Byte.class;
        if (type == short.class) return Short.class;
        if (type == char.class) return Character.class;
        return Void.class;
    }

    private static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive() || type == void.class) return null;
        if (type == boolean.class) return false;
        if (type == char.class) return '\0';
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == byte.class) return (byte) 0;
        if (type == short.class) return (short) 0;
        return 0;
    }
}
