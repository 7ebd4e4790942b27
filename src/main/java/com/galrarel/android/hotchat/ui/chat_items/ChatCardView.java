/*
 * Renders a chat item holding a shared contact card, with an avatar loaded from the message body
 * and a nickname from its detail field. bind fills the views found in onFinishInflate, wires a tap
 * that opens the contact's profile and a long press that shows an action menu, and updates send
 * status only when the message direction is 1. The long-press menu relies on the inherited
 * menuLabels and menuActions lists being rebuilt by setMenuItems just before the dialog is shown.
 */
package com.galrarel.android.hotchat.ui.chat_items;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.SelectedFriendActivity;
import com.galrarel.android.hotchat.helper.FriendProfileOpener;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.typed.Type105Message;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.util.ViewSizeUtils;
import com.galrarel.android.hotchat.widget.dialog.choice.ChoiceDialog;
import com.galrarel.android.hotchat.widget.dialog.choice.ItemSelectListener;

import java.util.List;

public class ChatCardView extends BaseChatItemView {

	private ImageView friendPhoto;
	private TextView nickText;

	public ChatCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Rebuilds two parallel lists: menuLabels supplies the dialog text and menuActions the code
	 * read back by the same index on selection. Forward always comes first, and resend and revoke
	 * are added only when the base class allows them. With both allowed the codes are [2, 4, 5];
	 * with neither, only [2].
	 */
	private void setMenuItems(ChatMessage message) {
		// Both lists are shared fields reused on every long press, so they are cleared first;
		// stale entries would shift the index-to-action mapping.
		menuLabels.clear();
		menuActions.clear();

		menuLabels.add(transpondLabel);
		menuActions.add(2);

		if (canResend(message)) {
			menuLabels.add(repeatSentLabel);
			menuActions.add(4);
		}

		if (canRevoke(message)) {
			menuLabels.add(revocationLabel);
			menuActions.add(5);
		}
	}

	@Override
	protected void applyLeadingPadding(ChatMessage msg) {
		super.applyLeadingPadding(msg);
		View cardView = findViewById(R.id.card_layout);
		setBubbleBackground(1, cardView, msg);
		// Padding is cleared after setBubbleBackground so that any padding left on the card does
		// not inset its content; the other three padding overrides repeat this with codes 2, 4 and
		// 3.
		cardView.setPadding(0, 0, 0, 0);
	}

	@Override
	public void bind(final ChatMessage message, int position, List<ChatMessage> list) {
		super.bind(message, position, list);

		bindAvatar(message);
		final Type105Message content = (Type105Message) message.getMessage();
		// The body becomes the full image URL. The gender field only picks the placeholder
		// drawable: "1" selects the women icon, and any other value, including null, selects the
		// man icon.
		String url = UploadResponse.buildUrl(content.getBody());

		// The size is read from the photo view so the loader can fetch an image scaled to it.
		int width = ViewSizeUtils.getViewWidth(friendPhoto);
		int height = ViewSizeUtils.getViewHeight(friendPhoto);
		ImageLoader.showImage(friendPhoto, url, width, height, "1".equals(content.getGender()) ? R.drawable.icon_women_default : R.drawable.icon_man_default);

		nickText.setText(content.getDetail());

		// Replaces the click listener from any earlier bind, so a tap opens the profile of the
		// message bound now; the blocked flag passed on is this view's safeChat state.
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserInfo2 userInfo = new UserInfo2(6, message.getJid(), content.getNote());
				userInfo.setNickName(content.getDetail());
				userInfo.setGender(content.getBody());
				userInfo.setBlocked(safeChat);

				FriendProfileOpener.openFriendProfile(userInfo, new FriendProfileOpener.ContextFriendCallback(getContext()));
			}
		});

		if (message.getDirection() == 1) {
			updateSendStatus(message, position);
		}

		setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {

				// In safe chat the long press is consumed with only a toast, so no menu appears.
				if (safeChat) {
					ToastUtils.showToast(R.string.disable_option_in_safe);
					return true;
				}

				ChoiceDialog<Object> dialog = new ChoiceDialog<Object>(getContext(), new ItemSelectListener<Object>() {
					public void onItemSelected(Dialog dialog2, PopupWindow popupWindow, int position, String tag, String label, long id, Object obj) {
						// menuActions is read at selection time, so it must still hold the list
						// that setMenuItems built for this dialog; position 0 always maps to 2
						// here.
						switch (menuActions.get(position)) {
						case 2: {

							Intent intent = new Intent(getContext(), SelectedFriendActivity.class);
							intent.putExtra("forward", "cha_list_forward");
							intent.putExtra("jid", message.getJid());
							intent.putExtra("hotchat", content.getNote());
							intent.putExtra("nick", content.getDetail());
							intent.putExtra("photo", content.getBody());

							getContext().startActivity(intent);
						}
							break;
						case 4:
							if (null != resendListener) {
								resendListener.onResendRequest(message, true);
							}
							break;
						case 5:
							requestRevocation(message);
							break;
						default:
							break;
						}

					}
				});
				dialog.setTitle(LibApplication.getStringRes(R.string.hint));
				dialog.setTitleColor(0xff4b5883);
				// setMenuItems must run before setTexts, because the dialog texts are copied from
				// menuLabels at that point.
				setMenuItems(message);
				dialog.getListController().setTexts(menuLabels.toArray(new String[menuLabels.size()]));
				dialog.show();

				// Returning true consumes the long press, so the click listener does not fire as
				// well.
				return true;
			}
		});

	}

	@Override
	protected void applyTrailingPadding(ChatMessage msg) {
		super.applyTrailingPadding(msg);
		View cardView = findViewById(R.id.card_layout);
		setBubbleBackground(2, cardView, msg);
		cardView.setPadding(0, 0, 0, 0);
	}

	@Override
	protected void applyMiddlePadding(ChatMessage msg) {
		super.applyMiddlePadding(msg);
		View cardView = findViewById(R.id.card_layout);
		setBubbleBackground(4, cardView, msg);
		cardView.setPadding(0, 0, 0, 0);
	}

	@Override
	protected void applyCompactPadding(ChatMessage msg) {
		super.applyCompactPadding(msg);
		View cardView = findViewById(R.id.card_layout);
		setBubbleBackground(3, cardView, msg);
		cardView.setPadding(0, 0, 0, 0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		friendPhoto = (ImageView) findViewById(R.id.friend_photo);
		// Child views are looked up once here, and bind uses these fields, so bind can only run on
		// an inflated view.
		nickText = (TextView) findViewById(R.id.card_nick);
	}

}
