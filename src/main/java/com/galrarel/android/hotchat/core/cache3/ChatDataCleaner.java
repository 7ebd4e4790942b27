/*
 * Clears the friend chat sessions and the message cache on a background AsyncTask behind a
 * progress dialog, then dismisses the dialog and shows the finish toast on the main thread.
 * Nothing is checked, so the finish toast appears whenever the background work returns.
 */
package com.galrarel.android.hotchat.core.cache3;

import android.content.Context;
import android.os.AsyncTask;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.chat.db.ChatData;
import com.galrarel.android.hotchat.core.chatroom.db.MessageCache;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

public class ChatDataCleaner {

	public static void clearChat(final Context context) {
		ToastUtils.showProgressDialog(context, LibApplication
				.getStringRes(R.string.clear_chat_data), true, true);
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				ChatData.getFriendInstance().clearSessions();
				MessageCache.getInstance().clearAll();
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				ToastUtils.dismissProgressDialog();
				ToastUtils.showToast(R.string.clear_finish);
			}
		}.execute();
	}
}
