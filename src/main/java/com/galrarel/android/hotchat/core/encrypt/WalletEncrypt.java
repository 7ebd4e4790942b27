/*
 * Loads the native Encrypt library once, when the class is first used, and exposes its encrypt
 * function to Java.
 */
package com.galrarel.android.hotchat.core.encrypt;

public class WalletEncrypt {
    static {
        System.loadLibrary("Encrypt");
    }

    public static native String encrypt(String keys);
}
