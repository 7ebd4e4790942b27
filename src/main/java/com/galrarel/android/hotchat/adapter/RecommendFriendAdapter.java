/*
 * Lists suggested friends with an avatar, a nickname and a status control, and leaves the data
 * source to getRecommendation and getCount and the follow-up of an acceptance to onFriendAccepted.
 * The friend list is read once from the object cache, and each row also looks up the add-friend
 * session for its suggestion to choose between the accept button and a status badge. Accepting
 * either agrees to an incoming request, adds directly, or, when the suggestion needs a request,
 * collects a note in a ReplyDialog and sends a Type121Message through the activity's service.
 */
package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.account.UnknownUserCache;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.chat.db.ChatData;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.extra.ExtraTypedMessage;
import com.galrarel.android.hotchat.core.message.extra.Type121Message;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.FriendSuggestionResponse.FriendSuggestion;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;
import com.galrarel.android.hotchat.helper.FriendProfileOpener;
import com.galrarel.android.hotchat.widget.dialog.ReplyDialog;

public abstract class RecommendFriendAdapter extends ScrollAwareAdapter {
	/**
	 * Read once from the object cache at construction and used to decide every row's status.
	 */
	private FriendList friendList;

	public RecommendFriendAdapter(Context context) {
		super(context);
		friendList = (FriendList) CacheManager.getObjectSubCache().get(
				CacheKey.FRIENDS_LIST);
	}

	/**
	 * Both getItem and getView go through this method; getView binds nothing when it returns null.
	 */
	public FriendSuggestion getRecommendation(int position) {
		return null;
	}

	@Override
	public Object getItem(int position) {
		return getRecommendation(position);
	}

