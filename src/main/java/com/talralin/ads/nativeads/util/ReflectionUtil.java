/*
 * Builds NativeCustomEvent instances from a class name by reflection, calling the no-argument
 * constructor even when it is not public. A null name gives an anonymous event whose load method
 * does nothing, so callers still get an object. An unknown name makes Class.forName throw, and a
 * class that does not extend NativeCustomEvent makes asSubclass throw.
 */
package com.talralin.ads.nativeads.util;

import android.content.Context;

import com.talralin.ads.nativeads.adapter.NativeCustomEvent;

import java.lang.reflect.Constructor;
import java.util.Map;

public class ReflectionUtil {
    public static ReflectionUtil instance = new ReflectionUtil();

    public static NativeCustomEvent create(String className) throws Exception {

        if (className != null){
            Class<? extends NativeCustomEvent> className1 = Class.forName(className).asSubclass(NativeCustomEvent.class);
            return instance.internalCreate(className1);
        } else {
            // No class name: fall back to an event that never loads anything
            return new NativeCustomEvent() {
                @Override
                public void loadNativeAd(Context context, CustomEventNativeListener customEventNativeListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {

                }
            };
        }

    }

    public NativeCustomEvent internalCreate(Class<? extends NativeCustomEvent> className) throws Exception {
        Constructor<? extends NativeCustomEvent> constructor = className.getDeclaredConstructor();
        // Needed so that private or package-private constructors can be invoked.
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
