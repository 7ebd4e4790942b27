/*
 * Resolves the scanned code string passed in the "scan_code_result" extra and routes it to the
 * matching screen, without a layout of its own. User codes open a friend profile. Room codes sync
 * the room through the bound service and open either the chat or a join screen. Anything else goes
 * to ScanCodeActivity. A room code read before the service connection is ready is kept in
 * pendingRoomJid and joined from onServiceBound.
 */
package com.galrarel.android.hotchat.activity.qrcode;

import android.content.Intent;
import android.os.Bundle;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.chat.MultiChatActivity;
import com.galrarel.android.hotchat.helper.FriendProfileOpener;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.model.GroupInfo;
import com.galrarel.android.hotchat.core.xmpp.PresenceListener;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

public class ParseQRCodeActivity extends BaseActivity{
    /**
     * Room jid waiting for the service; it is cleared right after a join starts, so the room is
     * joined once.
     */
    private String pendingRoomJid;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleScanResult();
    }
    
    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        if(pendingRoomJid != null){
            joinChatRoom(pendingRoomJid);
            pendingRoomJid = null;
        }
    }

    private void handleScanResult(){
        final String value = getIntent().getStringExtra("scan_code_result");
        // The dialog is dismissed before leaving on the user and other-code paths, and in the room
        // sync callback.
        ToastUtils.showProgressDialog(this, LibApplication.getStringRes(R.string.solve_result), true, false);
        if(value != null){
            if(value.startsWith("hot_chat_user:")){
                // Everything after the prefix is the jid, e.g. "hot_chat_user:abc" gives "abc".
                String jid = value.substring("hot_chat_user:".length(),value.length());
                ToastUtils.dismissProgressDialog();
                FriendProfileOpener.openFriendProfile(new UserInfo2(4, null, jid),
                        new FriendProfileOpener.ContextFriendCallback(this));
                // Returns early, skipping the finish at the end.
                return;
            }else if(value.startsWith("hot_chat_room:")){
                pendingRoomJid = value.substring("hot_chat_room:".length(),value.length());
                // Without a connection the join is retried in onServiceBound
                if(isConnected()){
                    joinChatRoom(pendingRoomJid);
                    pendingRoomJid = null;
                }
                // The activity stays open until joinChatRoom's callback finishes it.
                return;
            }else{
                ToastUtils.dismissProgressDialog();
                Intent i = new Intent(this, ScanCodeActivity.class);
                i.putExtra("scan_other_result", value);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            }
        }
        finish();
    }
    
    /**
     * Asks the service to sync the room and waits for onRoomUpdated. A failure shows an error and
     * finishes. An admin result opens the group chat with the jid. Any other success opens the
     * join info screen with the returned group info.
     */
    private void joinChatRoom(String jid){
        getService().syncRoom(jid, new PresenceListener() {
            @Override
            public void onRoomUpdated(String jid, boolean success, boolean admin, GroupInfo info) {
                ToastUtils.dismissProgressDialog();
                if(!success){
                    ToastUtils.showToast(R.string.occur_error);
                    finish();
                }else{
                    if(admin){
                        Intent intent = new Intent(ParseQRCodeActivity.this,MultiChatActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("jid", jid);
                        startActivity(intent);
                        finish();
                    }else{
                        Intent intent = new Intent(ParseQRCodeActivity.this,JoinChatRoomInfoActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("room_chat_info", info);
                        intent.putExtra("chat_room_jid", jid);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        },true);
    }
}
