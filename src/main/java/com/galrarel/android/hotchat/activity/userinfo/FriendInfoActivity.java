/*
 * Shows a user's profile and changes the layout by the user's status code: friend (1), unknown
 * user (2–6, 9), stranger (7) or awaiting verification (8). onCreate reads a UserInfo2 from the
 * "key_data" extra, resets optional rows with hideViews, and then applies the status layout and
 * the user's data, in that order. Non-friend layouts bind an in-page message list to a shared
 * ChatData session, and MessageListener callbacks refresh that list while this screen is on top.
 * onResume re-reads the remark, group, history and cached black/circle lists, and decides which of
 * the agree, add and request buttons to show. Delayed Handler tasks for scrolling and the agree
 * toast are cancelled in onDestroy.
 */
package com.galrarel.android.hotchat.activity.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.adapter.UnknownUserChatAdapter;
import com.galrarel.android.hotchat.activity.AddContactsToGroupActivity;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.FriendSettingActivity;
import com.galrarel.android.hotchat.activity.ImageShowActivity;
import com.galrarel.android.hotchat.activity.chat.ChatActivity;
import com.galrarel.android.hotchat.activity.friend_home_page.FriendHomePageActivity;
import com.galrarel.android.hotchat.activity.friendscircle.ReportActivity;
import com.galrarel.android.hotchat.helper.FriendHelper;
import com.galrarel.android.hotchat.helper.ProvinceHelper;
import com.galrarel.android.hotchat.core.ActivityStack;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.cache3.ContactHelper;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.xmpp.MessageListener;
import com.galrarel.android.hotchat.core.chat.db.ChatData;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.SourceType;
import com.galrarel.android.hotchat.core.xmpp.message.friend.FriendMessage;
import com.galrarel.android.hotchat.core.xmpp.message.extra.Type122Message;
import com.galrarel.android.hotchat.core.message.extra.ExtraTypedMessage;
import com.galrarel.android.hotchat.core.message.extra.Type123Message;
import com.galrarel.android.hotchat.core.message.notice.Type621Message;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.event.Observer;
import com.galrarel.android.hotchat.core.model.ContactListResponse;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.BrowserUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.util.ViewSizeUtils;
import com.galrarel.android.hotchat.ui.send_message_layout.FriendInfoSendMessageLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FriendInfoActivity extends BaseActivity implements View.OnClickListener, Observer,
		MessageListener {

	/**
	 * Stays null until a non-friend layout calls initChatList, so the listener callbacks, which
	 * check it, ignore messages on friend screens.
	 */
	private UnknownUserChatAdapter adapter;
	private UserInfo2 user;
	/**
	 * 会话信息
	 */
	private ChatData chatSession;
	/**
	 * 会话类型
	 */
	private SourceType sourceType;
	/**
	 * Created lazily by getHandler and shared by scrollTask and agreeTask, so onDestroy can cancel
	 * both through the same instance.
	 */
	private Handler handler;
	private ListView chatList;
	private FriendInfoSendMessageLayout sendLayout;

	/**
	 * Queued messages do not refresh the list; it refreshes only when a message is sent or
	 * received.
	 */
	@Override
	public void onMessageQueued(String jid, long ts, int state, BaseMessage msg, int unreadCount, String extra) {

	}

	@Override
	public void onMessageSent(String jid, long ts, int state, BaseMessage msg, int unreadCount, String extra) {
		// Refreshes only when the sent message's source type matches this screen's conversation
		// kind. Sends from another conversation kind leave the list as it is, while
		// onMessageReceived refreshes for any source type.
		if (adapter != null && ActivityStack.getInstance().isCurrentActivity(this)
				&& msg.getSourceType() == sourceType) {
			refreshChatList();
		}
	}

	@Override
	public void onMessageReceived(String jid, long ts, int state, BaseMessage msg, int unreadCount, String extra) {
		// isCurrentActivity skips updates while another activity is on top; onResume reloads the
		// history when the screen returns.
		if (adapter != null && ActivityStack.getInstance().isCurrentActivity(this)) {
			refreshChatList();
			// A Type122Message, the type the agree button sends, shows a toast and closes the
			// screen after 300 ms. Any pending task is removed first, so repeated arrivals leave
			// only one scheduled finish.
			if (msg instanceof Type122Message) {
				getHandler().removeCallbacks(agreeTask);
				agreeTask = new Runnable() {
					@Override
					public void run() {
						ToastUtils.showToast(R.string.agree_add_me_friend);
						FriendInfoActivity.this.finish();
					}
				};
				getHandler().postDelayed(agreeTask, 300);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.send_message:
			Intent iChat = new Intent(FriendInfoActivity.this, ChatActivity.class);
			// The chat screen is keyed by getPhone as the jid, the same value used for sending and
			// returned by getJid. This screen finishes, so going back from the chat skips it.
			iChat.putExtra("jid", user.getPhone());
			startActivity(iChat);
			finish();
			break;
		case R.id.add_friend:
			// Compares the shown user's getAya with the current user's getIya, so the current user
			// cannot send a friend request to themselves.
			if (TextUtils.equals(user.getAya(), CurrentUserManager.getCurrentUser().getIya())) {
				ToastUtils.showToast(R.string.add_self_alert);
			} else {
				requestAddFriend();
			}
			break;
		case R.id.title_set:
			Intent intent = new Intent(FriendInfoActivity.this, FriendSettingActivity.class);
			intent.putExtra("key_data", user);
			startActivity(intent);
			break;
		case R.id.telephone_ly:
			// The row opens the getSignature value in a browser via BrowserUtil.
			final String url = user.getSignature();
			BrowserUtil.openUrl(FriendInfoActivity.this, url);
			break;
		case R.id.remark_ly:
			Intent friendRemark = new Intent(FriendInfoActivity.this,
					FriendRemarkActivity.class);
			friendRemark.putExtra("remark_iya_namber", user.getAya());
			startActivity(friendRemark);
			break;
		case R.id.group_layout:
			// Without a getAya value there is no account to group, so only the not_friend toast is
			// shown.
			if (user.getAya() != null) {
				Intent iGroup = new Intent(FriendInfoActivity.this,
						AddContactsToGroupActivity.class);
				iGroup.putExtra("key_data", user);
				startActivity(iGroup);
			} else {
				ToastUtils.showToast(R.string.not_friend);
			}
			break;
		case R.id.homepage_ly:
			if (user.getAya() == null) {
				ToastUtils.showDebugToast(R.string.no_network);
			} else {
				Intent iHome = new Intent(FriendInfoActivity.this, FriendHomePageActivity.class);
				iHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				iHome.putExtra("key_data", user);
				startActivity(iHome);
			}
			break;
		case R.id.agree:
			// Agreeing sends Type122Message to the user's jid, registers the add as
			// USER_AGREE, and closes the screen without waiting for either.
			UserInfo currentUser = CurrentUserManager.getCurrentUser();
			getService().sendMessage(
					user.getPhone(),
					new Type122Message(user.getSortKey(), currentUser.getHeadPic(), currentUser.getNickName(),
							currentUser.getIya(), user.getGroupId(), currentUser.getGender()), null);
			FriendManager
					.requestAddFriend(FriendInfoActivity.this, user.getAya(), FriendManager.FriendAddType.USER_AGREE);
			FriendInfoActivity.this.finish();
			break;
		case R.id.send:
			// sendInputComment clears the box only when it sends something, and the input is
			// hidden in either case.
			sendInputComment();
			sendLayout.hideInput();
			break;
		case R.id.complain: {
			Intent intent2 = new Intent(FriendInfoActivity.this, ReportActivity.class)
					.setFlags(1);
			// The report screen receives the user's getAya under the "iya" key.
			intent2.putExtra("iya", user.getAya());
			startActivity(intent2);
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_user_info_activity);
		chatList = (ListView) findViewById(R.id.chat_list);
		EditText inputBox = (EditText) findViewById(R.id.input_box);
		sendLayout = (FriendInfoSendMessageLayout) findViewById(R.id.ly_leave_message);
		// A missing extra falls back to an empty UserInfo2, so the getters below run on an object
		// rather than on null.
		user = (UserInfo2) getIntent().getSerializableExtra("key_data");
		if (user == null) {
			user = new UserInfo2();
		}
		// All three branches set the same title. Only the last branch, for a user who is neither a
		// cached friend nor the current user, hides the black-list and circle rows.
		if (FriendManager.getFriendById(user.getAya()) != null) {
			((TextView) findViewById(R.id.title)).setText(R.string.friend_user_info);
		} else if (TextUtils.equals(user.getAya(), CurrentUserManager.getCurrentUser().getIya())) {
			((TextView) findViewById(R.id.title)).setText(LibApplication
					.getStringRes(R.string.friend_user_info));
		} else {
			findViewById(R.id.black_list).setVisibility(View.GONE);
			findViewById(R.id.not_look_his_friend_circle).setVisibility(View.GONE);
			findViewById(R.id.not_see_my_friend_circle).setVisibility(View.GONE);
			((TextView) findViewById(R.id.title)).setText(R.string.friend_user_info);
		}
		// Order matters: hideViews sets the optional rows to GONE, updateLayoutByStatus shows the
		// ones for this status, and fillUserInfo then hides the address, telephone and signature
		// rows when the data is missing. This overrides the VISIBLE state that showFriendLayout
		// set.
		bindClickListeners();
		hideViews();
		updateLayoutByStatus();
		fillUserInfo();
		// Watches for a friend removed elsewhere (see onEvent); onDestroy unsubscribes.
		EventBus.getInstance().subscribe(EventType.ISSUE_REMOVED_FRIEND, this);
		// For friends only, fresher data is fetched, and getRefreshUserTask redraws the screen
		// when it arrives.
		if (user.getStatus() == 1) {
			FriendHelper.refreshFriendInfo(null, user.getAya(), getRefreshUserTask());
		}

		inputBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Colours the send label gray when the box is empty and red otherwise. This is
				// only a hint, because sendInputComment checks the text again.
				if (TextUtils.isEmpty(s.toString())) {
					((TextView) findViewById(R.id.send)).setTextColor(getResources().getColor(
							R.color.letter_gray));
				} else {
					((TextView) findViewById(R.id.send)).setTextColor(getResources().getColor(
							R.color.title_bg_red));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Pending tasks are removed before teardown, so a delayed finish or scroll cannot run on a
		// destroyed activity.
		getHandler().removeCallbacks(agreeTask);
		agreeTask = null;
		getHandler().removeCallbacks(scrollTask);
		scrollTask = null;
		super.onDestroy();
		EventBus.getInstance().unsubscribe(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (chatSession != null) {
			// Saves the shared session's current messages when the screen leaves the foreground.
			chatSession.saveCurrentMessages(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The remark is looked up on every resume, so an edit made in FriendRemarkActivity shows
		// on return.
		if (TextUtils.isEmpty(FriendManager.getFriendRemark(user.getAya()))) {
			((TextView) findViewById(R.id.user_remark)).setText(R.string.no);
		} else {
			((TextView) findViewById(R.id.user_remark)).setText(FriendManager
					.getFriendRemark(user.getAya()));
		}

		// A friend deleted while another screen was open closes this one. Otherwise the group name
		// is looked up by getEmail in the cached friend list, and an unknown group leaves the text
		// as it was.
		if (user.getStatus() == 1) {
			if (FriendManager.getFriendById(user.getAya()) == null) {
				// 如果在调详情查看的过程中，对应的好友已经被删除，如果再返回到此界面直接finish()
				finish();
			} else {
				FriendList friends = (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);
				FriendList.Group group = null;
				group = friends.getGroupsById().get(user.getEmail());
				if (group != null) {
					((TextView) findViewById(R.id.friend_group_name)).setText(group.getGroupName());
				}
			}
		}
		((TextView) findViewById(R.id.user_name)).setText(user.getNickName());

		// chatSession is set only by the non-friend layouts. For those, the history for this jid
		// is reloaded and bound again to the adapter.
		if (chatSession != null) {
			chatSession.loadHistory(user.getPhone(), 0, null);
			refreshChatList();
		}
		// These rows are recomputed from the caches on every resume, so changes made on the
		// settings screen appear on return.
		updateBlackListVisibility();
		updateNotSeeCircleVisibility();
		updateNotLookCircleVisibility();
		// Runs last and reads the add-friend session, whose content may have changed while the
		// screen was hidden.
		updateActionButtons();
	}

	@Override
	protected int getTitleViewId() {
		return R.id.friend_info_head;
	}

	private void bindClickListeners() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.title_set).setOnClickListener(this);
		findViewById(R.id.homepage_ly).setOnClickListener(this);
		findViewById(R.id.telephone_ly).setOnClickListener(this);
		findViewById(R.id.group_layout).setOnClickListener(this);
		findViewById(R.id.remark_ly).setOnClickListener(this);
		findViewById(R.id.add_friend).setOnClickListener(this);
		findViewById(R.id.send_message).setOnClickListener(this);
		findViewById(R.id.agree).setOnClickListener(this);
		findViewById(R.id.send).setOnClickListener(this);
		findViewById(R.id.complain).setOnClickListener(this);
	}

	/**
	 * Sets the baseline that every status layout builds on; rows not listed here keep their layout
	 * default.
	 */
	private void hideViews() {
		chatList.setVisibility(View.GONE);
		findViewById(R.id.leave_message_tv).setVisibility(View.GONE);
		findViewById(R.id.send_message_bg).setVisibility(View.GONE);
		findViewById(R.id.remark_ly).setVisibility(View.GONE);
		findViewById(R.id.title_set).setVisibility(View.GONE);
		findViewById(R.id.homepage_ly).setVisibility(View.GONE);
		findViewById(R.id.ly_leave_message).setVisibility(View.GONE);
	}

	/**
	 * 填充页面所需数据
	 */
	private void fillUserInfo() {
		ImageView photo = (ImageView) findViewById(R.id.user_pic);
		// The picture URL is built from getGender, and the placeholder is the women icon when
		// getPhoto is "1" and the men icon for any other value.
		final String picUrl = UploadResponse.buildUrl(user.getGender());
		int size = ViewSizeUtils.getViewHeight(photo, 50);
		if ("1".equals(user.getPhoto())) {
			ImageLoader.showImage(photo, picUrl, size, size, R.drawable.icon_women_default);
		} else {
			ImageLoader.showImage(photo, picUrl, size, size, R.drawable.icon_man_default);
		}
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent photo = new Intent(FriendInfoActivity.this, ImageShowActivity.class);
				photo.putExtra("pic_url", picUrl);
				photo.putExtra("sex", user.getPhoto());
				startActivity(photo);
			}
		});

		((TextView) findViewById(R.id.user_name)).setText(user.getNickName());
		// An age of 0, which covers an empty or unparsable value, shows the one_age string. For
		// example, 25 shows as "25" followed by age_info. calculateAge runs twice here.
		if (calculateAge(user.getRegion()) != 0) {
			((TextView) findViewById(R.id.age)).setText(calculateAge(user.getRegion()) + ""
					+ LibApplication.getStringRes(R.string.age_info));
		} else {
			((TextView) findViewById(R.id.age)).setText(LibApplication.getStringRes(R.string.one_age));
		}

		// getPhoto "1" sets the woman icon and "2" the man icon; any other value keeps the
		// layout's default background.
		if ("1".equals(user.getPhoto())) {
			findViewById(R.id.user_sex).setBackgroundResource(R.drawable.blank_woman);
		}
		if ("2".equals(user.getPhoto())) {
			findViewById(R.id.user_sex).setBackgroundResource(R.drawable.blank_man);
		}
		if (user.getAya() != null) {
			((TextView) findViewById(R.id.detail_user_iya)).setText(user.getAya());
		} else {
			findViewById(R.id.detail_user_iya).setVisibility(View.GONE);
		}
		// The province name is looked up by the getBirthday key, and no match hides the whole
		// address row.
		if (ProvinceHelper.provinceNames.get(user.getBirthday()) != null) {
			((TextView) findViewById(R.id.address)).setText(ProvinceHelper.provinceNames.get(user
					.getBirthday()));
		} else {
			findViewById(R.id.address_ly).setVisibility(View.GONE);
		}

		// The phone row shows only when the value is found in ContactHelper's contacts.
		if (user.getSignature() != null && ContactHelper.containsContact(user.getSignature())) {
			((TextView) findViewById(R.id.detail_user_phone)).setText(user.getSignature());
			findViewById(R.id.telephone_ly).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.telephone_ly).setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(user.getNote())) {
			((TextView) findViewById(R.id.signature_info)).setText(user.getNote());
			findViewById(R.id.signature_ly).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.signature_ly).setVisibility(View.GONE);
		}
	}

	/**
	 * 根据好友状态显示对应的布局
	 */
	private void updateLayoutByStatus() {
		// Status 7 also requests fresh user info when there is a jid and a connection. Status
		// codes not listed keep the hideViews baseline.
		switch (user.getStatus()) {
		case 1:
			showFriendLayout();
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 9:
			showUnknownUserLayout();
			break;
		case 7:
			if (user.getPhone() != null && isConnected()) {
				getService().requestUserInfo(user.getPhone());
			}
			showStrangerLayout();
			break;
		case 8:
			showVerifyLayout();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示我们已经是好友的布局
	 */
	private void showFriendLayout() {

		// A blocked friend loses the send-message bar.
		findViewById(R.id.send_message_bg).setVisibility(user.isBlocked() ? View.GONE : View.VISIBLE);
		findViewById(R.id.remark_ly).setVisibility(View.VISIBLE);
		findViewById(R.id.homepage_ly).setVisibility(View.VISIBLE);
		findViewById(R.id.title_set).setVisibility(View.VISIBLE);
		findViewById(R.id.telephone_ly).setVisibility(View.VISIBLE);
		// Another user's profile gets the group picker; the current user's own profile gets
		// homepage_bg instead.
		if (!TextUtils.equals(user.getAya(), CurrentUserManager.getCurrentUser().getIya())) {
			findViewById(R.id.group_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.homepage_bg).setVisibility(View.GONE);
		} else {
			findViewById(R.id.group_layout).setVisibility(View.GONE);
			findViewById(R.id.homepage_bg).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.signature_ly).setVisibility(View.VISIBLE);

	}

	private void showUnknownUserLayout() {

		// On the current user's own profile the chat widgets stay hidden and chatSession and
		// adapter stay null, so message callbacks and the onResume history reload do nothing.
		if (!TextUtils.equals(user.getAya(), CurrentUserManager.getCurrentUser().getIya())) {
			findViewById(R.id.title_set).setVisibility(View.VISIBLE);
			findViewById(R.id.leave_message_tv).setVisibility(View.VISIBLE);
			findViewById(R.id.ly_leave_message).setVisibility(View.VISIBLE);
			chatList.setVisibility(View.VISIBLE);
			sourceType = SourceType.SOURCE_TYPE_UNKNOWN_USER;
			chatSession = ChatData.getUnknownUserInstance();
			initChatList();
			findViewById(R.id.remark_ly).setVisibility(View.GONE);
		}
		findViewById(R.id.signature_ly).setVisibility(View.VISIBLE);
		findViewById(R.id.homepage_ly).setVisibility(View.VISIBLE);
		findViewById(R.id.group_layout).setVisibility(View.GONE);
		findViewById(R.id.homepage_bg).setVisibility(View.VISIBLE);
	}

	/**
	 * Uses the same unknown-user session as showUnknownUserLayout but has no self check, and
	 * always shows the chat widgets.
	 */
	private void showStrangerLayout() {
		findViewById(R.id.title_set).setVisibility(View.VISIBLE);
		findViewById(R.id.homepage_ly).setVisibility(View.VISIBLE);
		findViewById(R.id.leave_message_tv).setVisibility(View.VISIBLE);
		findViewById(R.id.ly_leave_message).setVisibility(View.VISIBLE);
		chatList.setVisibility(View.VISIBLE);
		findViewById(R.id.remark_ly).setVisibility(View.GONE);
		findViewById(R.id.group_layout).setVisibility(View.GONE);
		findViewById(R.id.homepage_bg).setVisibility(View.VISIBLE);
		sourceType = SourceType.SOURCE_TYPE_UNKNOWN_USER;
		chatSession = ChatData.getUnknownUserInstance();
		initChatList();
	}

	/**
	 * Uses the add-friend session and SOURCE_TYPE_ADD_FRIEND, so sendComment sends a
	 * Type123Message from this layout.
	 */
	private void showVerifyLayout() {
		findViewById(R.id.title_set).setVisibility(View.VISIBLE);
		findViewById(R.id.leave_message_tv).setVisibility(View.VISIBLE);
		findViewById(R.id.ly_leave_message).setVisibility(View.VISIBLE);
		chatList.setVisibility(View.VISIBLE);
		findViewById(R.id.remark_ly).setVisibility(View.GONE);
		findViewById(R.id.group_layout).setVisibility(View.GONE);
		findViewById(R.id.homepage_bg).setVisibility(View.VISIBLE);
		// Hides the row only for a null note; fillUserInfo later also hides it for an empty one.
		if (user.getNote() == null) {
			findViewById(R.id.signature_ly).setVisibility(View.GONE);
		} else {
			findViewById(R.id.signature_ly).setVisibility(View.VISIBLE);
		}
		sourceType = SourceType.SOURCE_TYPE_ADD_FRIEND;
		chatSession = ChatData.getAddFriendInstance();
		initChatList();
	}

	private void initChatList() {
		// The adapter shows the session's current messages, and ALWAYS_SCROLL keeps newly added
		// rows in view.
		adapter = new UnknownUserChatAdapter(this);
		adapter.setMessages(chatSession.getCurrentMessages());
		chatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		chatList.setAdapter(adapter);
		scrollToBottom();
	}

	private Handler getHandler() {
		if (handler == null) {
			handler = new Handler();
		}
		return handler;
	}

	private Runnable scrollTask;

	/**
	 * Does nothing when there is no adapter or the list is hidden. A pending scroll is cancelled
	 * before the new one is posted. The 100 ms delay lets the list take its rows before
	 * setSelection, which picks the last index: 5 messages select row 4.
	 */
	private void scrollToBottom() {
		if (adapter == null || chatList.getVisibility() != View.VISIBLE) {
			return;
		}
		getHandler().removeCallbacks(scrollTask);
		scrollTask = new Runnable() {
			@Override
			public void run() {
				if (adapter.getCount() > 0) {
					chatList.setSelection(adapter.getCount() - 1);
				}
			}
		};
		getHandler().postDelayed(scrollTask, 100);
	}

	/**
	 * Decides which request button shows. The current user or an existing friend gets none.
	 * Otherwise, with no add-friend session for this jid, status 7 or 8 with getSortKey equal to
	 * getAya gets agree, and every other case gets add. With a session, the message sender
	 * decides: if it is the current user, request_friend shows; if it is this user, agree shows;
	 * anyone else hides all three.
	 */
	private void updateActionButtons() {
		FriendList friends = (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);
		ChatMessage msg = ChatData.getAddFriendInstance().getSession(user.getPhone());
		if (!TextUtils.equals(user.getAya(), CurrentUserManager.getCurrentUser().getIya())
				&& !friends.getFriendsByAya().containsKey(user.getAya())) {
			if (msg == null) {
				if (user.getStatus() == 7
						|| user.getStatus() == 8) {
					if (TextUtils.equals(user.getSortKey(), user.getAya())) {
						findViewById(R.id.agree).setVisibility(View.VISIBLE);
						findViewById(R.id.add_friend).setVisibility(View.GONE);
						findViewById(R.id.request_friend).setVisibility(View.GONE);
					} else {
						findViewById(R.id.add_friend).setVisibility(View.VISIBLE);
						findViewById(R.id.request_friend).setVisibility(View.GONE);
						findViewById(R.id.agree).setVisibility(View.GONE);
					}
				} else {
					findViewById(R.id.agree).setVisibility(View.GONE);
					findViewById(R.id.request_friend).setVisibility(View.GONE);
					findViewById(R.id.add_friend).setVisibility(View.VISIBLE);
				}
			} else {
				// The session's message is cast to ExtraTypedMessage to read its sender.
				ExtraTypedMessage extraMsg = (ExtraTypedMessage) msg.getMessage();
				if (TextUtils.equals(extraMsg.getSenderIya(), CurrentUserManager.getCurrentUser().getIya())) {
					findViewById(R.id.request_friend).setVisibility(View.VISIBLE);
					findViewById(R.id.add_friend).setVisibility(View.GONE);
					findViewById(R.id.agree).setVisibility(View.GONE);
				} else if (TextUtils.equals(extraMsg.getSenderIya(), user.getAya())) {
					findViewById(R.id.agree).setVisibility(View.VISIBLE);
					findViewById(R.id.add_friend).setVisibility(View.GONE);
					findViewById(R.id.request_friend).setVisibility(View.GONE);
				} else {
					findViewById(R.id.agree).setVisibility(View.GONE);
					findViewById(R.id.request_friend).setVisibility(View.GONE);
					findViewById(R.id.add_friend).setVisibility(View.GONE);
				}
			}
		} else {
			findViewById(R.id.agree).setVisibility(View.GONE);
			findViewById(R.id.request_friend).setVisibility(View.GONE);
			findViewById(R.id.add_friend).setVisibility(View.GONE);
		}
	}

	/**
	 * 查询加入黑名单的联系人
	 */
	private void updateBlackListVisibility() {
		// Scans the cached black list linearly for an account equal to getAya. A missing cache
		// entry counts as not blocked and hides the row.
		boolean isBlack = false;
		ContactListResponse black = (ContactListResponse) CacheManager.getObjectSubCache()
				.get(CacheKey.BLACK_LIST);
		if (black != null) {
			for (int i = 0; i < black.getBlacklist().size(); i++) {
				if (black.getBlacklist().get(i).getAccount().equals(user.getAya())) {
					isBlack = true;
					break;
				}
			}
		}
		findViewById(R.id.black_list).setVisibility(isBlack ? View.VISIBLE : View.GONE);
	}

	/**
	 * 查询不让他看自己朋友圈的联系人
	 */
	private void updateNotSeeCircleVisibility() {
		// Same scan as the black list, over the cached NOT_WATCH_MINE_CIRCLE list.
		boolean isCircled = false;
		ContactListResponse NotSee = (ContactListResponse) CacheManager.getObjectSubCache().get(
				CacheKey.NOT_WATCH_MINE_CIRCLE);
		if (NotSee != null) {
			for (int i = 0; i < NotSee.getNotWatchMineCircleList().size(); i++) {
				if (NotSee.getNotWatchMineCircleList().get(i).getAccount().equals(user.getAya())) {
					isCircled = true;
					break;
				}
			}
		}
		findViewById(R.id.not_see_my_friend_circle).setVisibility(isCircled ? View.VISIBLE : View.GONE);
	}

	/**
	 * 查询不让自己看到他的朋友圈联系人
	 */
	private void updateNotLookCircleVisibility() {
		// Same scan again, over the cached NOT_WATCH_FRIEND_CIRCLE list.
		boolean isNoLookCircle = false;
		ContactListResponse notLookList = (ContactListResponse) CacheManager.getObjectSubCache().get(
				CacheKey.NOT_WATCH_FRIEND_CIRCLE);
		if (notLookList != null) {
			for (int i = 0; i < notLookList.getNotWatchFriendCircleList().size(); i++) {
				if (notLookList.getNotWatchFriendCircleList().get(i).getAccount().equals(user.getAya())) {
					isNoLookCircle = true;
					break;
				}
			}
		}
		findViewById(R.id.not_look_his_friend_circle).setVisibility(
				isNoLookCircle ? View.VISIBLE : View.GONE);
	}

	/**
	 * 刷新聊天界面
	 */
	private void refreshChatList() {
		// Callers must ensure that adapter and chatSession are set. The listener callbacks check
		// the adapter, and onResume checks chatSession, which the same layouts set together with
		// it.
		adapter.setMessages(chatSession.getCurrentMessages());
		adapter.notifyDataSetChanged();
	}

	private void sendInputComment() {
		EditText inputBox = (EditText) findViewById(R.id.input_box);
		// Text is trimmed, so whitespace alone counts as empty and shows the please_comment toast
		// instead of sending.
		String comment = inputBox.getText().toString().trim();
		if (TextUtils.isEmpty(comment)) {
			ToastUtils.showToast(R.string.please_comment_information);
		} else {
			inputBox.setText(null);
			sendComment(comment);
		}

	}

	private void sendComment(String comment) {
		// The source type picks the message: an unknown user gets a FriendMessage, and an
		// add-friend request gets a Type123Message that carries getGroupId. With no source type,
		// as on a friend layout, nothing is sent.
		if (TextUtils.isEmpty(comment.trim())) {
			ToastUtils.showToast(R.string.disable_null);
		} else if (sourceType == SourceType.SOURCE_TYPE_UNKNOWN_USER) {
			String myheadpic = CurrentUserManager.getCurrentUser().getHeadPic();
			String nickName = CurrentUserManager.getCurrentUser().getNickName();
			String userIya = CurrentUserManager.getCurrentUser().getIya();
			String gender = CurrentUserManager.getCurrentUser().getGender();
			FriendMessage message = new FriendMessage(user.getSortKey(), myheadpic, nickName,
					userIya, comment, gender);
			getService().sendMessage(user.getPhone(), message, null);
		} else if (sourceType == SourceType.SOURCE_TYPE_ADD_FRIEND) {
			UserInfo userInfo = CurrentUserManager.getCurrentUser();
			Type123Message message = new Type123Message(user.getSortKey(), userInfo.getHeadPic(),
					userInfo.getNickName(), userInfo.getIya(), comment, user.getGroupId(), userInfo.getGender());
			getService().sendMessage(user.getPhone(), message, null);
		}
	}

	/**
	 * Returns whole years as days divided by 365. For example, a date 9131 days ago gives 9131 /
	 * 365 = 25. Eight characters parse as yyyyMMdd and six as yyyyMM. Math.abs makes a future date
	 * give a positive age as well.
	 */
	public static long calculateAge(String birthday) {
		if (TextUtils.isEmpty(birthday)) {
			return 0;
		} else {
			SimpleDateFormat sdf;
			if (birthday.length() == 8) {
				sdf = new SimpleDateFormat("yyyyMMdd");
			} else if (birthday.length() == 6) {
				sdf = new SimpleDateFormat("yyyyMM");
			} else {
				// A null format makes sdf.parse throw a NullPointerException; the catch swallows
				// it and bir stays null.
				sdf = null;
			}
			Date now = new Date();
			Date bir = null;
			try {
				bir = sdf.parse(birthday);
			} catch (Exception e) {
			}
			// 格式不支持或解析失败时按未知年龄处理
			if (bir == null) {
				return 0;
			}
			// 86400000 is the number of milliseconds in a day.
			long day = Math.abs((now.getTime() - bir.getTime()) / 86400000L);
			return day / 365;
		}
	}

	private Runnable agreeTask;

	/**
	 * A verified user needs the authorization screen, which receives the user data. For anyone
	 * else, a Type621Message notice carrying the current user's iya goes to the jid, the add is
	 * registered as USER_AUTO_ADD, and the screen closes without waiting.
	 */
	private void requestAddFriend() {
		if (user.isVerified()) {
			Intent intent3 = new Intent(FriendInfoActivity.this, FriendAuthorizeActivity.class);
			intent3.putExtra("key_data", user);
			startActivity(intent3);
		} else {
			getService()
					.sendNotice(user.getPhone(),
							new Type621Message(CurrentUserManager.getCurrentUser().getIya()));
			FriendManager
					.requestAddFriend(FriendInfoActivity.this, user.getAya(), FriendManager.FriendAddType.USER_AUTO_ADD);
			finish();
		}
	}
	private Runnable refreshUserTask;

	/**
	 * Built once and reused. When it runs, it swaps in the fetched friend but copies the old
	 * blocked flag onto it, then reruns the layout and fill. It does not rerun hideViews, so rows
	 * shown earlier stay visible.
	 */
	private Runnable getRefreshUserTask() {
		if (refreshUserTask == null) {
			refreshUserTask = new Runnable() {
				@Override
				public void run() {
					UserInfo2 u = FriendHelper.getFriend(user.getAya());
					if (u != null) {
						u.setBlocked(user.isBlocked());
						user = u;
						updateLayoutByStatus();
						fillUserInfo();
					}
				}
			};
		}
		return refreshUserTask;
	}

	@Override
	public void onTargetRead(String jid, String s) {

	}

	/**
	 * Exposes getPhone as the jid that messages for this screen are addressed to.
	 */
	public String getJid() {
		return user.getPhone();
	}

	@Override
	public void onOfflineMessageSent(String jid, String packetId, Integer ack, SourceType sourceType) {

	}

	@Override
	public void onMessageStatus(String jid, String packetId, Integer ack, BaseMessage content, Long ts) {

	}

	@Override
	public void onTargetReceipt(String jid, String packetId, Integer ack, SourceType sourceType) {

	}

	@Override
	public void onEvent(EventType key, Object arg) {
		// Only a friend (status 1) who is no longer in FriendManager closes the screen with a
		// notice; every other event or status is ignored.
		if (EventType.ISSUE_REMOVED_FRIEND.equals(key) && user.getStatus() == 1
				&& FriendManager.getFriendById(user.getAya()) == null) {
			ToastUtils.showToast(R.string.remove_friend_notify);
			finish();
		}
	}

}
