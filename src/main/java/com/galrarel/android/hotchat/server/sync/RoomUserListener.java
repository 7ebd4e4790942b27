package com.galrarel.android.hotchat.server.sync;

/**
 * A screen that shows a room's members; told when they change.
 */
public interface RoomUserListener {

  void onRoomUserChanged(String roomJid);
}
