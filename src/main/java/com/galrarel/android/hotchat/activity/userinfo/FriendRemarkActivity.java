/*
 * Lets the user edit the remark shown for one friend, identified by the number passed in the
 * launching intent under "remark_iya_namber". onCreate fills the text field with the current
 * remark from FriendManager. Tapping save closes the screen at once when nothing changed;
 * otherwise it sends the new remark through FriendApi.sendFriendNotice while a progress dialog is
 * shown. On success the cached FriendList is patched in place and written back, so lists read from
 * CacheManager show the new remark without a reload. On failure the screen stays open and a toast
 * is shown.
 */
package com.galrarel.android.hotchat.activity.userinfo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.api.FriendApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.util.ViewSizeUtils;

/**
 * Description:修改备注
 */
public class FriendRemarkActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Empty until onCreate reads the intent extra; the remark lookup, the request and the cache
     * lookup are all keyed by it.
     */
    private String friendNumber = "";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_remark:
                finish();
                break;
            case R.id.replay_remark:
                final String mark = ((EditText) findViewById(R.id.et_update_remark)).getText().toString().trim();
                // The trimmed text is compared with the stored remark. TextUtils.equals accepts
                // null, but mark is never null, so a null stored remark always counts as a change
                // and even an empty field sends a request.
                if (TextUtils.equals(mark, FriendManager.getFriendRemark(friendNumber))) {
                    finish();
                } else {
                    ToastUtils.showProgressDialogRes(this, R.string.modify_remark, true, true);
                    FriendApi.sendFriendNotice(friendNumber, mark).execute(addCallback(new RequestCallback<BaseResponse>() {

                        @Override
                        public void onRequestSuccess(BaseResponse result) {
                            // The callback unregisters itself first, pairing with the addCallback
                            // wrapped around it, then closes the progress dialog opened before the
                            // request.
                            removeCallback(this);
                            ToastUtils.dismissProgressDialog();
                            ToastUtils.showToast(R.string.modify_success);

                            FriendList friendList = (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);
                            FriendList.Friend friend = friendList.getFriendsByAya().get(friendNumber);
                            friend.setRemark(mark);  // 设置好备注后手动刷新数据，并重建索引
                            // Order matters: the initial is recomputed from the new remark before
                            // sorting, and the section index is rebuilt after sorting so its
                            // positions match the new order.
                            friend.computeInitial();
                            friendList.sortFriendsByName();
                            friendList.rebuildSectionIndex();
                            CacheManager.getObjectSubCache().put(CacheKey.FRIENDS_LIST, friendList);

                            finish();
                        }

                        @Override
                        public void onRequestFailure(BaseResponse result) {
                            removeCallback(this);
                            ToastUtils.dismissProgressDialog();
                            ToastUtils.showToast(R.string.modify_fail);
                        }
                    }));
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_remark);
        friendNumber = getIntent().getStringExtra("remark_iya_namber");
        findViewById(R.id.back_remark).setOnClickListener(this);
        findViewById(R.id.replay_remark).setOnClickListener(this);
        ((EditText) findViewById(R.id.et_update_remark)).setText(FriendManager.getFriendRemark(friendNumber));
        ViewSizeUtils.moveCursorToEnd((EditText) findViewById(R.id.et_update_remark));
    }
}