	protected void bindStatus(View view, FriendList friendList,
			final FriendSuggestion recommend, ChatMessage message) {
		// Already a friend shows the green badge; with no session the accept button shows; with a
		// session, the requesting badge shows if the current user sent it, or accept shows if the
		// suggested user sent it.
		if (friendList.getFriendsByAya().containsKey(recommend.getAya())) {
			view.findViewById(R.id.accept).setVisibility(View.GONE);
			view.findViewById(R.id.show_status).setVisibility(View.VISIBLE);
			view.findViewById(R.id.show_status).setBackgroundResource(
					R.drawable.attented_friend_green);
		} else {
			if (message == null) {
				view.findViewById(R.id.show_status).setVisibility(View.GONE);
				view.findViewById(R.id.accept).setVisibility(View.VISIBLE);
			} else {
				// The session message is cast to ExtraTypedMessage, so the add-friend session must
				// hold that kind of message.
				ExtraTypedMessage typedMessage = (ExtraTypedMessage) message
						.getMessage();
				// When the sender matches neither the current user nor the suggestion, both views
				// keep whatever state the recycled row had.
				if (TextUtils.equals(typedMessage.getFromAya(), CurrentUserManager
						.getCurrentUser().getAya())) {
					view.findViewById(R.id.show_status).setVisibility(
							View.VISIBLE);
					view.findViewById(R.id.accept).setVisibility(View.GONE);
					view.findViewById(R.id.show_status).setBackgroundResource(
							R.drawable.requesting_up);
				} else if (TextUtils.equals(typedMessage.getFromAya(),
						recommend.getAya())) {
					view.findViewById(R.id.show_status).setVisibility(
							View.GONE);
					view.findViewById(R.id.accept)
							.setVisibility(View.VISIBLE);
					view.findViewById(R.id.show_status).setBackgroundResource(
							R.drawable.add_friended_green);
				}
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.recommend_friend_item_item, null);
		}
		final FriendSuggestion recommend = getRecommendation(position);
		if (recommend != null) {
			TextView nick = (TextView) convertView.findViewById(R.id.nick);
			nick.setText(recommend.getNickName());

			View photo = convertView.findViewById(R.id.photo);
			String url = UploadResponse.buildUrl(recommend.getPhoto());
			ImageLoader.showImage(
					photo,
					url,
					ScreenUtils.dpToPx(35.0F),
					ScreenUtils.dpToPx(35.0F),
					"1".equals(recommend.getGender()) ? R.drawable.icon_women_default
							: R.drawable.icon_man_default);

			// Looked up by the suggestion's jid and captured by the accept listener, so a tap acts
			// on the session seen at bind time.
			final ChatMessage message = ChatData.getAddFriendInstance()
					.getSession(recommend.getJid());
			bindStatus(convertView, friendList, recommend, message);
			final View itemView = convertView;
			convertView.findViewById(R.id.accept).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// With a session, the tap agrees only when the suggested user sent it;
							// a session the current user started makes the tap do nothing.
							if (message != null) {
								ExtraTypedMessage typedMessage = (ExtraTypedMessage) message
										.getMessage();
								if (TextUtils.equals(typedMessage.getFromAya(),
										recommend.getAya())) {
									FriendManager.requestAddFriend(context,
											recommend.getAya(),
											FriendManager.FriendAddType.USER_AGREE);
									onFriendAccepted(recommend);
									notifyDataSetChanged();
								}
							} else {
								handleAcceptRequest(recommend, itemView);
							}
						}
					});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The profile is opened from the suggestion's jid, account, nickname and
					// photo.
					UserInfo2 user = new UserInfo2(
							3, recommend.getJid(),
							recommend.getAya());
					user.setNickName(recommend.getNickName());
					user.setPhoto(recommend.getPhoto());
					FriendProfileOpener.openFriendProfile(user,
							new FriendProfileOpener.ContextFriendCallback(context));
				}
			});
			
			// The divider is hidden under the last row only, so with getCount 5 row 4 hides it;
			// the else branch restores it on recycled views.
			if(position==getCount()-1){
				convertView.findViewById(R.id.line).setVisibility(View.GONE);
			}else{
				convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);

			}
		}
		return convertView;
	}

	private void handleAcceptRequest(final FriendSuggestion recommend,
			final View convertView) {
		// A value of "1" goes through the dialog; any other value adds directly, the same way as
		// agreeing to an incoming request.
		if (recommend.getNeedRequest().equals("1")) {
			ReplyDialog dialog = new ReplyDialog(context);
			dialog.setTitle(context.getResources().getString(
					R.string.authorize_apply));
			dialog.setFillInfo(context.getResources().getString(
					R.string.input_authorize_title));
			dialog.setInputHint(context.getResources().getString(
					R.string.input_authorize));
			dialog.setListener(new com.galrarel.android.hotchat.widget.dialog.ReplyDialog.OnReplyListener() {
				@Override
				public void onConfirm(String message) {
					String jid = recommend.getJid();
					String photo = recommend.getPhoto();
					String nickname = recommend.getNickName();
					UnknownUserCache.cacheUnknownUser(jid, recommend.getAya(),
							nickname, photo, recommend.getGender());

					String ownerJid = CurrentUserManager.getCurrentUser()
							.getJid();
					String nick = CurrentUserManager.getCurrentUser()
							.getNickName();
					String aya = CurrentUserManager.getCurrentUser()
							.getAya();
					String photo2 = CurrentUserManager.getCurrentUser()
							.getPhoto();
					// Here message is the note typed in the dialog, sent with the current user's
					// account, jid, nickname and photo.
					Type121Message apyMsg = new Type121Message(aya, ownerJid,
							nick, aya, message, null, photo2);
					((BaseActivity) context).getService().sendMessage(jid,
							apyMsg, null);
					ToastUtils.showToast(R.string.already_sent_request);
					// Updates the row view captured at bind time directly instead of redrawing the
					// list.
					convertView.findViewById(R.id.accept).setVisibility(
							View.GONE);
					convertView.findViewById(R.id.show_status).setVisibility(
							View.VISIBLE);
					convertView.findViewById(R.id.show_status)
							.setBackgroundResource(R.drawable.requesting_up);
				}

				@Override
				public void onCancel() {
				}
			});
			dialog.show();
		} else {
			// Without a dialog, the add request, the subclass hook and the redraw run in this
			// order.
			FriendManager.requestAddFriend(context, recommend.getAya(),
					FriendManager.FriendAddType.USER_AGREE);
			onFriendAccepted(recommend);
			notifyDataSetChanged();
		}
	}

	protected abstract void onFriendAccepted(FriendSuggestion recommend);
}
