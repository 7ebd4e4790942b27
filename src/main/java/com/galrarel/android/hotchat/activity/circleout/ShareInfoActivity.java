/*
 * Shows a share panel for one item and sends it either inside the app or to outside platforms
 * through ShareSDK. onCreate copies the item's id, title, photo, link, site id, share type and
 * source from the starting Intent into fields. It then starts the SDK and shows or hides the
 * in-app rows, depending on which of three marker extras is present. onClick either opens the
 * friend picker, the chat room picker or the reshipment screen with those fields as extras, or
 * calls shareTo with a platform name. onDestroy stops the SDK again.
 */
package com.galrarel.android.hotchat.activity.circleout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.SelectChatRoomActivity;
import com.galrarel.android.hotchat.activity.SelectedFriendActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

public class ShareInfoActivity extends BaseActivity implements View.OnClickListener {

	private String blogId;
	private String title;
	private String photoUrl;
	private String blogUrl;
	/**
	 * siteId and shareType start with defaults, but onCreate overwrites both from the Intent, so
	 * they become null when those extras are absent.
	 */
	private String siteId = "000";
	private String shareType = "1";
	private String newsSource;
	//从红包分享时为"1"
	private String fromRedPacket;
	/**
	 * Only "1" picks the red packet title; null or any other value gives the app-name title.
	 * Example: a red packet share sets fromRedPacket to "1" in onCreate, so QZone, WeChat and QQ
	 * shares get the red packet title, while Sina uses the item title.
	 */
	private String getShareTitle(String shareFrom){
		if("1".equals(shareFrom)){
			//红包
			return  LibApplication.getStringRes(R.string.grab_ad_red_packet);
		}else{
			return  LibApplication.getStringRes(R.string.hot_chat);
		}
	}
	/**
	 * Fills a single QQ.ShareParams object for every platform, choosing the title, text and URL
	 * per platform. It returns early with a toast when the platform's client is not valid. QQ is
	 * matched by the literal "qq", not QQ.NAME, so onClick must pass that literal. An unknown name
	 * leaves platform null, and nothing is shared.
	 */
	public void shareTo(String shareTo) {
		final QQ.ShareParams sp = new QQ.ShareParams();
		String shareTitle = getShareTitle(fromRedPacket);
		Platform platform = null;
		if (shareTo.equals(SinaWeibo.NAME)) {
			sp.setTitle(title);
			// Sina gets the link appended to the title as its text, since no separate URL is set
			// for it.
			sp.setText(title + blogUrl);
			platform = ShareSDK.getPlatform(SinaWeibo.NAME);
			if (!platform.isClientValid()) {
				ToastUtils.showToast(R.string.please_download_sina_before);
				return;
			}
		} else if (shareTo.equals(QZone.NAME)) {
			sp.setTitle(shareTitle);
			// title is dereferenced here, so it must not be null. An empty title falls back to the
			// app name as the text.
			if (!title.isEmpty()) {
				sp.setText(title);
			} else {
				sp.setText(LibApplication.getStringRes(R.string.hot_chat));
			}
			platform = ShareSDK.getPlatform(QZone.NAME);
			if (!platform.isClientValid()) {
				ToastUtils.showToast(R.string.please_download_qq_zone_before);
				return;
			}
		} else if (shareTo.equals(Wechat.NAME)) {
			sp.setTitle(shareTitle);
			sp.setUrl(blogUrl);
			sp.setText(title);
			// Marks the share as a web page for blogUrl, with the title and text around it.
			sp.setShareType(Platform.SHARE_WEBPAGE);
			platform = ShareSDK.getPlatform(this,Wechat.NAME);
			if (!platform.isClientValid()) {
				ToastUtils.showToast(R.string.please_download_wechat_before);
				return;
			}
		} else if (shareTo.equals(WechatMoments.NAME)) {
			if (title.isEmpty()) {
				// An empty title is replaced by a single space instead of being left empty.
				sp.setTitle(" ");
			} else {
				sp.setTitle(title);
			}
			sp.setUrl(blogUrl);
			sp.setShareType(Platform.SHARE_WEBPAGE);
			platform = ShareSDK.getPlatform(this,WechatMoments.NAME);
			if (!platform.isClientValid()) {
				ToastUtils.showToast(R.string.please_download_wechat_before);
				return;
			}
		} else if(shareTo.equals("qq")){
			sp.setTitle(shareTitle);
			sp.setText(title);
			platform = ShareSDK.getPlatform(QQ.NAME);
			if (!platform.isClientValid()) {
				ToastUtils.showToast(R.string.please_download_qq_before);
				return;
			}
		}
		// This applies to every platform after the branch above. A photo, when present, is
		// expanded to a full URL by UploadResponse.buildUrl; otherwise a fixed image key is
		// expanded instead.
		sp.setTitleUrl(blogUrl);
		if (!StringUtils.isEmpty(photoUrl)) {
			sp.setTitleUrl(blogUrl);
			sp.setSiteUrl(blogUrl);
			sp.setImageUrl(UploadResponse.buildUrl(photoUrl));
		} else  {
			sp.setImageUrl(UploadResponse.buildUrl("5f5c5e7085ccedc5e0f98355057f14b2"));
		}
		sp.setSite(LibApplication.getStringRes(R.string.hot_chat));
		// platform stays null only when shareTo matched none of the branches.
		if (platform != null) {
			platform.share(sp);
		}
	}

