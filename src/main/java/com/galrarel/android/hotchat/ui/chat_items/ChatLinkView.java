/*
 * Renders a shared link as a chat item, with a square thumbnail built from the message body and a
 * title from its detail field. A tap opens one of three screens, chosen by the extra field, and
 * passes the tail and remark values under the keys blog_siteid and blogid. A long press shows a
 * menu without a save entry; setMenuItemsWithoutSave builds it into the inherited menuLabels and
 * menuActions lists. The four padding overrides set a bubble background on the link area and then
 * clear its padding.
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
import com.galrarel.android.hotchat.activity.circleout.CommentMediaActivity;
import com.galrarel.android.hotchat.activity.circleout.PictureNewsActivity;
import com.galrarel.android.hotchat.activity.circleout.WebViewCircleActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.typed.Type108Message;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.widget.dialog.choice.ChoiceDialog;
import com.galrarel.android.hotchat.widget.dialog.choice.ItemSelectListener;

import java.util.List;

public class ChatLinkView extends BaseChatItemView {

	private ImageView thumbView;
	private TextView titleView;

	public ChatLinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void applyLeadingPadding(ChatMessage msg) {
		super.applyLeadingPadding(msg);
		View linkView = findViewById(R.id.iya_link_content);
		setBubbleBackground(1, linkView, msg);
		linkView.setPadding(0, 0, 0, 0);
	}

	@Override
	public void bind(final ChatMessage message, int position, List<ChatMessage> list) {
		super.bind(message, position, list);
		bindAvatar(message);

		final Type108Message linkContent = (Type108Message) message.getMessage();

		String url = UploadResponse.buildUrl(linkContent.getBody());
		// This value serves as both width and height, a 40dp square converted to pixels, with
		// icon_link as the placeholder.
		int padding = ScreenUtils.dpToPx(40.0F);
		ImageLoader.showImage(thumbView, url, padding, padding, R.drawable.icon_link, 1);

		titleView.setText(linkContent.getDetail());

		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// "1", or any value that StringUtils.isUrl accepts, opens WebViewCircleActivity.
				// When that test fails, "2" opens PictureNewsActivity and every other value falls
				// through to CommentMediaActivity. Example: extra "2" goes to the picture screen,
				// and "abc" goes to the comment screen unless isUrl accepts it.
				if ("1".equals(linkContent.getExtra()) || StringUtils.isUrl(linkContent.getExtra())) {
					intent.setClass(getContext(), WebViewCircleActivity.class);
				} else {
					if ("2".equals(linkContent.getExtra())) {
						intent.setClass(getContext(), PictureNewsActivity.class);

					} else {
						intent.setClass(getContext(), CommentMediaActivity.class);
					}
				}
				intent.putExtra("blog_siteid", linkContent.getTail());
				intent.putExtra("blogid", linkContent.getRemark());

				// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity in
				// the task and clears the activities above it, instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				getContext().startActivity(intent);
			}
		});

		if (message.getDirection() == 1) {
			updateSendStatus(message, position);
		}

		// Replaces any earlier long-click listener on this view; in safe chat it only shows a
		// toast and consumes the press.
		setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				if (safeChat) {
					ToastUtils.showToast(R.string.disable_option_in_safe);
					return true;
				}
				ChoiceDialog<Object> dialog = new ChoiceDialog<Object>(getContext(), new ItemSelectListener<Object>() {
					public void onItemSelected(Dialog dialog2, PopupWindow popupWindow, int position, String tag, String label, long id, Object obj) {
						// Action codes: 1 collect, 2 forward, 4 resend, 5 revoke. position indexes
						// menuActions as filled by setMenuItemsWithoutSave.
						switch (menuActions.get(position)) {
						case 1:

							// Collect passes "5" as the first argument, then the remark field,
							// which is also the value the tap sends as blogid.
							collectMessage("5", message, linkContent.getRemark(), "", "", "", "", "");
							break;
						case 2: {

							Intent intent = new Intent(getContext(), SelectedFriendActivity.class);
							intent.putExtra("forward", "cha_list_forward");

							// Forward copies all the link fields used in this view, including the
							// extra value that picks the opening screen, plus the current user's
							// id and the conversation jid.
							intent.putExtra("picUrl", linkContent.getBody());
							intent.putExtra("title", linkContent.getDetail());
							intent.putExtra("linkUrl", linkContent.getNote());
							intent.putExtra("siteid", linkContent.getTail());
							intent.putExtra("blogid", linkContent.getRemark());
							intent.putExtra("picnewstype", linkContent.getExtra());
							intent.putExtra("hotchat", CurrentUserManager.getCurrentUser().getHotchatId());
							intent.putExtra("jid", message.getJid());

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
				// The lists are rebuilt from the current message on each long press, just before
				// their labels are copied into the dialog.
				setMenuItemsWithoutSave(message);
				dialog.getListController().setTexts(menuLabels.toArray(new String[menuLabels.size()]));
				dialog.show();

				return true;
			}
		});

	}

	@Override
	protected void applyTrailingPadding(ChatMessage msg) {
		super.applyTrailingPadding(msg);
		View linkView = findViewById(R.id.iya_link_content);
		setBubbleBackground(2, linkView, msg);
		// Padding is reset after the background is applied so that the link content is not inset;
		// the middle and compact overrides repeat this with codes 4 and 3.
		linkView.setPadding(0, 0, 0, 0);
	}

	@Override
	protected void applyMiddlePadding(ChatMessage msg) {
		super.applyMiddlePadding(msg);
		View linkView = findViewById(R.id.iya_link_content);
		setBubbleBackground(4, linkView, msg);
		linkView.setPadding(0, 0, 0, 0);
	}

	@Override
	protected void applyCompactPadding(ChatMessage msg) {
		super.applyCompactPadding(msg);
		View linkView = findViewById(R.id.iya_link_content);
		setBubbleBackground(3, linkView, msg);
		linkView.setPadding(0, 0, 0, 0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		thumbView = (ImageView) findViewById(R.id.pic);
		// Views are resolved once after inflation, and bind uses them without null checks.
		titleView = (TextView) findViewById(R.id.title);
	}

}
