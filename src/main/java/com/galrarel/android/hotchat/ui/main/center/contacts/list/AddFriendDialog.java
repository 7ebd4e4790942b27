/*
 * Builds a dialog listing one phone-book contact's numbers, each with a single action button. The
 * friend list is read from the object cache once, when the dialog is built, and each number is
 * looked up in its by-phone map to pick "view" or "invite". Each button and the cancel button
 * close the dialog first; view then opens the friend's profile, and invite sends the invitation
 * SMS text to that number.
 */
package com.galrarel.android.hotchat.ui.main.center.contacts.list;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.ContactIndex;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.helper.FriendHelper;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.BrowserUtil;
import com.galrarel.android.hotchat.widget.dialog.BaseDialog;

/**
 * Shown when a phone-book contact is tapped: the contact's numbers, each with "view" when the
 * number belongs to a friend (opens the profile) or "invite" otherwise (SMS invitation).
 */
public class AddFriendDialog extends BaseDialog {

    public AddFriendDialog(final Context context, ContactIndex.ContactEntry entry) {
        super(context, R.layout.add_friend_dialog, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        ((TextView) findViewById(R.id.contact_name)).setText(entry.getName());
        // This can be null when no friend list is cached, and then every number offers an invite.
        FriendList friends = (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);
        LinearLayout numbers = (LinearLayout) findViewById(R.id.contact_numbers);
        // A contact with no friend sets shows only its name and the cancel button.
        if (entry.getFriendSets() != null) {
            for (final String phone : entry.getFriendSets().allValues()) {
                View row = View.inflate(context, R.layout.add_friend_dialog_item, null);
                ((TextView) row.findViewById(R.id.contact_phone)).setText(phone);
                TextView action = (TextView) row.findViewById(R.id.contact_action);
                // The lookup uses the number's text exactly as the contact stores it, with no
                // reformatting here.
                final FriendList.Friend friend = friends == null ? null : friends.getFriendsByPhone().get(phone);
                if (friend != null) {
                    action.setText(R.string.contact_view);
                    action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is closed before the profile opens.
                            dismiss();
                            FriendHelper.openFriendInfo(context, friend.getAya());
                        }
                    });
                } else {
                    action.setText(R.string.invite_use_rexin);
                    action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                            // The invitation text is read through the application's resources, not
                            // the dialog's context.
                            BrowserUtil.sendMessage(context, phone, LibApplication.getStringRes(R.string.invite_txt));
                        }
                    });
                }
                numbers.addView(row);
            }
        }
        findViewById(R.id.contact_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
