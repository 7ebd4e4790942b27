/*
 * Shows a sent or received text message in a bubble, with emoticon rendering, a font size taken
 * from settings, and a long-press menu. bind sets padding by direction, shows the body, and
 * installs new click and long-click handlers that capture the bound message. A long press rebuilds
 * the shared menuLabels and menuActions lists with buildMenuItems and shows the labels in a
 * ChoiceDialog, whose selection maps a position back to an action code. Each padding hook passes
 * its own bubble code to setBubbleBackground after the base class applies its padding.
 */
package com.galrarel.android.hotchat.ui.chat_items;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.SelectedFriendActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.cache2.SettingAttribute;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.typed.Type101Message;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.emoticon.EmoticonTextView;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.widget.dialog.choice.ChoiceDialog;
import com.galrarel.android.hotchat.widget.dialog.choice.ItemSelectListener;

import java.util.List;

public class ChatTxtView extends BaseChatItemView {

    private EmoticonTextView textView;

    /**
     * Optional: a tap on the text calls its onRefresh, and when it is null the tap does nothing.
     */
    protected BaseChatItemView.RefreshListener closeListener;

    public ChatTxtView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Uses the older android.text.ClipboardManager, hence the deprecation suppression; it stores
     * the text as plain text.
     */
    @SuppressWarnings("deprecation")
    private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
    }

    /**
     * menuLabels and menuActions are parallel lists, where index i of one matches index i of the
     * other, so both are cleared and filled together. Codes here are 0 copy, 1 collect, 2 forward,
     * 4 resend and 5 revoke; 3 never appears. Example: canResend false and canRevoke true give
     * actions [0,1,2,5], so position 3 runs revoke.
     */
    private void buildMenuItems(ChatMessage chatMessage) {
        menuLabels.clear();
        menuActions.clear();

        menuLabels.add(copyLabel);
        menuActions.add(0);

        menuLabels.add(collectLabel);
        menuActions.add(1);

        menuLabels.add(transpondLabel);
        menuActions.add(2);

        if (canResend(chatMessage)) {
            menuLabels.add(repeatSentLabel);
            menuActions.add(4);
        }

        if (canRevoke(chatMessage)) {
            menuLabels.add(revocationLabel);
            menuActions.add(5);
        }
    }

    @Override
    protected void applyLeadingPadding(final ChatMessage chatMessage) {
        super.applyLeadingPadding(chatMessage);
        setBubbleBackground(1, textView, chatMessage);
    }

    @Override
    public void bind(final ChatMessage chatMessage, int position,
                         List<ChatMessage> source) {
        super.bind(chatMessage, position, source);

        // avatar
        bindAvatar(chatMessage);

        // message
        int fontSize = SettingAttribute.loadFontSizeLevel();
        // TextView.setTextSize(float) reads its value as scaled pixels, so the stored level is
        // used directly as an sp size.
        textView.setTextSize(fontSize);
        final Type101Message message = ((Type101Message) chatMessage
                .getMessage());
        final String text = message.getBody();
        // setPadding takes left, top, right, bottom. For direction 1 the right padding is
        // spacingXL when roomShortJid is null and spacingL otherwise, and only these messages get
        // a send status.
        if (chatMessage.getDirection() == 1) {
            // 自己发送的消息
            textView.setPadding(spacingM, spacingTiny, roomShortJid == null ? spacingXL
                    : spacingL, spacingS);
            textView.setText(text);
            updateSendStatus(chatMessage, position);
        } else {
            textView.setPadding(spacingM, spacingTiny, paddingTopLarge, spacingS);
            textView.setText(text);
        }

        // The handlers are replaced on every bind and capture this bind's chatMessage and text, so
        // a recycled row acts on the message it currently shows.
        textView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onRefresh();
                }
            }
        });

        // long click
        textView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Runs before the safe-chat check, so it happens whether or not the menu opens.
                textView.suppressMovementOnNextTouch();
                if (safeChat) {
                    ToastUtils.showToast(R.string.disable_option_in_safe);
                } else {
                    ChoiceDialog<Object> dialog = new ChoiceDialog<Object>(
                            getContext(), new ItemSelectListener<Object>() {

                        @Override
                        public void onItemSelected(Dialog dialog,
                                                   PopupWindow popup, int position, String label,
                                                   String key, long id, Object tag) {
                            // menuActions is read when the user picks an item, which is after
                            // buildMenuItems has filled it below.
                            switch (menuActions.get(position)) {
                                case 0:
                                    copyToClipboard(text);
                                    break;
                                case 1:
                                    // Only the text is collected, with first argument "0"; the
                                    // remaining fields are empty strings.
                                    collectMessage("0", chatMessage,
                                            text, "", "", "",
                                            "", "");
                                    break;
                                case 2:
                                    // 发消息别人
                                    Intent intent = new Intent(getContext(),
                                            SelectedFriendActivity.class);
                                    // The friend picker receives the text under "txt" and the
                                    // current user's hotchat id.
                                    intent.putExtra("forward", "cha_list_forward");
                                    intent.putExtra("txt", text);
                                    intent.putExtra("hotchat", CurrentUserManager
                                            .getCurrentUser().getHotchatId());
                                    getContext().startActivity(intent);
                                    break;
                                case 4:
                                    if (resendListener != null) {
                                        resendListener
                                                .onResendRequest(chatMessage, true);
                                    }
                                    break;
                                case 5:
                                    requestRevocation(chatMessage);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    dialog.setTitle(LibApplication.getStringRes(
                            R.string.hint));
                    dialog.setTitleColor(0xff4b5883);
                    // Built just before setTexts, so the labels shown and the actions the listener
                    // indexes come from the same fill.
                    buildMenuItems(chatMessage);
                    dialog.getListController().setTexts(
                            menuLabels.toArray(new String[menuLabels
                                    .size()]));
                    dialog.show();
                }
                // Returning true consumes the long press, so no click, and so no closeListener
                // refresh, follows it.
                return true;
            }
        });
    }

    @Override
    protected void applyTrailingPadding(ChatMessage chatMessage) {
        super.applyTrailingPadding(chatMessage);
        setBubbleBackground(2, textView, chatMessage);
    }

    @Override
    protected void applyMiddlePadding(ChatMessage chatMessage) {
        super.applyMiddlePadding(chatMessage);
        setBubbleBackground(4, textView, chatMessage);
    }

    @Override
    protected void applyCompactPadding(ChatMessage chatMessage) {
        super.applyCompactPadding(chatMessage);
        setBubbleBackground(3, textView, chatMessage);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up once after inflation. bind and the padding hooks use textView, so they depend
        // on this having run.
        textView = (EmoticonTextView) findViewById(R.id.txt_message);
        textView.setEmoticonSize(spacingL);
    }

    public void setOnRequestCloseListener(final BaseChatItemView.RefreshListener listener) {
        this.closeListener = listener;
    }
}
