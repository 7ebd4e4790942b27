/*
 * Declares one method that reports an object's size as an int.
 */
package com.galrarel.android.hotchat.core.cache;

public interface Sized {
    int getSize();
}
