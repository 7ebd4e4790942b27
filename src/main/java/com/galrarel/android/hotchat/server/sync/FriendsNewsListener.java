package com.galrarel.android.hotchat.server.sync;

/**
 * A screen that shows the friends circle; told when friends posted something new.
 */
public interface FriendsNewsListener {

  void onFriendsNewsUpdate();
}
