/*
 * Shows the user's own invitation code, with options to copy it or to share an invitation link
 * through ShareSDK to WeChat, WeChat Moments, QQ, QZone or Sina Weibo. It also lets a user without
 * an inviter submit someone else's 8-character code. Share text, avatar image URL, invitation URL
 * and request key are all computed from the current user when the activity object is constructed.
 * onCreate initialises ShareSDK, which onDestroy stops, and reveals the code-entry area only when
 * the stored inviter code is the string "null". A successful submission shows the reward amount
 * and writes the entered code to the current user as the inviter code.
 */
package com.galrarel.android.hotchat.activity.setting;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.api.ApiUrls;
import com.galrarel.android.hotchat.core.api.PhoneBindApi;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.encrypt.WalletEncrypt;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.core.model.News.IncomeSummary;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

public class InvitationCodeAcitivity extends BaseActivity implements View.OnClickListener {
    /**
     * These initializers run during construction, before onCreate, so CurrentUserManager must
     * already hold a current user when the activity is created.
     */
    private String shareText = LibApplication.getStringRes(R.string.code_input_cash);
    /**
     * Avatar URL used as the share image; when it is empty, shareTo falls back to a fixed image.
     */
    private String image = UploadResponse.buildUrl(CurrentUserManager.getCurrentUser().getAvatar());
    private String url;
    private String key;
    private String inputCode = "";
    private TextView inviteCodeInput;

    {
        // Link shared on every platform: the base invitation URL with the user's own invitation
        // code appended.
        this.url = ApiUrls.INVITATION_URL + CurrentUserManager.getCurrentUser().getInvitationCode();
        // Computed once per activity instance and sent with every submitted code.
        this.key = WalletEncrypt.encrypt("59efc75243a492a38e0697acb6113f116cc74490627fefe2");
    }

    public void submitInviteCode(String inviteCode, String key) {
        PhoneBindApi.rubricate(inviteCode, key).execute(this.addCallback(new RequestCallback() {
            public void handleSuccess(IncomeSummary summary) {
                ToastUtils.showAdRewardToast("0", summary.getAmount());
                // Reads inputCode, which onClick sets to the same value it passes to
                // submitInviteCode.
                CurrentUserManager.getCurrentUser().setInviterCode(InvitationCodeAcitivity.this.inputCode);
            }

            public void handleFailure(IncomeSummary summary) {
                // The failure text comes from the info field of the server response.
                ToastUtils.showToastText(summary.getInfo());
            }

            @Override
            public void onRequestFailure(BaseResponse error) {
                this.handleFailure((IncomeSummary) error);
            }

            @Override
            public void onRequestSuccess(BaseResponse result) {
                this.handleSuccess((IncomeSummary) result);
            }
        }));
    }

