package com.galrarel.android.hotchat.core.chatroom.db;

import android.content.ContentValues;

import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.BaseMessage;

import java.util.List;

/**
 * In the SQLite implementation, calls made between beginTransaction and endTransaction share one
 * open database and one transaction. Outside that window, each call opens its own database and
 * closes it before returning. Calls that update a room row change nothing when the row does not
 * exist: setUnreadCount, setRoomSave, setRoomShow and insertMessageWithShow. Only saveRoom inserts
 * a room. Per-room message and member tables are created on first access, so reading an unknown
 * room returns an empty list or a count of 0. Do not nest beginTransaction calls.
 */
public interface ChatRoomDao {
    /**
     * 获取群信息
     *
     * @return 返回 RoomInfo 类型的链表
     */
    List<RoomInfo> getRooms();

    /**
     * 获取群成员信息
     *
     * @param shortRoomJid 群id
     * @return 返回 RoomMember 类型的链表
     */
    List<RoomMember> getRoomMembers(String shortRoomJid);

    /**
     * 根据查询条件
     * 按页最数
     * 获取相关的数据
     *
     * @param roomJid   群id
     * @param selection 查询条件 : 例如 type = xx （参考源码建立的表）
     * @param limit     每页的条数
     * @return 返回 ChatMessage 类型的类表
     */
    List<ChatMessage> getMessages(String roomJid, String selection, String limit);

    /**
     * 设置未读数目
     *
     * @param roomJid     房间的 jid
     * @param unreadCount 未读消息数量
     */
    void setUnreadCount(String roomJid, int unreadCount);

    /**
     * 插入一条消息到群
     *
     * @param roomJid   群的 jid
     * @param direction 消息的方向（输出or输入）
     * @param jid       发送者的jid
     * @param message   message
     * @param time      时间戳
     * @param packetId  消息的 packetId
     * @param status    状态
     */
    void insertMessage(String roomJid, int direction, String jid, BaseMessage message, long time, String packetId, int status);

    /**
     * 更新群列表中该群的最新消息
     *
     * @param roomJid 房间id
     * @param direction 方向
     * @param jid id
     * @param message 消息内容
     * @param time 消息时间
     * @param packetId 消息id
     * @param status 发送状态
     * @param show 是否显示，为 null 时不修改
     */
    void insertMessageWithShow(String roomJid, int direction, String jid, BaseMessage message, long time, String packetId, int status, Boolean show);

    /**
     * 更新消息状态
     *
     * @param roomJid  群的 jid
     * @param packetId 消息的 packetId
     * @param status   消息的状态
     */
    void updateMessageStatus(String roomJid, String packetId, int status);

    /**
     * 更新消息的内容
     *
     * @param roomJid  群的 jid
     * @param packetId 消息的 packetId
     * @param values   要更新的内容
     */
    void updateMessage(String roomJid, String packetId, ContentValues values);

    /**
     * 保存群成员的基本信息
     *
     * @param roomJid         群id
     * @param shortJid        短jid
     * @param nick            昵称
     * @param headPortrait    头像地址
     * @param hotchat         hotchat
     * @param sex             性别
     * @param needAuthorized 是否需要认证
     */
    void saveRoomMember(String roomJid, String shortJid, String nick, String headPortrait, String hotchat, String sex, String needAuthorized);

    /**
     * 保存群信息
     *
     * @param roomJid    群jid
     * @param shortAdminJid    管理员短jid
     * @param nick           名称
     * @param withTimestamp 是否添加时间戳
     */
    void saveRoom(String roomJid, String shortAdminJid, String nick, boolean withTimestamp);

    /**
     * 设置是否保存到通讯录
     * @param roomJid
     * @param saveContacts
     */
    void setRoomSave(String roomJid, boolean saveContacts);

    /**
     * 删除群成员
     *
     * @param memberJids 群成员jid集合
     * @param roomJid    群jid
     */
    void removeRoomMembers(List<String> memberJids, String roomJid);

    /**
     * 结束事务
     *
     * @param successful 是否成功
     */
    void endTransaction(boolean successful);

    /**
     * 获取消息总数
     *
     * @param roomJid 群id
     * @return 消息总数
     */
    int getMessageCount(String roomJid);

    /**
     * 开始事务
     */
    void beginTransaction();

    /**
     * 是否显示
     * @param roomJid
     * @param show
     */
    void setRoomShow(String roomJid, boolean show);
    /**
     * 删除群
     *
     * @param roomJid 群id
     */
    void deleteRoom(String roomJid);

    /**
     * 删除消息
     *
     * @param roomJid
     */
    void clearMessages(String roomJid);
}
