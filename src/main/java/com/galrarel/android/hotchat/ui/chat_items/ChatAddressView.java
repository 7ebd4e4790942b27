/*
 * Renders a location message as a chat bubble with a map snapshot, an upload-progress overlay, and
 * tap and long-press actions. bind picks one of two modes from the message status. In status 4, it
 * shows the local snapshot, disables clicks and attaches progress through AddressUploadTask. In
 * any other status, it loads the uploaded image, opens WatchAddressActivity on tap, and builds a
 * ChoiceDialog on long press whose row maps through menuActions to collect, forward, resend or
 * revoke. The view fields read by bind, the padding overrides and setOnUpdateListRequestListener
 * are assigned in onFinishInflate.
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
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.SelectedFriendActivity;
import com.galrarel.android.hotchat.activity.WatchAddressActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.typed.Type106Message;
import com.galrarel.android.hotchat.core.model.News.AyaRecord;
import com.galrarel.android.hotchat.core.model.News.StoreListModel;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.network.transfer.AddressUploadTask;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.RoundImageView7;
import com.galrarel.android.hotchat.lib.widget.RoundUploadProgressView2;
import com.galrarel.android.hotchat.lib.widget.UploadProgressView;
import com.galrarel.android.hotchat.widget.dialog.choice.ChoiceDialog;
import com.galrarel.android.hotchat.widget.dialog.choice.ItemSelectListener;

import java.util.List;

/**
 * 地图控件
 */
public class ChatAddressView extends BaseChatItemView {
    /**
     * Map snapshot view; the padding overrides cast it to RoundImageView7, so the address_pic view
     * in the layout has to be that type.
     */
    private ImageView addressImage;
    private View progressLayout;
    /**
     * Drives the progress text and bar; bind hands it to AddressUploadTask while the message is
     * uploading, and it also holds the retry listener.
     */
    private UploadProgressUpdater progressUpdater;

    public ChatAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Saves this location to the user's collection. The current user is always the owner, and the
     * sender comes from resolveSenderName. The host context must be a BaseActivity, because it is cast
     * to one both to register the callback and to remove it.
     */
    private void collectAddress(String type, ChatMessage info, String media, String extra01, String extra02,
                                String extra03, String extra04, String extra05, String extra06, String extra07) {
        // The saved record is keyed by the current user's id, which is also passed to
        // resolveSenderName.
        String jid = CurrentUserManager.getCurrentUser().getUserId();
        String from = resolveSenderName(info, jid);
        AyaRecord record = new AyaRecord(jid, type, new AyaRecord.MediaData(from, media, extra01,
                extra02, extra03, extra04, extra05, extra06, extra07));
        // The callback is registered with the activity and is removed on both success and failure,
        // each time only if a context is still present; a failure shows nothing to the user.
        NewsApi.uploadStore(record).execute(
                ((BaseActivity) getContext()).addCallback(new RequestCallback<StoreListModel>() {
                    @Override
                    public void onRequestSuccess(StoreListModel response) {
                        if (getContext() != null) {
                            ((BaseActivity) getContext()).removeCallback(this);
                        }
                        ToastUtils.showToast(R.string.collect_succeed);
                    }

                    @Override
                    public void onRequestFailure(StoreListModel response) {
                        if (getContext() != null) {
                            ((BaseActivity) getContext()).removeCallback(this);
                        }
                    }
                }));
    }

    @Override
    protected void applyLeadingPadding(ChatMessage bean) {
        super.applyLeadingPadding(bean);
        RoundImageView7 itemView = (RoundImageView7) addressImage;
        RoundUploadProgressView2 uploadProgressView = (RoundUploadProgressView2) findViewById(R.id.upload_progress);

        // Corner code 1 marks the leading bubble; the other overrides pass 2 for trailing, 3 for
        // compact and 4 for middle, to both the image and the progress view.
        setBubbleCorners(1, itemView, uploadProgressView, bean);
    }

