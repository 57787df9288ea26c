/*
 * Builds Gson instances that skip any field marked with the nested Exclude annotation and write
 * null fields out instead of omitting them. Each call creates a new Gson, and the two-argument
 * form also registers a caller-supplied adapter for one type.
 */
package com.torrelio.network.base;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class GsonHelper {

    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Exclude {
    }

    public static Gson getGson()
    {
        return new GsonBuilder().setExclusionStrategies(new ReqExclusionStrategy()).serializeNulls().create();
    }

    public static Gson getGson(Class<?> type, Object keyDeserializer)
    {
        return new GsonBuilder().setExclusionStrategies(new ReqExclusionStrategy()).serializeNulls().registerTypeAdapter(type, keyDeserializer).create();
    }

    public static class ReqExclusionStrategy implements ExclusionStrategy {

        public boolean shouldSkipField(FieldAttributes field) {
            // A field is skipped only if Exclude is readable at runtime, which is why the
            // annotation has RUNTIME retention.
            return (field.getAnnotation(GsonHelper.Exclude.class) != null);
        }

        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }

    }
}
