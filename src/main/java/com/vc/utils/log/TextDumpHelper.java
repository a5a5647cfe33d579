/*
 * Turns an object into one line of text for logs by reflection. dumpValue dispatches on the
 * value's kind. Arrays, iterables and maps are expanded element by element, and simple values and
 * anything below the top level are printed with toString. Other objects go to dumpFields, which
 * lists the non-static fields of the class and its superclasses.
 */
package com.vc.utils.log;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Text dump of an object's fields for logs: ClassName{field=value, ...}. Objects whose fields cannot be read
 * (e.g. JDK classes on a JVM with modules) are shown by their toString().
 */
public class TextDumpHelper {
    private static final String TAG = "TextDumpHelper";

    public static String dump(Object object) {
        final StringBuilder sb = new StringBuilder();
        // Only the top object and the elements of top-level containers are expanded into fields.
        dumpValue(sb, object, true);
        return sb.toString();
    }

    private static void dumpValue(StringBuilder sb, Object value, boolean withFields) {
        if (value == null) {
            sb.append("null");
        } else if (value.getClass().isArray()) {
            sb.append('[');
            final int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                // Array.get boxes primitive elements, which then print as simple values.
                if (i > 0) sb.append(", ");
                dumpValue(sb, Array.get(value, i), withFields);
            }
            sb.append(']');
        } else if (value instanceof Iterable) {
            sb.append('[');
            boolean first = true;
            for (Object item : (Iterable<?>) value) {
                if (!first) sb.append(", ");
                first = false;
                dumpValue(sb, item, withFields);
            }
            sb.append(']');
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!first) sb.append(", ");
                first = false;
                // Keys are always printed with toString.
                dumpValue(sb, entry.getKey(), false);
                sb.append('=');
                dumpValue(sb, entry.getValue(), withFields);
            }
            sb.append('}');
        } else if (!withFields || isSimple(value)) {
            sb.append(value);
        } else {
            dumpFields(sb, value);
        }
    }

    private static boolean isSimple(Object value) {
        return value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof Enum;
    }

    private static void dumpFields(StringBuilder sb, Object object) {
        // Fields collect in a separate buffer so a failure part way leaves no half-written output.
        final StringBuilder fields = new StringBuilder();
        try {
            boolean first = true;
            // Subclass fields come first, then each superclass up to but not including Object.
            for (Class<?> cls = object.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
                for (Field field : cls.getDeclaredFields()) {
                    // Synthetic fields, such as an inner class's reference to its outer instance,
                    // are skipped.
                    if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                        continue;
                    }
                    // Can throw a RuntimeException where the module system denies access, which
                    // the catch below turns into the toString fallback.
                    field.setAccessible(true);
                    if (!first) fields.append(", ");
                    first = false;
                    fields.append(field.getName()).append('=');
                    // nested objects by their toString(), so that references back to the owner do not loop
                    dumpValue(fields, field.get(object), false);
                }
            }
        } catch (RuntimeException | IllegalAccessException e) {
            sb.append(object);
            return;
        }
        sb.append(object.getClass().getSimpleName()).append('{').append(fields).append('}');
    }
}
