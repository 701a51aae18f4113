/*
 * Loads a class through a chosen loader and hands out its declared fields, made accessible, whose
 * set writes a static value.
 */
package app.support;

import java.lang.reflect.Field;

/**
 * Reflection on a class loaded by a given class loader: its static fields are set by name.
 */
public class ReflectHelper {

    private final Class<?> type;

    private ReflectHelper(Class<?> type) {
        this.type = type;
    }

    public static ReflectHelper onClass(String className, boolean initialize, ClassLoader loader) throws ClassNotFoundException {
        // With initialize false, the class loads without running its static initializers until
        // they are needed.
        return new ReflectHelper(Class.forName(className, initialize, loader));
    }

    public StaticField field(String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        // getDeclaredField finds only fields declared by this class, not inherited ones;
        // setAccessible lets private fields be written.
        field.setAccessible(true);
        return new StaticField(field);
    }

    public static class StaticField {

        private final Field field;

        StaticField(Field field) {
            this.field = field;
        }

        public void set(Object value) throws IllegalAccessException {
            // The null receiver works only for static fields; an instance field throws
            // NullPointerException.
            field.set(null, value);
        }
    }
}
