/*
 * Reconciles the locally cached chat rooms with the server's group list for the current user.
 * syncContacts fetches the list and, on success, reconciles on a new thread. Each cached
 * conversation is matched by short room JID against the response map; matched groups that list the
 * current user go through syncGroup, and the others are dropped when hidden or unsaved when shown.
 * Server groups with no local conversation go to syncRemaining, and listeners are then notified
 * through the given Handler. A failed request changes nothing.
 */
package com.galrarel.android.hotchat.server.sync;

import android.os.Handler;
import android.text.TextUtils;

import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.UnknownUserCache;
import com.galrarel.android.hotchat.core.api.MucApi;
import com.galrarel.android.hotchat.core.chatroom.db.RoomMember;
import com.galrarel.android.hotchat.core.chatroom.db.ChatRoomDao;
import com.galrarel.android.hotchat.core.chatroom.db.ChatRoomDbUtil;
import com.galrarel.android.hotchat.core.chatroom.db.MessageCache;
import com.galrarel.android.hotchat.core.chatroom.db.RoomInfo;
import com.galrarel.android.hotchat.core.model.GroupInfo;
import com.galrarel.android.hotchat.core.model.GroupListResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactSync {

  static void syncContacts(final ChatRoomDao dao, final Handler handler, final ChatNotifier notifier) {
    MucApi.getMucList(CurrentUserManager.getCurrentUser().getJid()).execute(new RequestCallback<GroupListResponse>() {
      @Override
      public void onRequestSuccess(final GroupListResponse response) {
        // The database work runs on a freshly started thread rather than inside the request
        // callback.
        new Thread(new Runnable() {
          @Override
          public void run() {
            Map<String, GroupInfo> remoteGroups = response.getGroups();
            for (RoomInfo roomInfo : MessageCache.getInstance().getConversations()) {
              // remove() takes matched entries out of the map that getGroups returned, so after
              // the loop the map holds only server groups with no local conversation.
              GroupInfo remoteGroupInfo = remoteGroups.remove(roomInfo.getShortRoomJid());
              // A server group that does not list the current user counts as absent.
              if (remoteGroupInfo != null && !isOwnedByMe(remoteGroupInfo)) {
                remoteGroupInfo = null;
              }

              if (remoteGroupInfo != null) {
                syncGroup(roomInfo, remoteGroupInfo, dao);
              } else {
                // Hidden conversations are dropped from the cache; shown ones stay but lose their
                // save flag.
                if (!roomInfo.isShow()) {
                  MessageCache.getInstance().removeConversation(roomInfo.getShortRoomJid());
                } else if (roomInfo.isSave()) {
                  roomInfo.setSave(false);
                  dao.setRoomSave(roomInfo.getShortRoomJid(), false);
                }
              }
            }

            if (remoteGroups.size() > 0) {
              syncRemaining(remoteGroups, dao);
            }

            // Posted through the handler, so the notifier runs on that handler's thread after all
            // the writes above have finished.
            handler.post(new Runnable() {
              @Override
              public void run() {
                notifier.notifyRoomListChanged(null);
                notifier.notifyRoomUserChanged(null);
              }
            });
          }
        }).start();
      }

      @Override
      public void onRequestFailure(GroupListResponse result) {

      }
    }, false);
  }

  /**
   * Brings one cached room in line with its server group: admin and name first, then the save
   * flag, then a member diff keyed by short JID. For example, cached members a and b with server
   * members b and c removes a, compares b, adds c and reloads. When nothing differs, no reload
   * happens.
   */
  private static void syncGroup(RoomInfo roomInfo, GroupInfo remoteGroupInfo, ChatRoomDao dao) {
    boolean needReload = false;
    // Admin and name are rewritten together when either one differs.
    if (!TextUtils.equals(roomInfo.getShortAdminJid(), remoteGroupInfo.getAdmin()) ||
      !TextUtils.equals(roomInfo.getNick(), remoteGroupInfo.getRoomName())) {
      roomInfo.setShortAdminJid(remoteGroupInfo.getAdmin());
      roomInfo.setNick(remoteGroupInfo.getRoomName());
      dao.saveRoom(roomInfo.getShortRoomJid(), remoteGroupInfo.getAdmin(),
        remoteGroupInfo.getRoomName(), false);
    }

    if (!roomInfo.isSave()) {
      roomInfo.setSave(true);
      dao.setRoomSave(roomInfo.getShortRoomJid(), true);
    }
    // sync group members here
    List<RoomMember> cachedRoomMembers = dao.getRoomMembers(roomInfo.getShortRoomJid());
    List<com.galrarel.android.hotchat.core.model.RoomMember> remoteMembers = remoteGroupInfo.getMembers();
    // If the server list repeats a short JID, the last entry wins.
    Map<String, com.galrarel.android.hotchat.core.model.RoomMember> memberMap = new HashMap<>();
    for (com.galrarel.android.hotchat.core.model.RoomMember member : remoteMembers) {
      memberMap.put(member.getShortJid(), member);
    }

    List<String> removeJidList = new ArrayList<>();
    for (RoomMember cachedRoomMember : cachedRoomMembers) {
      // Removing each match leaves only the members that are new to this room in memberMap.
      com.galrarel.android.hotchat.core.model.RoomMember remoteRoomMember = memberMap.remove(cachedRoomMember.getShortJid());
      if (remoteRoomMember == null) {
        // a member that left the room is kept as an unknown user
        removeJidList.add(cachedRoomMember.getShortJid());
        String userJid = cachedRoomMember.getShortJid();
        UnknownUserCache.cacheUnknownUser(userJid, cachedRoomMember.getHotchat(),
          cachedRoomMember.getNick(), cachedRoomMember.getHeadPortrait(), cachedRoomMember.getSex());
      } else {
        if (!ChatRoomDbUtil.isSameMember(cachedRoomMember, remoteRoomMember)) {
          ChatRoomDbUtil.saveMemberProfile(dao, remoteRoomMember, cachedRoomMember.getShortRoomJid());
          needReload = true;
        }
      }
    }

    if (removeJidList.size() > 0) {
      dao.removeRoomMembers(removeJidList, roomInfo.getShortRoomJid());
      needReload = true;
    }

    if (memberMap.size() > 0) {
      needReload = true;
      // add new
      for (com.galrarel.android.hotchat.core.model.RoomMember newMember : memberMap.values()) {
        dao.saveRoomMember(roomInfo.getShortRoomJid(), newMember.getShortJid(),
          newMember.getNick(), newMember.getHeadPortrait(),
          newMember.getHotchat(), newMember.getSex(), newMember.getNeedAuthorized());
      }
    }
    if (needReload) {
      MessageCache.getInstance().loadMembers(roomInfo.getShortRoomJid());
    }
  }

  /**
   * Saves only the leftover groups that list the current user, together with all their members. It
   * then reloads every conversation and member into the cache, even when none were saved.
   */
  private static void syncRemaining(Map<String, GroupInfo> remoteGroups, ChatRoomDao dao) {
    Set<String> shortJids = remoteGroups.keySet();
    for (String shortJid : shortJids) {
      GroupInfo info = remoteGroups.get(shortJid);
      if (isOwnedByMe(info)) {
        dao.saveRoom(shortJid, info.getAdmin(), info.getRoomName(), false);
        dao.setRoomSave(shortJid, true);

        for (com.galrarel.android.hotchat.core.model.RoomMember roomMember : info.getMembers()) {
          dao.saveRoomMember(shortJid, roomMember.getShortJid(), roomMember.getNick(),
            roomMember.getHeadPortrait(), roomMember.getHotchat(), roomMember.getSex(), roomMember.getNeedAuthorized());
        }
      }
    }

    MessageCache.getInstance().reloadConversations();
    MessageCache.getInstance().reloadAllMembers();
  }

  /**
   * Returns true when any member's short JID equals the current user's. It tests membership, not
   * the admin field, and an empty member list gives false.
   */
  private static boolean isOwnedByMe(GroupInfo groupInfo) {
    for (com.galrarel.android.hotchat.core.model.RoomMember member : groupInfo.getMembers()) {
      if (StringUtils.isEqual(member.getShortJid(), CurrentUserManager.getCurrentUser().getShortJid())) {
        return true;
      }
    }
    return false;
  }
}