    /**
     * All five platforms share one QQ.ShareParams. Each branch sets the platform-specific title
     * and text and fetches the Platform, returning with a toast when that platform's client app is
     * not installed. The platform strings are compared case-sensitively; one matching no branch
     * leaves shareTo null, so the parameters are built but nothing is shared.
     */
    public void shareTo(String platform) {
        Platform shareTo = null;
        QQ.ShareParams sp = new QQ.ShareParams();
        String title = LibApplication.getStringRes(R.string.hotchat_code);
        if (platform.equals("SinaWeibo")) {
            sp.setTitle(this.shareText);
            sp.setText(this.shareText + this.url);
            shareTo = ShareSDK.getPlatform(SinaWeibo.NAME);
            if (!shareTo.isClientValid()) {
                ToastUtils.showToast(R.string.please_download_sina_before);
                return;
            }
        } else if (platform.equals("QZone")) {
            sp.setTitle(title);
            // QZone falls back to the app name as its text when the share text is empty.
            if (!this.shareText.isEmpty()) {
                sp.setText(this.shareText);
            } else {
                sp.setText(LibApplication.getStringRes(R.string.hot_chat));
            }

            shareTo = ShareSDK.getPlatform(QZone.NAME);
            if (!shareTo.isClientValid()) {
                ToastUtils.showToast(R.string.please_download_qq_zone_before);
                return;
            }
        } else if (platform.equals("Wechat")) {
            sp.setTitle(title);
            sp.setUrl(this.url);
            sp.setText(this.shareText);
            sp.setShareType(4);
            // WeChat and Moments fetch their platform with this activity as context, unlike the
            // other three.
            shareTo = ShareSDK.getPlatform(this, Wechat.NAME);
            if (!shareTo.isClientValid()) {
                ToastUtils.showToast(R.string.please_download_wechat_before);
                return;
            }
        } else if (platform.equals("WechatMoments")) {
            // Moments sets a title and link but no text; an empty share text becomes a one-space
            // title.
            if (this.shareText.isEmpty()) {
                sp.setTitle(" ");
            } else {
                sp.setTitle(this.shareText);
            }

            sp.setUrl(this.url);
            sp.setShareType(4);
            shareTo = ShareSDK.getPlatform(this, WechatMoments.NAME);
            if (!shareTo.isClientValid()) {
                ToastUtils.showToast(R.string.please_download_wechat_before);
                return;
            }
        } else if (platform.equals("qq")) {
            sp.setTitle(title);
            sp.setText(this.shareText);
            shareTo = ShareSDK.getPlatform(QQ.NAME);
            if (!shareTo.isClientValid()) {
                ToastUtils.showToast(R.string.please_download_qq_before);
                return;
            }
        }

        // The title link is set for every platform; when an avatar exists, the site link and the
        // avatar image are set as well.
        sp.setTitleUrl(this.url);
        if (!StringUtils.isEmpty(this.image)) {
            sp.setTitleUrl(this.url);
            sp.setSiteUrl(this.url);
            sp.setImageUrl(this.image);
        } else {
            sp.setImageUrl("http://chuantu.biz/t/66/1425115290x-954498824.png");
        }

        sp.setSite(LibApplication.getStringRes(R.string.hot_chat));
        // Covers the unmatched-platform case, where no platform was chosen.
        if (shareTo != null) {
            shareTo.share(sp);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_invitation_code);
        this.findViewById(R.id.back).setOnClickListener(this);
        this.findViewById(R.id.weixin_friends_circle).setOnClickListener(this);
        this.findViewById(R.id.wexin_friend).setOnClickListener(this);
        this.findViewById(R.id.qq_friend).setOnClickListener(this);
        this.findViewById(R.id.qq_space).setOnClickListener(this);
        this.findViewById(R.id.sina_microblog).setOnClickListener(this);
        this.findViewById(R.id.complete).setOnClickListener(this);
        this.findViewById(R.id.copy_invitation_code).setOnClickListener(this);
        TextView lastInviteCode = (TextView) this.findViewById(R.id.my_invitation_code);
        lastInviteCode.setText(CurrentUserManager.getCurrentUser().getInvitationCode());
        this.inviteCodeInput = (EditText) this.findViewById(R.id.edit_code);
        // Must run before any shareTo call fetches a platform; onDestroy pairs it with stopSDK.
        ShareSDK.initSDK(this);
        // Compares with the literal text "null", not a null reference; any other value leaves the
        // entry field and complete button as the layout defines them.
        if (StringUtils.isEqual(CurrentUserManager.getCurrentUser().getInviterCode(), "null")) {
            this.findViewById(R.id.invitation_layout).setVisibility(View.VISIBLE);
            this.findViewById(R.id.complete).setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
    }

    protected void copyToClipboard(String text) {
        ClipboardManager cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.weixin_friends_circle:
                this.shareTo("WechatMoments");
                break;
            case R.id.wexin_friend:
                this.shareTo("Wechat");
                break;
            case R.id.qq_friend:
                this.shareTo("qq");
                break;
            case R.id.qq_space:
                this.shareTo("QZone");
                break;
            case R.id.sina_microblog:
                this.shareTo("SinaWeibo");
                break;
            case R.id.copy_invitation_code:
                this.copyToClipboard(CurrentUserManager.getCurrentUser().getInvitationCode());
                ToastUtils.showToast(R.string.copy_success);
                break;
            case R.id.complete:
                // Kept in a field so the success callback can record it as the inviter code.
                this.inputCode = this.inviteCodeInput.getText().toString();
                // Only exactly 8 characters pass: "AB12CD34" is submitted, while "AB12" or an
                // empty field shows code_input_error. The content is not otherwise checked.
                if (!StringUtils.isEmpty(this.inputCode) && this.inputCode.length() == 8) {
                    this.submitInviteCode(this.inputCode, this.key);
                } else {
                    ToastUtils.showToast(R.string.code_input_error);
                }
        }

    }
}
