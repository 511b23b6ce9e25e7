/*
 * Reads a field by name through reflection, private ones included, by forcing access. A missing
 * field or denied access returns null instead of throwing, so callers must treat null as
 * "unavailable".
 */
package com.fast.fastest.all.video.downloader.view.webview;

import java.lang.reflect.Field;

public class ReflectionHelper {

    /**
     * The value of a field declared by the class, read from obj (null for a static field);
     * null when the class declares no such field.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getFieldValue(Class<?> clazz, Object obj, String fieldName) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return (T) field.get(obj);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }
}
