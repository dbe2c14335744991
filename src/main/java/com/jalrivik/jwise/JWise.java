/*
 * Java facade over a native sound engine whose methods are all implemented in the jwise shared
 * library. A static block loads the library when the class initializes. Callers reach the single
 * object through Instance(), which creates it lazily.
 */
package com.jalrivik.jwise;

import com.badlogic.gdx.jnigen.JniGenSharedLibraryLoader;

public class JWise {
    private static JWise instance;

    static {
        // Runs during class initialization, so the library is loaded before any native method
        // below can be called.
        new JniGenSharedLibraryLoader().load("jwise");
    }

    // functions
    private JWise() {
        // Construction immediately calls into native code, which depends on the library already
        // loaded by the static block.
        instance();
    }

    /**
     * Builds the instance on the first call and then returns the same object on every later call.
     */
    public static JWise Instance() {
        if (instance == null) instance = new JWise();
        return instance;
    }
    private native void instance();
    public native void setBasePath(String basePath);
    public native void init();
    public native void setLoggingEnabled(boolean value);
    public native void suspend();
    public native void wakeupFromSuspend();
    public native void dispose();
    public native void update();
    public native void setPosition(long id, float x, float y, float z);
    public native void postEvent(String message, long id);
    public native void postEvent(long id, long gameObjeId);
    public native void loadBank(String bank);
    public native void setSwitch(String groupId, String switchValue, long gameObjId);
    public native void registerGameObject(long id, String name);
    public native void unregisterGameObject(long id);
    public native void setDefaultListeners(long[] listener, long numDefaultListeners);
    public native void setRTPCValue(String groupId, float value, long gameObjId);
    public native void setState(String groupId, String value);
    public native void preInitAndroid(Object context);
    public native long performanceCounter();
    public native long performanceFrequency();
    public native void sleepTime(long milli);
}
