/*
 * Renders an image chat item, sized from the width and height stored in the message. bind sizes
 * the photo with setViewSize and then takes one of two paths. While the message status is 4 it
 * shows the image from its raw body, removes the touch handlers and attaches the view and its
 * UploadProgressUpdater to PicUploadTask. Otherwise it loads the image from the built URL, opens a
 * gallery of the chat's images on tap and shows an action menu with a save entry on long press.
 */
package com.galrarel.android.hotchat.ui.chat_items;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.ChatImageShowActivity;
import com.galrarel.android.hotchat.activity.SelectedFriendActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.typed.Type102Message;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.core.network.transfer.PicUploadTask;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.BitmapUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.RoundImageView7;
import com.galrarel.android.hotchat.lib.widget.RoundUploadProgressView2;
import com.galrarel.android.hotchat.lib.widget.UploadProgressView;
import com.galrarel.android.hotchat.widget.dialog.choice.ChoiceDialog;
import com.galrarel.android.hotchat.widget.dialog.choice.ItemSelectListener;

import java.util.ArrayList;
import java.util.List;

public class ChatImgView extends BaseChatItemView {

	private ImageView photoView;
	private View progressLayout;
	private UploadProgressUpdater uploadProgressUpdater;

	public ChatImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Applies the computed size. Existing layout params are changed in place, and new ones are
	 * created only when the view has none.
	 */
	private void setViewSize(View view, BitmapUtils.ImageSize imageSize) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (null == params) {
			params = new ViewGroup.LayoutParams(imageSize.getWidth(), imageSize.getHeight());
			view.setLayoutParams(params);
		} else {
			params.width = imageSize.getWidth();
			params.height = imageSize.getHeight();
		}
	}

	@Override
	protected void applyLeadingPadding(ChatMessage msg) {

		super.applyLeadingPadding(msg);

		setBubbleCorners(1, (RoundImageView7) photoView, (RoundUploadProgressView2) findViewById(R.id.upload_progress), msg);
	}

	@Override
	public void bind(ChatMessage message, int position, final List<ChatMessage> list) {

		super.bind(message, position, list);
		bindAvatar(message);
		final Type102Message imageContent = (Type102Message) message.getMessage();

		// The same computed size is used for both the photo and the progress overlay, so the
		// overlay covers the image exactly.
		BitmapUtils.ImageSize imageSize = calculateImageSize(imageContent.getWidth(), imageContent.getHeight());

		setViewSize(photoView, imageSize);

		// The overlay is hidden by default so that a view reused from an earlier uploading message
		// does not keep showing progress.
		if (null != progressLayout) {
			progressLayout.setVisibility(View.GONE);
		}

		if (message.getStatus() == 4) {
			ImageLoader.showImage3(photoView, imageContent.getBody(), imageSize.getWidth(), imageSize.getHeight(), 0xffefeff4 == 0 ? 0 : 0xffefeff4, true);
			// Handlers left from a previous bind are removed, so an image that is still uploading
			// cannot be opened or acted on.
			photoView.setOnClickListener(null);
			photoView.setOnLongClickListener(null);
			progressLayout.setVisibility(View.VISIBLE);
			setViewSize(progressLayout, imageSize);

			// Links this view to the upload keyed by the body value, so that progress reaches
			// uploadProgressUpdater.
			PicUploadTask.attachView(imageContent.getBody(), this, uploadProgressUpdater);

		} else {
			String url = UploadResponse.buildUrl(imageContent.getBody());
			ImageLoader.showImage(photoView, url, imageSize.getWidth(), imageSize.getHeight(), 0xffefeff4, true);

			final ChatMessage fMessage = message;
			photoView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {

					// Builds the gallery from the whole chat list, keeping only Type102Message
					// items, and finds the tapped item by identity. Example: for [text, image A,
					// text, image B], tapping B gives list2 [A, B] and posi 1. If the bound
					// instance is not in the list, posi stays 0.
					ArrayList<ChatMessage> list2 = new ArrayList<ChatMessage>();
					int posi = 0;
					int count = 0;
					for (ChatMessage cm : list) {
						if (cm.getMessage() instanceof Type102Message) {
							if (cm == fMessage) {
								posi = count;
							}
							count++;
							list2.add(cm);
						}
					}
					Intent intent = new Intent(getContext(), ChatImageShowActivity.class);
					intent.putExtra("chat_list", list2);
					intent.putExtra("position", posi);
					getContext().startActivity(intent);
				}
			});

			photoView.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View view) {
					if (safeChat) {
						ToastUtils.showToast(R.string.disable_option_in_safe);
						return true;
					}

					ChoiceDialog<Object> dialog = new ChoiceDialog<Object>(getContext(), new ItemSelectListener<Object>() {
						public void onItemSelected(Dialog dialog2, PopupWindow popupWindow, int position, String tag, String label, long id, Object obj) {
							// Action codes: 1 collect, 2 forward, 3 save, 4 resend, 5 revoke.
							// position indexes menuActions as filled by setMenuItemsWithSave.
							switch (menuActions.get(position)) {
							// Collect passes "3" as the first argument, then the detail field and
							// the dimensions as strings; the remaining arguments are empty
							// strings.
							case 1:

								collectMessage("3", fMessage, imageContent.getDetail(), "", imageContent.getWidth() + "", imageContent.getHeight() + "", "", "");
								break;

							case 2: {

								Intent intent = new Intent(getContext(), SelectedFriendActivity.class);
								intent.putExtra("forward", "cha_list_forward");
								// Forward sends the detail field, not the body used for display,
								// together with the current user's id and the dimensions as
								// strings.
								intent.putExtra("image", imageContent.getDetail());
								intent.putExtra("hotchat", CurrentUserManager.getCurrentUser().getHotchatId());
								intent.putExtra("width", imageContent.getWidth() + "");
								intent.putExtra("height", imageContent.getHeight() + "");
								getContext().startActivity(intent);
							}
								break;
							case 3:
								// Saving also uses a URL built from the detail field rather than
								// the body.
								ImageLoader.saveImage(UploadResponse.buildUrl(imageContent.getDetail()));
								break;
							case 4:
								if (null != resendListener) {
									resendListener.onResendRequest(fMessage, true);
								}
								break;
							case 5:
								requestRevocation(fMessage);
								break;
							default:
								break;
							}
						}
					});
					dialog.setTitle(LibApplication.getStringRes(R.string.hint));
					dialog.setTitleColor(0xff4b5883);
					// setMenuItemsWithSave fills the shared lists just before their labels are
					// copied, so the codes read in onItemSelected line up with the labels shown.
					setMenuItemsWithSave(fMessage);
					dialog.getListController().setTexts(menuLabels.toArray(new String[menuLabels.size()]));
					dialog.show();

					return true;
				}
			});
		}

		if (message.getDirection() == 1) {
			updateSendStatus(message, position);
		}
	}

	@Override
	protected void applyTrailingPadding(ChatMessage msg) {
		super.applyTrailingPadding(msg);
		setBubbleCorners(2, (RoundImageView7) photoView, (RoundUploadProgressView2) findViewById(R.id.upload_progress), msg);
	}

	@Override
	protected void applyMiddlePadding(ChatMessage msg) {
		super.applyMiddlePadding(msg);
		setBubbleCorners(4, (RoundImageView7) photoView, (RoundUploadProgressView2) findViewById(R.id.upload_progress), msg);
	}

	@Override
	protected void applyCompactPadding(ChatMessage msg) {
		super.applyCompactPadding(msg);
		setBubbleCorners(3, (RoundImageView7) photoView, (RoundUploadProgressView2) findViewById(R.id.upload_progress), msg);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		photoView = (ImageView) findViewById(R.id.img_message);
		progressLayout = findViewById(R.id.upload_progress_layout);
		// The updater wraps the progress text and progress view. It is created only here, so
		// setOnUpdateListRequestListener must not be called before inflation finishes.
		uploadProgressUpdater = new UploadProgressUpdater((TextView) findViewById(R.id.upload_progress_txt), (UploadProgressView) findViewById(R.id.upload_progress));
	}

	/**
	 * Forwards the retry listener to the progress updater instead of storing it in this view.
	 */
	public void setOnUpdateListRequestListener(BaseChatItemView.RetryListener retryListener) {
		uploadProgressUpdater.setListener(retryListener);
	}

}
