package com.dralevia.battlecards.utils;

import java.lang.reflect.Field;

/**
 * Sets a field by name on an object, whichever class of its hierarchy declares the field and
 * whatever the field's access.
 */
public final class ReflectionUtilities {

    public static void setFieldValue(Object target, String fieldName, Object value) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalArgumentException("No field " + fieldName + " in " + target.getClass());
    }
}
