/*
 * Builds a map from constant name to ID by reflecting over WwiseCatalogue and, recursively, its
 * nested classes, so audio IDs can be looked up from strings. getInstance lazily creates one
 * shared instance on its first call.
 */
package com.dralevia.battlecards.audio;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Field;
import com.badlogic.gdx.utils.reflect.ReflectionException;

public final class WwiseCatalogueUtils {
    private final ObjectMap<String, Long> AUDIO_RESOURCES_MAP = new ObjectMap<>();
    private static WwiseCatalogueUtils wwiseCatalogueUtil;
    public WwiseCatalogueUtils() throws ReflectionException {
        initResources(WwiseCatalogue.class);
    }

    // collects static long constants of the class and, recursively, of its nested classes
    private void initResources(Class catalogueClass) throws ReflectionException {
        for (Field field : ClassReflection.getDeclaredFields(catalogueClass)) {
            // Only static fields of primitive long type qualify. get(null) works because the
            // fields are static, and the boxed value is cast back to Long.
            if(field.isStatic() && long.class.equals(field.getType())) {
                Long currentValue = (Long) field.get(null);
                AUDIO_RESOURCES_MAP.put(field.getName(), currentValue);
            }
        }
        Class[] innerClasses = catalogueClass.getDeclaredClasses();
        if (null != innerClasses && innerClasses.length > 0) {
            for (Class innerClass : innerClasses) {
                initResources(innerClass);
            }
        }
    }

    public static WwiseCatalogueUtils getInstance() throws ReflectionException {
        if(wwiseCatalogueUtil == null) {
            wwiseCatalogueUtil = new WwiseCatalogueUtils();
        }
        return wwiseCatalogueUtil;
    }

    public long getAudioResourceByName(String eventName) {
        // ObjectMap.get returns null for an unknown name, and unboxing that null to long throws
        // NullPointerException, so callers must pass an exact field name such as "CARD_HIT".
        return AUDIO_RESOURCES_MAP.get(eventName);
    }
}