	@Override
	public void onClick(View v) {
		// The two in-app rows pass the same extras to different pickers, plus a marker extra set
		// to "1" that names the target. CLEAR_TOP with SINGLE_TOP reuses an instance of the picker
		// already on the back stack instead of stacking a new one.
		switch (v.getId()) {
			case R.id.share_back:
				finish();
				break;
			case R.id.hotchat_friend:
				Intent hotchatfriendIntent = new Intent(ShareInfoActivity.this, SelectedFriendActivity.class);
				hotchatfriendIntent.putExtra("picUrl", photoUrl);
				hotchatfriendIntent.putExtra("title", title);
				hotchatfriendIntent.putExtra("blogid", blogId);
				hotchatfriendIntent.putExtra("linkUrl", blogUrl);
				hotchatfriendIntent.putExtra("siteid", siteId);
				hotchatfriendIntent.putExtra("picnewstype", shareType);
				// The current user's id travels under the key hotchat.
				hotchatfriendIntent.putExtra("hotchat", CurrentUserManager.getCurrentUser().getUserId());
				hotchatfriendIntent.putExtra("send_news_to_friedns", "1");
				hotchatfriendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(hotchatfriendIntent);
				break;
			case R.id.hotchat_group:
				Intent hotchatgroupIntent = new Intent(ShareInfoActivity.this, SelectChatRoomActivity.class);
				hotchatgroupIntent.putExtra("picUrl", photoUrl);
				hotchatgroupIntent.putExtra("title", title);
				hotchatgroupIntent.putExtra("blogid", blogId);
				hotchatgroupIntent.putExtra("linkUrl", blogUrl);
				hotchatgroupIntent.putExtra("siteid", siteId);
				hotchatgroupIntent.putExtra("picnewstype", shareType);
				hotchatgroupIntent.putExtra("hotchat", CurrentUserManager.getCurrentUser().getUserId());
				hotchatgroupIntent.putExtra("send_news_to_hotchat_group", "1");
				hotchatgroupIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(hotchatgroupIntent);
				break;
			case R.id.edit_hotchat_friend:
				// Reshipment gets the title, photo, id and source, but none of the link, site or
				// type extras.
				Intent reshipment = new Intent();
				reshipment.putExtra("news_title", title);
				reshipment.putExtra("pic", photoUrl);
				reshipment.putExtra("blogid", blogId);
				reshipment.putExtra("share_news_source", newsSource);
				reshipment.setClass(this, ReshipmentActivity.class);
				reshipment.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(reshipment);
				break;
			case R.id.select_wechat_friend:
				shareTo(WechatMoments.NAME);
				break;
			case R.id.wechat_friend:
				shareTo(Wechat.NAME);
				break;
			case R.id.select_sina_friend:
				shareTo(SinaWeibo.NAME);
				break;
			case R.id.qq_friend:
				shareTo("qq");
				break;
			case R.id.select_qq_qzone:
				shareTo(QZone.NAME);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_msg);
		blogId = getIntent().getStringExtra("blog_id");
		title = getIntent().getStringExtra("share_title");
		photoUrl = getIntent().getStringExtra("share_photo_url");
		blogUrl = getIntent().getStringExtra("share_blog_url");
		siteId = getIntent().getStringExtra("share_siteid");
		shareType = getIntent().getStringExtra("share_type");
		newsSource = getIntent().getStringExtra("share_news_source");
        // Started before any share can happen, and paired with stopSDK in onDestroy.
        ShareSDK.initSDK(this);
		findViewById(R.id.share_back).setOnClickListener(this);
		findViewById(R.id.wechat_friend).setOnClickListener(this);
		findViewById(R.id.qq_friend).setOnClickListener(this);
		//如果是资讯中心，显示编辑分享
		if (getIntent().getStringExtra("share_from_news") != null) {
			// Only the presence of share_from_news matters; its value is never read.
			findViewById(R.id.edit_hotchat_friend).setVisibility(View.VISIBLE);
			findViewById(R.id.friend_line).setVisibility(View.VISIBLE);
		}
		//红包分享时隐藏hotchat好友、hotchat群
		if (getIntent().getStringExtra("share_from_red_packet") != null) {
			// Red packet and friend circle shares both hide the in-app rows. Only the red packet
			// case also changes the share title, through fromRedPacket.
			findViewById(R.id.hot_chat_line).setVisibility(View.GONE);
			findViewById(R.id.share_hotchat_layout).setVisibility(View.GONE);
			fromRedPacket = "1";
		}
		//朋友圈另外处理，分享只有hotchat外
		if (getIntent().getStringExtra("share_from_friend_circle") != null) {
			findViewById(R.id.hot_chat_line).setVisibility(View.GONE);
			findViewById(R.id.share_hotchat_layout).setVisibility(View.GONE);
		}
		// Listeners are set even on rows hidden above; a GONE view takes no clicks, so those rows
		// never reach onClick.
		findViewById(R.id.hotchat_group).setOnClickListener(this);
		findViewById(R.id.edit_hotchat_friend).setOnClickListener(this);
		findViewById(R.id.hotchat_friend).setOnClickListener(this);
		findViewById(R.id.select_wechat_friend).setOnClickListener(this);
		findViewById(R.id.select_sina_friend).setOnClickListener(this);
		findViewById(R.id.select_qq_qzone).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Stopped before super.onDestroy, to match initSDK in onCreate.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

}
