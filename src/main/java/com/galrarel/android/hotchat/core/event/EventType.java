/*
 * Names the kinds of app event that EventBus uses as keys for its subscriptions, grouped by
 * feature: connection and login, one-to-one and room messages, rooms and contacts, media sending,
 * friend feed, recall, the safe-chat exchange, topics and file tokens. Each constant is only a
 * HashMap key in the bus, so its ordinal and its position in the list play no part in delivery.
 * The data published with a constant is an untyped Object, so publishers and observers must agree
 * on its class, or on null. When no one has subscribed to a constant, publish returns without
 * doing anything, so adding a constant needs no other change to the bus.
 */
package com.galrarel.android.hotchat.core.event;

public enum EventType
{
    ISSUE_CONNECT_STATE_CHANGED,                /* 连接状态改变 */
    ISSUE_START_LOGIN,                          /* 开始登录 */
    ISSUE_LOGIN_SUCCESS,                        /* 登录成功 */
    ISSUE_LOGIN_FAILURE,                        /* 登录失败 */
    /**
     * This constant and the next one form a pair for one message, first shown locally and then
     * sent; the room constants further down repeat the same pair.
     */
    ISSUE_ADD_BOGUS_MESSAGE,                    /* 添加未发送的假消息 */
    ISSUE_SENT_BOGUS_MESSAGE,                   /* 假消息已经发送 */
    ISSUE_SEND_MESSAGE,                         /* 发送了消息 */
    ISSUE_SENT_OFFLINE_MESSAGE,                 /* 发送离线消息 */
    ISSUE_TARGET_RECEIPT_MESSAGE,               /* 对方已收到消息 */
    ISSUE_TARGET_READ_MESSAGE,                  /* 对方已经查看消息 */
    ISSUE_RECEIPT_MESSAGE,                      /* 收到消息 */

    ISSUE_ROOM_LIST_CHANGED,                    /* 房间列表发生了改变 */
    ISSUE_ROOM_USER_CHANGED,                    /* 房间成员发生了改变 */
    ISSUE_ADD_BOGUS_ROOM_MESSAGE,               /* 添加未发送的假群消息 */
    ISSUE_SENT_BOGUS_ROOM_MESSAGE,              /* 假群消息已经发送 */
    ISSUE_SENT_ROOM_MESSAGE,                    /* 群消息已经发送 */
    ISSUE_SERVER_RECEIPT_MY_ROOM_MESSAGE,       /* 服务器已收到我发送的聊天室消息 */
    ISSUE_RECEIPT_ROOM_MESSAGE,                 /* 收到群消息 */

    ISSUE_CREATE_ROOM_SUCCESS,                  /* 创建群组成功 */
    ISSUE_DEL_ROOM_SUCCESS,                     /* 删除群组成功 */
    ISSUE_REMOVE_ROOM_MEMBER_SUCCESS,           /* 删除群组成员 */

    ISSUE_ADD_ME_TO_ROOM_SUCCESS,               /* 加入到讨论组成功 */
    ISSUE_ADD_MEMBER_TO_ROOM_SUCCESS,           /* 添加成员到组中 */
    ISSUE_CLICK_SWITCH_PAGE,                    /* 主页点击切换页面 */
    ISSUE_FRIENDS_LIST_CHANGED,                 /* 朋友列表已改变 */
    ISSUE_CONTACTS_CHANGED,                     /* 通讯录数据已改变 */
    ISSUE_DEL_CONTACTS_SUCCESS,                 /* 删除通信录联系人成功 */
    ISSUE_DEL_CONTACTS_FAILURE,                 /* 删除通信录联系人失败 */
    ISSUE_GROUP_INFO_CHANGED,                   /* 更改群信息 */

    ISSUE_CAPTURE_PIC,                          /* 照相 */
    ISSUE_PICK_PIC,                             /* 相册 */
    ISSUE_SEND_AUDIO,                           /* 发送语音 */
    ISSUE_SEND_VIDEO,                           /* 发送视频 */
    ISSUE_SEND_LOCATION,                        /* 发送位置 */
    ISSUE_SEND_BUSINESS_CARD,                   /* 发送名片 */
    ISSUE_SEND_COLLECT,                         /* 发送收藏 */
    ISSUE_SEND_EXPRESSION,                      /* 发送表情 */