    @Override
    public void bind(final ChatMessage info, int position, List<ChatMessage> dataList) {
        super.bind(info, position, dataList);
        bindAvatar(info);
        // The payload is cast to Type106Message, whose body is the address text, detail the
        // latitude, note the longitude and remark the picture reference.
        final Type106Message dto = (Type106Message) info.getMessage();

        // Hides the overlay by default so a recycled row that last showed an uploading message
        // does not keep it; only status 4 turns it back on.
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
        // Status 4 loads remark as-is with the location_msg placeholder and clears both click
        // listeners, so handlers left from a previously bound message cannot act on this one.
        if (info.getStatus() == 4) {
            ImageLoader.showImage3(addressImage, dto.getRemark(),ScreenUtils.dpToPx(180),  ScreenUtils.dpToPx(120), R.drawable.location_msg, false);
            addressImage.setOnClickListener(null);
            addressImage.setOnLongClickListener(null);
            progressLayout.setVisibility(View.VISIBLE);
            // Links this row's progress updater to the upload task keyed by the same remark value.
            AddressUploadTask.attachListener(dto.getRemark(), this, progressUpdater);
        } else {
            // In every other status, remark is first turned into a URL by UploadResponse.buildUrl
            // before loading.
            String url = UploadResponse.buildUrl(dto.getRemark());
            ImageLoader.showImage(addressImage, url, ScreenUtils.dpToPx(180),  ScreenUtils.dpToPx(120), R.drawable.location_msg);
            addressImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getContext(), WatchAddressActivity.class);
                    // The viewer gets the address, latitude (from detail), longitude (from note),
                    // picture reference and the message jid.
                    intent.putExtra("address", dto.getBody());
                    intent.putExtra("latitude", dto.getDetail());
                    intent.putExtra("longitude", dto.getNote());
                    intent.putExtra("picAddress", dto.getRemark());
                    intent.putExtra("jid", info.getJid());
                    getContext().startActivity(intent);
                }
            });
            addressImage.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // In safe chat mode, the long press only shows a toast; returning true
                    // consumes it so no other handler runs.
                    if (safeChat) {
                        ToastUtils.showToast(R.string.disable_option_in_safe);
                        return true;
                    }

                    ChoiceDialog dialog = new ChoiceDialog<Object>(getContext(), new ItemSelectListener<Object>() {
                        @Override
                        public void onItemSelected(Dialog dialog, PopupWindow popupWindow, int which, String text1,
                                                   String text2, long id, Object object) {
                            // which is the dialog row index; menuActions, filled by
                            // setMenuItemsWithoutSave, turns it into an action code, and codes
                            // other than 1, 2, 4 and 5 do nothing.
                            int action = menuActions.get(which);
                            switch (action) {
                                case 1:
                                    // Saved as type "6", with body as the media, then note
                                    // (longitude), detail (latitude) and remark as the first three
                                    // extras, and the remaining four empty.
                                    collectAddress("6", info, dto.getBody(), dto.getNote(), dto
                                            .getDetail(), dto.getRemark(), "", "", "", "");
                                    break;
                                case 2:
                                    // Forwarding opens the friend picker with the same location
                                    // extras as the viewer, plus the "cha_list_forward" marker and
                                    // the current user id under "hotchat".
                                    Intent intent = new Intent(getContext(), SelectedFriendActivity.class);
                                    intent.putExtra("forward", "cha_list_forward");
                                    intent.putExtra("address", dto.getBody());
                                    intent.putExtra("latitude", dto.getDetail());
                                    intent.putExtra("longitude", dto.getNote());
                                    intent.putExtra("picAddress", dto.getRemark());
                                    intent.putExtra("hotchat", CurrentUserManager.getCurrentUser().getUserId());
                                    intent.putExtra("jid", info.getJid());
                                    getContext().startActivity(intent);
                                    break;
                                case 4:
                                    // Resend goes through the optional listener with the flag set
                                    // to true; with no listener, this choice does nothing.
                                    if (resendListener != null)
                                        resendListener.onResendRequest(info,true);
                                    break;
                                case 5:
                                    requestRevocation(info);
                                    break;
                            }
                        }
                    });
                    dialog.setTitle(LibApplication.getStringRes(R.string.hint));
                    dialog.setTitleColor(0xFF4B5883);

                    // Fills menuLabels and menuActions for this message; it has to run before
                    // setTexts so that row indexes line up with action codes.
                    setMenuItemsWithoutSave(info);

                    dialog.getListController().setTexts(menuLabels.toArray(new String[menuLabels.size()]));
                    dialog.show();
                    return true;
                }
            });
        }

        // The send status is updated only for direction 1.
        if (info.getDirection() == 1) {
            updateSendStatus(info, position);
        }
    }

    @Override
    protected void applyTrailingPadding(ChatMessage bean) {
        super.applyTrailingPadding(bean);
        RoundImageView7 itemView = (RoundImageView7) addressImage;
        RoundUploadProgressView2 uploadProgressView = (RoundUploadProgressView2) findViewById(R.id.upload_progress);

        setBubbleCorners(2, itemView, uploadProgressView, bean);
    }

    @Override
    protected void applyMiddlePadding(ChatMessage bean) {
        super.applyMiddlePadding(bean);
        RoundImageView7 itemView = (RoundImageView7) addressImage;
        RoundUploadProgressView2 uploadProgressView = (RoundUploadProgressView2) findViewById(R.id.upload_progress);

        setBubbleCorners(4, itemView, uploadProgressView, bean);
    }

    @Override
    protected void applyCompactPadding(ChatMessage bean) {
        super.applyCompactPadding(bean);
        RoundImageView7 itemView = (RoundImageView7) addressImage;
        RoundUploadProgressView2 uploadProgressView = (RoundUploadProgressView2) findViewById(R.id.upload_progress);

        setBubbleCorners(3, itemView, uploadProgressView, bean);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addressImage = (ImageView) findViewById(R.id.address_pic);
        progressLayout = findViewById(R.id.upload_progress_layout);
        // Wraps the progress text and the upload_progress view, the same view the padding
        // overrides cast to RoundUploadProgressView2.
        progressUpdater = new UploadProgressUpdater((TextView) findViewById(R.id.upload_progress_txt),
                (UploadProgressView) findViewById(R.id.upload_progress));
    }

    /**
     * Forwards the retry listener to the progress updater, which exists only after onFinishInflate
     * has run.
     */
    public void setOnUpdateListRequestListener(RetryListener l) {
        progressUpdater.setListener(l);
    }
}
