/*
 * Exposes one native static call returning the SDK build number.
 */
package com.jalrivik.jwise;

public class AkWwiseSDKVersion {
    public static native int getBuildNumber();
}