    ISSUE_READ_DATABASE_COMPLETED,              /* 读取消息数据库完成 */
    ISSUE_CHAT_FONT,                            /* 字体设置已改变 */
    ISSUE_REMOVE_FRIEND,                        /* 删除好友 */
    ISSUE_ENTRY_BACKGROUND,                     /* 进入后台 */
    ISSUE_WRITE_MESSAGE,                        /* 消息写入完毕 */

    ISSUE_REMOVED_FRIEND,                       /* 和我断绝了友谊 */
    ISSUE_FRIEND_LIST,                          /* 获取了好友列表 */
    ISSUE_MESSAGE_LIST_CHANGED,                 /* 消息列表被更改了 */
    ISSUE_FRIENDS_NEWS_UPDATE,                  /* 请求更新好友圈 */
    ISSUE_FRIENDS_NEWS_UPDATE_COMPLETED,        /* 好友圈更新完成 */
    ISSUE_FRIENDS_NEWS_SEND,                    /* 发布一条好友圈 */

    ISSUE_GET_LATEST_VERSION,                   /* 最新版本 */
    ISSUE_PRAISE_COMMENT,                       /* 点赞和评论 */

    ISSUE_AUDIO_RECORD,                         /* 音频状态 */
    /****新闻中心****/
    ISSUE_FOCUS_PUSH,
    ISSUE_HOT_CHAT_TEAM_MSG_PUSH,

    //添加好友插入消息
    ISSUE_ADD_FRIEND_INSERT_MSG,

    //网络改变状态
    ISSUE_NETWORK_STATE,

    //更改消息声音，震动
    ISSUE_NOTIFICATION_VOICE_CHANGE,

    /**
     * The three recall constants are separate keys, so an observer that only refreshes the UI can
     * subscribe to the last one alone.
     */
    ISSUE_REVOCATION_REQUEST, // 消息撤回请求
    ISSUE_REVOCATION_MSG, // 消息撤回回应
    ISSUE_REVOCATION_MSG_SUCCESS_NOTIFY, // 消息撤回成功后通知更新ui

    //创建飞聊
    ISSUE_CREATE_SAFE_CHAT_REQUEST, // 请求创建飞聊
    ISSUE_CANCEL_SAFE_CHAT_REQUEST, // 取消创建飞聊

    ISSUE_GROUP_CHANGED_UPDATE,	// 群状况发生了改变

    /**
     * These three replies to a safe-chat request are separate keys, so an observer must subscribe
     * to each outcome it handles.
     */
    ISSUE_RECEIVE_AGREE_REPLY, // 收到同意创建飞聊的回执。
    ISSUE_RECEIVE_REJECT_REPLY, // 收到拒绝创建飞聊回执
    ISSUE_TARGET_RECEIVE_NOTIFICATION, // 对方收到了创建飞聊通知

    ISSUE_RECEIVE_SAFE_CHAT_END, // 飞聊被一方或双方终止
    ISSUE_RECEIVE_SAFE_CHAT_MSG, // 收到飞聊消息

    // 話題
    ISSUE_RELEASE_BLOG_LIST_CHANGED, // 話題列表発生改變
    ISSUE_UPLOAD_PROGRESS_CHANGED,   // 話題上傳進度發生改變
    ISSUE_RELEASE_BLOG_ITEM_CHANGED,   // 單個話題進度發生改變

    ISSUE_DEL_ROOM_ITEM_IN_CHAT_PANEL, // 在聊天面板中刪除一個聊天室

    /**
     * The request and its result are separate keys; the side that publishes the request learns the
     * outcome only by subscribing to the result.
     */
    ISSUE_REQUEST_FILE_TOKEN, // 請求文件Token
    ISSUE_REQUEST_FILE_TOKEN_RESULT, //請求FileToken結果

    ISSUE_AUDIO_PROMPT_DISABLE, // 关闭语音提示
    ISSUE_AUDIO_PROMPT_ENABLE, // 开启语音提示
}
