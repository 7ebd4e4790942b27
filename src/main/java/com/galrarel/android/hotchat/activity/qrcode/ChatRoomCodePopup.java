/*
 * Full-screen popup menu for a code card that offers send-to-friend, save-to-album and cancel. The
 * first two are forwarded to a CodeActionListener without dismissing, so the listener must dismiss
 * the popup itself. Cancel, or a tap on the empty layout area, dismisses it here.
 */
package com.galrarel.android.hotchat.activity.qrcode;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.widget.dialog.BasePopupWindow;

public class ChatRoomCodePopup extends BasePopupWindow implements View.OnClickListener{

	private CodeActionListener listener;
	public ChatRoomCodePopup(Context context,CodeActionListener listener) {
		this.listener = listener;
		View view = View.inflate(context, R.layout.chat_room_code_pop, null);
		View textSendFriend = view.findViewById(R.id.text_send_friend);
		View layout = view.findViewById(R.id.layout_null);
		View cancel = view.findViewById(R.id.cancel);
		View saveToAlbum = view.findViewById(R.id.save_pic);
		textSendFriend.setOnClickListener(this);
		layout.setOnClickListener(this);
		cancel.setOnClickListener(this);
		saveToAlbum.setOnClickListener(this);
		this.setContentView(view);
		// Casts the context to Activity to size the popup to the full display, so callers must
		// pass an Activity.
		this.setWidth(((Activity) context).getWindowManager().getDefaultDisplay().getWidth());
		this.setHeight(((Activity) context).getWindowManager().getDefaultDisplay().getHeight());
		this.setTouchable(true);
		this.setFocusable(true);
		// A non-null background drawable is set so the window can respond to outside touches and
		// the back key.
		this.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_send_friend:
			listener.onSendToFriend();
			break;
		case R.id.save_pic:
			listener.onSaveToAlbum();
			break;
		// The empty area falls through to cancel, so both close the popup.
		case R.id.layout_null:
		case R.id.cancel:
			this.dismiss();
			break;
		default:
			break;
		}
	}
	public static interface CodeActionListener{
		void onSendToFriend();
		void onSaveToAlbum();
	}
}
