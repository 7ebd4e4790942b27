/*
 * Settings screen for four on/off privacy flags, with links to three contact-list screens. When
 * the screen is created, refreshSwitches copies the flags from the current user into boolean
 * fields and icon states. A tap sends the opposite value of that flag to AccountApi2.updateItem.
 * Only on success does the callback flip the field and the icon, update the user's stored string
 * and save the user back through CurrentUserManager. Failure or no network leaves all three
 * unchanged and shows a toast.
 */
package com.galrarel.android.hotchat.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.AccountApi2;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

public class PrivacyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * In order, these fields mirror the server keys be_need_req, be_search, be_sug and be_hide.
     * onClick reads them to pick the value to send.
     */
    private boolean addMeNeedAuthorize;// 添加我时需要验证
    private boolean findMeByPhone;// 可以通过手机号找到我
    private boolean recommendContactsToMe;// 推荐联系人给我
    private boolean hideFromNearby;// 附近的人中隐藏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_activity);
        bindClickListeners();
    }

    /**
     * Also sets the initial switch states, so it must run after setContentView.
     */
    private void bindClickListeners() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.privacy_not_watch_friend_circle).setOnClickListener(this);
        findViewById(R.id.privacy_not_watch_mine_circle).setOnClickListener(this);
        findViewById(R.id.privacy_my_black_list).setOnClickListener(this);
        findViewById(R.id.recommend_near_person).setOnClickListener(this);
        findViewById(R.id.add_me_need_authorize).setOnClickListener(this);
        findViewById(R.id.find_me_by_phone).setOnClickListener(this);
        findViewById(R.id.recommend_contacts_to_me).setOnClickListener(this);

        // 初始化开关的选中状态
        refreshSwitches();
    }

    /**
     * onClick passes values only as "0" or "1". The final copies let the anonymous callback read
     * them. The user ID and auth token are read from the current user at the moment of the call.
     */
    private void updatePrivacySetting(String k, String v) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
        } else {
            final String key = k;
            final String value = v;
            AccountApi2.updateItem(CurrentUserManager.getCurrentUser().getUserId(), k, v, CurrentUserManager.getCurrentUser().getAuthToken())
                            .execute(addCallback(new RequestCallback<BaseResponse>() {
                                @Override
                                public void onRequestFailure(BaseResponse error) {
                                    ToastUtils.showToast(R.string.operation_failure);
                                    removeCallback(this);
                                }

                                @Override
                                public void onRequestSuccess(BaseResponse o) {
                                    // Example: findMeByPhone is true and the user taps, so
                                    // be_search="0" is sent. On success findMeByPhone becomes
                                    // false, its icon is deselected and the user's stored value
                                    // becomes "0". A value other than "0" or "1" would leave the
                                    // field as it is but still be stored on the user.
                                    UserInfo cu = CurrentUserManager.getCurrentUser();
                                    if (key.equals("be_need_req")) {
                                        if (value.equals("1")) {
                                            addMeNeedAuthorize = true;
                                        } else if (value.equals("0")) {
                                            addMeNeedAuthorize = false;
                                        }
                                        findViewById(R.id.iv_add_me_need_authorize).setSelected(addMeNeedAuthorize);
                                        // Here and in the other three branches the user's getter
                                        // must return non-null, since equals is called on its
                                        // result. The setter is skipped when the stored value
                                        // already matches.
                                        String curSetValue = cu.getAddMeNeedAuthorize();
                                        if (!curSetValue.equals(value)) {
                                            cu.setAddMeNeedAuthorize(value);
                                        }
                                    } else if (key.equals("be_search")) {
                                        if (value.equals("1")) {
                                            findMeByPhone = true;
                                        } else if (value.equals("0")) {
                                            findMeByPhone = false;
                                        }
                                        findViewById(R.id.iv_find_me_by_phone).setSelected(findMeByPhone);
                                        String curSetValue = cu.getFindMeByPhone();
                                        if (!curSetValue.equals(value)) {
                                            cu.setFindMeByPhone(value);
                                        }
                                    } else if (key.equals("be_sug")) {
                                        if (value.equals("1")) {
                                            recommendContactsToMe = true;
                                        } else if (value.equals("0")) {
                                            recommendContactsToMe = false;
                                        }
                                        findViewById(R.id.iv_recommend_contacts_to_me).setSelected(recommendContactsToMe);
                                        String curSetValue = cu.getRecommendContactsToMe();
                                        if (!curSetValue.equals(value)) {
                                            cu.setRecommendContactsToMe(value);
                                        }
                                    } else if (key.equals("be_hide")) {
                                        if (value.equals("1")) {
                                            hideFromNearby = true;
                                        } else if (value.equals("0")) {
                                            hideFromNearby = false;
                                        }
                                        findViewById(R.id.iv_near_pomsion_to_me).setSelected(hideFromNearby);
                                        String curSetValue = cu.getHideFromNearby();
                                        if (!curSetValue.equals(value)) {
                                            cu.setHideFromNearby(value);
                                        }
                                    }
                                    // The user object is written back even when the key matched no
                                    // branch.
                                    CurrentUserManager.setCurrentUser(cu);
                                    removeCallback(this);
                                }
                            }));
        }
    }
    
    /**
     * These local strings shadow the fields, so the fields are reached through this. Each getter
     * must return non-null. be_hide counts as on for any value except "0", while the other three
     * are on only for "1". Example: a stored "" turns hide-from-nearby on but leaves the other
     * three off.
     */
    private void refreshSwitches() {
        String addMeNeedAuthorize = CurrentUserManager.getCurrentUser().getAddMeNeedAuthorize();
        String findMeByPhone = CurrentUserManager.getCurrentUser().getFindMeByPhone();
        String recommendContactsToMe = CurrentUserManager.getCurrentUser().getRecommendContactsToMe();
        String hideFromNearby = CurrentUserManager.getCurrentUser().getHideFromNearby();
        
        if (hideFromNearby.equals("0")) {
            this.hideFromNearby = false;
        } else {
            this.hideFromNearby = true;
        }
        // Each icon's state comes from the same test as its field, so the two always agree after a
        // refresh.
        findViewById(R.id.iv_near_pomsion_to_me).setSelected(!hideFromNearby.equals("0"));
        
        if (addMeNeedAuthorize.equals("1")) {
            this.addMeNeedAuthorize = true;
        } else {
            this.addMeNeedAuthorize = false;
        }
        findViewById(R.id.iv_add_me_need_authorize).setSelected(this.addMeNeedAuthorize);
        
        if (findMeByPhone.equals("1")) {
            this.findMeByPhone = true;
        } else {
            this.findMeByPhone = false;
        }
        findViewById(R.id.iv_find_me_by_phone).setSelected(findMeByPhone.equals("1"));
        
        if (recommendContactsToMe.equals("1")) {
            this.recommendContactsToMe = true;
        } else {
            this.recommendContactsToMe = false;
        }
        findViewById(R.id.iv_recommend_contacts_to_me).setSelected(recommendContactsToMe.equals("1") ? true : false);
    }

    /**
     * Each switch row sends the inverse of its field. The field changes only after the server
     * replies with success, so repeated taps before the reply all send the same value.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.add_me_need_authorize:
            if (addMeNeedAuthorize) {
                updatePrivacySetting("be_need_req", "0");
            } else {
                updatePrivacySetting("be_need_req", "1");
            }
            break;
        case R.id.find_me_by_phone:
            if (findMeByPhone) {
                updatePrivacySetting("be_search", "0");
            } else {
                updatePrivacySetting("be_search", "1");
            }
            break;
        case R.id.recommend_contacts_to_me:
            if (recommendContactsToMe) {
                updatePrivacySetting("be_sug", "0");
            } else {
                updatePrivacySetting("be_sug", "1");
            }
            break;
        // This row drives the be_hide flag and the iv_near_pomsion_to_me icon.
        case R.id.recommend_near_person:
            if (hideFromNearby) {
                updatePrivacySetting("be_hide", "0");
            } else {
                updatePrivacySetting("be_hide", "1");
            }
            break;
        case R.id.privacy_my_black_list:
            // FLAG_ACTIVITY_SINGLE_TOP avoids a second instance when the target is already at the
            // top of the task.
            startActivity(new Intent(this, PrivacyMyBlackListActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            break;
        case R.id.privacy_not_watch_mine_circle:
            startActivity(new Intent(this, NotWatchMineCircleActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            break;
        case R.id.privacy_not_watch_friend_circle:
            startActivity(new Intent(this, NotWatchFriendCircleActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            break;
        default:
            break;

        }
    }

}
