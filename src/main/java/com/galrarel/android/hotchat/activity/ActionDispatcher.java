/*
 * Declares one callback receiving a data item with title, image path, position and type codes.
 */
package com.galrarel.android.hotchat.activity;

public interface ActionDispatcher {
    void onDataReady(String title, String imagePath, int position, int source,int subType, int type, Object data);
}
