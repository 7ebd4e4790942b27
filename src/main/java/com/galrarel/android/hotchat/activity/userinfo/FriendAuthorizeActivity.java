/*
 * Composes and sends a friend request to the user passed in the key_data extra, with two on/off
 * options. On send, the target is cached as an unknown user, a Type121Message is sent with a code
 * built from both options, and the screen finishes. Then, for each option that is on, an
 * UserSelectApi update is posted with relation "1" or "2" and opt "add". Each option is kept in a
 * boolean, mirrored by the selected state of its icon.
 */
package com.galrarel.android.hotchat.activity.userinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.UnknownUserCache;
import com.galrarel.android.hotchat.core.api.UserSelectApi;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.extra.Type121Message;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

public class FriendAuthorizeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read from the intent in initViews; used by submitRequest and sendAuthorizeRequest for the
	 * target's aya, phone and profile fields.
	 */
	private UserInfo2 authorizeInfo;
	private boolean notLookFriend;
	private boolean notLookMine;

	private void initViews() {
		EditText inputBox = (EditText) findViewById(R.id.input_box);
		// Pre-fills the message with the i_am string followed by the current user's nickname,
		// which the user can edit before sending.
		inputBox.setText(LibApplication.getStringRes(R.string.i_am) + CurrentUserManager.getCurrentUser().getNickName());
		findViewById(R.id.author_not_look_mine).setOnClickListener(this);
		findViewById(R.id.author_not_look_friend).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.title_send).setOnClickListener(this);
		authorizeInfo = (UserInfo2) getIntent().getSerializableExtra("key_data");
	}

	/**
	 * The result is not shown to the user: both callbacks only unregister themselves.
	 */
	private void sendAuthorizeRequest(String relation, String opt) {
		UserSelectApi.updateSelect(	CurrentUserManager.getCurrentUser().getJid(), 
									authorizeInfo.getAya(), 
									relation, opt)
									.execute(addCallback(new RequestCallback<BaseResponse>() {

											@Override
											public void onRequestSuccess(BaseResponse response) {
												removeCallback(this);
											}
											@Override
											public void onRequestFailure(BaseResponse response) {
												removeCallback(this);
											}
		}));
	}
	private void submitRequest(String inputMessage) {
		String idAny = authorizeInfo.getPhone();
		String aya = authorizeInfo.getAya();
		String nickname = authorizeInfo.getNickName();
		String gender = authorizeInfo.getGender();
		String avator = authorizeInfo.getPhoto();
		// The same getPhone value is both the cache key here and the recipient of the message sent
		// below.
		UnknownUserCache.cacheUnknownUser(idAny, aya, nickname, gender, avator);

		String fromHead = CurrentUserManager.getCurrentUser().getAvatar();
		String fromName = CurrentUserManager.getCurrentUser().getNickName();
		String fromJid = CurrentUserManager.getCurrentUser().getJid();
		String authorServer = null;
		// For example, both options on gives "3", only notLookFriend gives "1", only notLookMine
		// gives "2", and neither leaves the code null.
		if (notLookFriend && notLookMine) {
			authorServer = "3";
		} else if (notLookFriend) {
			authorServer = "1";
		} else if (notLookMine) {
			authorServer = "2";
		}
		String source = CurrentUserManager.getCurrentUser().getSex();
		// data4 carries the sender's aya: the receiver's profile card matches it to offer "agree"
		BaseMessage message = new Type121Message(fromJid, fromHead, fromName,
				CurrentUserManager.getCurrentUser().getIya(), inputMessage, authorServer, source);
		getService().sendMessage(idAny, message, null);
		// finish only schedules the close, so onClick still goes on to post the option updates
		// after this returns.
		this.finish();
		ToastUtils.showToast(R.string.requested);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back: {
				this.finish();
				break;
			}
			case R.id.title_send: {
				EditText inputBox = (EditText) findViewById(R.id.input_box);
				String inputMessage = inputBox.getText().toString();
				submitRequest(inputMessage);
				// Uses the same numbering as the message code: relation "1" for the friend option
				// and "2" for the mine option.
				if (notLookFriend) {
					sendAuthorizeRequest("1", "add");
				}
				if (notLookMine) {
					sendAuthorizeRequest("2", "add");
				}
				break;
			}
			case R.id.author_not_look_mine: {
				// Each press flips both the icon's selected state and the flag, keeping the two in
				// step.
				if (notLookMine) {
					findViewById(R.id.iv_author_not_look_mine).setSelected(false);
					this.notLookMine = false;
				} else {
					findViewById(R.id.iv_author_not_look_mine).setSelected(true);
					this.notLookMine = true;
				}
				break;
			}
			case R.id.author_not_look_friend: {
				if (notLookFriend) {
					findViewById(R.id.iv_author_not_look_friend).setSelected(false);
					this.notLookFriend = false;
				} else {
					findViewById(R.id.iv_author_not_look_friend).setSelected(true);
					this.notLookFriend = true;
				}
				break;
			}
			default: {
				break;
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_authorize_activity);
		initViews();
	}
}
