/*
 * Shows the current user's saved items in a list and handles taps on them. The saved types are
 * text, voice, video, photo, news and location. getView fills the shared header (nickname, time
 * label, avatar) and passes the body to bindItemView, which shows only the section for the item's
 * type id. It then attaches three listeners. A long press opens a menu to delete, forward to a
 * friend, forward to a chat room or share to the circle. A tap on the avatar opens a profile page.
 * A tap on the row either opens a viewer or, when an activity was set through setActivity, returns
 * the item to that activity as its result. Deleting and sharing send network requests whose
 * callbacks are registered on the context cast to BaseActivity, so those paths need that context
 * to be a BaseActivity.
 */
package com.galrarel.android.hotchat.activity.home_page;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.MainActivity;
import com.galrarel.android.hotchat.activity.SelectChatRoomActivity;
import com.galrarel.android.hotchat.activity.SelectedFriendActivity;
import com.galrarel.android.hotchat.activity.VideoActivity;
import com.galrarel.android.hotchat.activity.WatchAddressActivity;
import com.galrarel.android.hotchat.activity.circleout.PictureNewsActivity;
import com.galrarel.android.hotchat.activity.circleout.PubHomPageActivity;
import com.galrarel.android.hotchat.activity.circleout.WebViewCircleActivity;
import com.galrarel.android.hotchat.activity.friend_home_page.FriendHomePageActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.api.PublicAccountApi;
import com.galrarel.android.hotchat.core.cache2.CollectionBlogStore;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.model.News.StoreListModel;
import com.galrarel.android.hotchat.core.model.News.StoreListModel.StoreItem;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.model.blog.BlogEntry;
import com.galrarel.android.hotchat.core.model.blog.BlogPost;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.ColorPalette;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.TimeUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;
import com.galrarel.android.hotchat.widget.dialog.choice.ChoiceDialog;
import com.galrarel.android.hotchat.widget.dialog.choice.ItemSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The context field and the enabled flag used by the long-press handler are inherited from
 * ScrollAwareAdapter.
 */
public class StoreItemAdapter extends ScrollAwareAdapter {
    /**
     * Null until setItems is called, and getCount reports zero in that state. setItems keeps the
     * caller's reference, so the removal in cancelStoreItem changes that same list object.
     */
    private List<StoreItem> items;
    /**
     * Reassigned on every getView call, so it only ever points at the time label of the row bound
     * most recently.
     */
    private TextView timeView;
    /**
     * userId, userType and isFollowed are scratch fields. Each avatar tap overwrites them from the
     * tapped row before reading them, so their starting values are never read.
     */
    private String userId = "1";
    private String userType;
    private String isFollowed = "0";

    // When set, a click hands the item back to this activity as its result instead of opening it.
    private Activity activity;
    /**
     * Switches row taps into pick mode. Passing null returns to the default mode, where a tap
     * opens the item.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Converted from 35dp to pixels once, when the adapter is constructed, and used as both the
     * width and height of every avatar request.
     */
    private int avatarSize = ScreenUtils.dpToPx(35);

    public StoreItemAdapter(Context context) {
        super(context);
    }

    /**
     * Replaces the list and triggers a rebind of all rows. A null list is accepted and shows as
     * empty.
     */
    public void setItems(List<StoreItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * No bounds or null check. Callers must have called setItems and must pass an index below
     * getCount, or List.get throws.
     */
    public StoreItem getItemAt(int index) {
        return items.get(index);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Captured as final, so the long-press and row-click listeners act on the item bound here.
        // The avatar listener instead reads items.get(position) when it is tapped.
        final StoreItem item = items.get(position);
        // A view is inflated only when the list offers no recycled row. A reused row keeps
        // whatever visibility and text its previous item left, which is why bindItemView sets
        // every section explicitly.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.activity_store_items, null);
        }

        timeView = (TextView) convertView.findViewById(R.id.store_time);
        ((TextView)convertView.findViewById(R.id.my_name)).setText(item.getUserInfo().getNickname());
        // The stored time string is converted to a timestamp first, and TimeUtils writes the
        // formatted label into the row.
        TimeUtils.setDateLabel(TimeUtils.dateTimeToTimestamp(item.getTime()),timeView);

        String url = UploadResponse.buildUrl(item.getUserInfo().getPhoto());
        // Chooses the avatar placeholder from the sex field. An empty string gets the public
        // default drawable. "1", null and any other value all get the man default. For example,
        // sex "" shows public_defaoult while the photo loads, and sex null falls through to the
        // last branch.
        if (item.getUserInfo().getSex() != null && item.getUserInfo().getSex().isEmpty()) {
            ImageLoader.showImage(convertView.findViewById(R.id.my_pic), url, avatarSize, avatarSize, R.drawable.public_defaoult);
        } else if ("1".equals(item.getUserInfo().getSex())) {
            ImageLoader.showImage(convertView.findViewById(R.id.my_pic), url, avatarSize, avatarSize, R.drawable.icon_man_default);
        } else {
            ImageLoader.showImage(convertView.findViewById(R.id.my_pic), url, avatarSize, avatarSize, R.drawable.icon_man_default);
        }

        // The header is filled above, so this call only has to deal with the type-specific body.
        bindItemView(convertView, item.getTypeId(), item);

        // The handler is attached again on every bind, replacing the one from the row's previous
        // item, so a recycled row never acts on stale data.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The index passed to onItemSelected is the entry's position in the array from
                // buildMenuItems. 0 is delete, 1 forward to friend, 2 forward to chat room and 3
                // share to circle. The last entry exists only in the four-entry menu.
                ChoiceDialog dialog = new ChoiceDialog<>(context, new ItemSelectListener<Object>() {
                    @Override
                    public void onItemSelected(Dialog dialog, PopupWindow popupWindow, int index, String itemText, String menuDescription, long menuId, Object data) {
                        switch (index) {
                            case 0: {
                                // The delete request is sent with the signed-in user's id and the
                                // item's store id. The row is removed only after the server
                                // confirms.
                                cancelStoreItem(CurrentUserManager.getCurrentUser().getUserId(), item.getStoreId(), position);
                                break;
                            }
                            case 1: {
                                // Builds the extras for the friend picker from the item's type.
                                // Every known type also carries the current user id under
                                // "hotchat". A type outside 0, 1, 2, 3, 5 and 6 starts the picker
                                // with no content extras.
                                Intent intent = new Intent(context, SelectedFriendActivity.class);
                                if ("0".equals(item.getTypeId())) {
                                    intent.putExtra("txt", item.getContents());
                                    intent.putExtra("hotchat", CurrentUserManager.getCurrentUser().getUserId());
                                } else if ("1".equals(item.getTypeId())) {
                                    intent.putExtra("audio_url", item.getContents());

                                    intent.putExtra("duration", item.getDuration());
                                    intent.putExtra("hotchat", CurrentUserManager.getCurrentUser().getUserId());
                                } else if ("2".equals(item.getTypeId())) {
                                    intent.putExtra("video_url", item.getContents());
                                    intent.putExtra("picture_url", item.getPic());
                                    intent.putExtra("hotchat", CurrentUserManager.getCurrentUser().getUserId());
                                    // Width and height are sent as strings here, through "" +
                                    // concatenation. The pick-mode result further down sends the
                                    // raw values instead.
                                    intent.putExtra("width", "" + item.getWidth());
                                    intent.putExtra("height", "" + item.getHeight());
                                    intent.putExtra("duration", item.getDuration());
                                    intent.putExtra("size", item.getSize());
                                } else if ("3".equals(item.getTypeId())) {
                                    intent.putExtra("image", item.getContents());
                                    intent.putExtra("hotchat", CurrentUserManager.getCurrentUser().getUserId());
                                    intent.putExtra("width", "" + item.getWidth());
                                    intent.putExtra("height", "" + item.getHeight());
                                } else if ("5".equals(item.getTypeId())) {
                                    // When the news index type is "0", the item's own contents are
                                    // used as the blog id; otherwise the blog's source id is. The
                                    // same choice is made in the chat-room case and in the row
                                    // tap, so all three routes agree.
                                    String routeBlogId;
                                    if (item.getBlogInfo().getIndexInfo().getType().equals("0")) {
                                        routeBlogId = item.getContents();
                                    } else {
                                        routeBlogId = item.getBlogInfo().getSrcBlogId();
                                    }
                                    intent.putExtra("picUrl", item.getBlogInfo().getPic());
                                    intent.putExtra("title", item.getBlogInfo().getTitle());
                                    intent.putExtra("blogid", routeBlogId);
                                    intent.putExtra("linkUrl", item.getBlogInfo().getArticleUrl());
                                    intent.putExtra("siteid", item.getBlogInfo().getSiteId());
                                    intent.putExtra("picnewstype", item.getBlogInfo().getSrcType());
                                    intent.putExtra("hotchat", CurrentUserManager.getCurrentUser().getUserId());
                                } else if ("6".equals(item.getTypeId())) {
                                    intent.putExtra("address", item.getContents());
                                    intent.putExtra("latitude", item.getLatitude());
                                    intent.putExtra("longitude", item.getLongitude());
                                    intent.putExtra("picAddress", item.getPic());
                                    intent.putExtra("hotchat", CurrentUserManager.getCurrentUser().getUserId());
                                }
                                // CLEAR_TOP together with SINGLE_TOP reuses an existing picker
                                // instance on the task stack instead of stacking a second one.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                context.startActivity(intent);
                                break;
                            }
                            case 2: {
                                // Sends the same per-type extras as the friend case, but to the
                                // chat-room picker.
                                Intent intent = new Intent(context, SelectChatRoomActivity.class);
                                if ("0".equals(item.getTypeId())) {
                                    intent.putExtra("txt", item.getContents());
                                    intent.putExtra("hotchat", CurrentUserManager.getCurrentUser().getUserId());
                                } else if ("1".equals(item.getTypeId())) {
                                    intent.putExtra("audio_url", item.getContents());
                                    intent.putExtra("duration",item.getDuration());
                                    intent.putExtra("hotchat", CurrentUserManager.getCurrentUser().getUserId());
                                } else if ("2".equals(item.getTypeId())) {
                                    intent.putExtra("video_url", item.getContents());
                                    intent.putExtra("picture_url", item.getPic());
                                    intent.putExtra("hotchat", CurrentUserManager.getCurrentUser().getUserId());
                                    intent.putExtra("width", "" + item.getWidth());
                                    intent.putExtra("height", "" + item.getHeight());
                                    intent.putExtra("duration", item.getDuration());
                                    intent.putExtra("size", item.getSize());
                                } else if ("3".equals(item.getTypeId())) {
                                    intent.putExtra("image", item.getContents());
                                    intent.putExtra("hotchat", CurrentUserManager.getCurrentUser().getUserId());
                                    intent.putExtra("width", "" + item.getWidth());
                                    intent.putExtra("height", "" + item.getHeight());
                                } else if ("5".equals(item.getTypeId())) {
                                    String routeBlogId;
                                    if (item.getBlogInfo().getIndexInfo().getType().equals("0")) {
                                        routeBlogId = item.getContents();
                                    } else {
                                        routeBlogId = item.getBlogInfo().getSrcBlogId();
                                    }
                                    intent.putExtra("picUrl", item.getBlogInfo().getPic());
                                    intent.putExtra("title", item.getBlogInfo().getTitle());
                                    intent.putExtra("blogid", routeBlogId);
                                    intent.putExtra("linkUrl", item.getBlogInfo().getArticleUrl());
                                    intent.putExtra("siteid", item.getBlogInfo().getSiteId());
                                    intent.putExtra("picnewstype", item.getBlogInfo().getSrcType());
                                    intent.putExtra("hotchat", CurrentUserManager.getCurrentUser().getUserId());
                                } else if ("6".equals(item.getTypeId())) {
                                    intent.putExtra("address", item.getContents());
                                    intent.putExtra("latitude", item.getLatitude());
                                    intent.putExtra("longitude", item.getLongitude());
                                    intent.putExtra("picAddress", item.getPic());
                                    intent.putExtra("hotchat", CurrentUserManager.getCurrentUser().getUserId());
                                }
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                context.startActivity(intent);
                                break;
                            }
                            case 3: {
                                // Only reachable from the four-entry menu. shareToCircle turns
                                // away types it cannot convert.
                                shareToCircle(item);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
                dialog.setTitle(LibApplication.getStringRes(R.string.hint));
                dialog.setTitleColor(context.getResources().getColor(R.color.notification_name));
                // The blog title decides the menu size for types 1, 5 and 6. A non-empty title
                // gives three entries. A missing blog info or an empty title passes "", which
                // leaves only delete. For example, a news item whose title is empty offers only
                // delete. Other types ignore the title and always get four entries.
                if (item.getBlogInfo() != null) {
                    if (!TextUtils.isEmpty(item.getBlogInfo().getTitle())) {
                        dialog.getListController().setTexts(buildMenuItems(item.getTypeId(), item.getBlogInfo().getTitle()));
                    } else {
                        dialog.getListController().setTexts(buildMenuItems(item.getTypeId(), ""));
                    }
                } else {
                    dialog.getListController().setTexts(buildMenuItems(item.getTypeId(), ""));
                }
                // The adapter is disabled before the dialog is shown, so further long presses
                // cannot open more dialogs. The flag stays false until code outside this method
                // sets it again.
                if (isEnabled()) {
                    setEnabled(false);
                    dialog.show();
                }
                // Returning true consumes the long press, so the row's click listener does not
                // also run when the finger lifts.
                return true;
            }
        });


        // Like the long-press handler, this listener is replaced on every bind.
        convertView.findViewById(R.id.my_pic).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // userType must not be null,
               // or the equals call below throws.
               userId = items.get(position).getUserInfo().getNeedRequest();
               userType = items.get(position).getUserInfo().getUserType();
               isFollowed = items.get(position).getUserInfo().getFollowed();

               // "0" opens a friend home page. Any other value opens a public account page keyed
               // by getAya().
               if (userType.equals("0")) {
                   // Builds the profile payload from the tapped row's user info. getAya() is the
                   // constructor argument, and jid, nickname, photo and the need-request value go
                   // through the setters shown. The payload goes out as "key_data" together with
                   // the follow flag.
                   UserInfo2 userInfo = new UserInfo2(items.get(position).getUserInfo().getAya());
                   userInfo.setPhone(items.get(position).getUserInfo().getJid());
                   userInfo.setNickName(items.get(position).getUserInfo().getNickname());
                   userInfo.setGender(items.get(position).getUserInfo().getPhoto());
                   userInfo.setVerified(userId);
                   Intent intent = new Intent(context, FriendHomePageActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                   intent.putExtra("key_data", userInfo);
                   intent.putExtra("isfollowed", isFollowed);
                   context.startActivity(intent);
               } else {
                   // Public account pages are opened by getAya() plus the nickname and user type.
                   // SINGLE_TOP reuses the page if it is already on top.
                   Intent intent =new Intent(context, PubHomPageActivity.class);
                   intent.putExtra("usrid",items.get(position).getUserInfo().getAya());
                   intent.putExtra("usernick",items.get(position).getUserInfo().getNickname());
                   intent.putExtra("usertype",items.get(position).getUserInfo().getUserType());
                   intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                   context.startActivity(intent);
               }
           }
       });


        // Kept in a final local so the click listener can reach the row's photo view for type 3.
        final View itemView = convertView;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In pick mode each item type becomes a numeric "type" code in the result: 0→1,
                // 1→3, 2→2, 3→4, 5→5 and 6→6. The payload goes under data1…data4 or named keys,
                // then the picking activity finishes. For example, a saved voice note returns type
                // 3 with its contents as data1 plus its duration. Without a pick activity, the tap
                // opens a viewer screen instead.
                if ("0".equals(item.getTypeId())) {
                    if(activity==null) {
                        Intent intent = new Intent(context, StoreImageDetailsActivity.class);
                        intent.putExtra("text_content", item.getContents());
                        intent.putExtra("ayaNumber", item.getUserInfo().getPhoto());
                        intent.putExtra("name", item.getUserInfo().getNickname());
                        intent.putExtra("sex", item.getUserInfo().getSex());
                        intent.putExtra("store_time", item.getTime());
                        context.startActivity(intent);
                    }else {
                        Intent mIntent = new Intent();
                        mIntent.putExtra("type", 1);
                        mIntent.putExtra("data1",item.getContents());
                        activity.setResult(Activity.RESULT_OK, mIntent);
                        activity.finish();
                    }
                } else if ("1".equals(item.getTypeId())) {
                    if(activity==null) {
                        Intent intent = new Intent(context, StoreImageDetailsActivity.class);
                        intent.putExtra("ayaNumber", item.getUserInfo().getPhoto());
                        intent.putExtra("voice_time", item.getDuration());
                        intent.putExtra("store_time", item.getTime());
                        intent.putExtra("voice_play_address", item.getContents());
                        intent.putExtra("name", item.getUserInfo().getNickname());
                        context.startActivity(intent);
                    }else {
                        Intent mIntent = new Intent();
                        mIntent.putExtra("type", 3);
                        mIntent.putExtra("data1",item.getContents());
                        mIntent.putExtra("duration",item.getDuration());
                        activity.setResult(Activity.RESULT_OK, mIntent);
                        activity.finish();
                    }
                } else if ("2".equals(item.getTypeId())) {
                    // The toast is shown before the video screen starts, so it appears while that
                    // screen opens.
                    if(activity==null) {
                        ToastUtils.showToastText(LibApplication.getStringRes(R.string.play_video));
                        Intent intent = new Intent(context, VideoActivity.class);
                        intent.putExtra("pic_url", item.getPic());
                        intent.putExtra("video_url", item.getContents());
                        intent.putExtra("store_time", item.getTime());
                        context.startActivity(intent);
                    }else {
                        Intent mIntent = new Intent();
                        mIntent.putExtra("type", 2);
                        mIntent.putExtra("data1",item.getPic());
                        mIntent.putExtra("data2",item.getContents());
                        mIntent.putExtra("width",item.getWidth());
                        mIntent.putExtra("height",item.getHeight());
                        mIntent.putExtra("duration",item.getDuration());
                        mIntent.putExtra("size",item.getSize());
                        activity.setResult(Activity.RESULT_OK, mIntent);
                        activity.finish();
                    }

                } else if ("3".equals(item.getTypeId())) {
                    // Reloads the photo into this row at 150dp square with a light grey
                    // placeholder before the viewer opens or the result is returned.
                    int width = ScreenUtils.dpToPx(150);
                    int height = ScreenUtils.dpToPx(150);
                    String url = UploadResponse.buildUrl(item.getContents());
                    ImageLoader.showImage(itemView.findViewById(R.id.photo), url, width, height, Color.parseColor("#EFEFF4"), true);

                    if(activity==null) {
                        Intent intent = new Intent(context, StoreImageDetailsActivity.class);
                        // The built image URL is sent under the key "position". The receiving
                        // screen reads it from that key.
                        intent.putExtra("position", url);
                        intent.putExtra("ayaNumber", item.getUserInfo().getPhoto());
                        intent.putExtra("name", item.getUserInfo().getNickname());
                        intent.putExtra("store_time", item.getTime());
                        intent.putExtra("width", item.getWidth());
                        intent.putExtra("height", item.getHeight());
                        context.startActivity(intent);
                    }else {
                        Intent mIntent = new Intent();
                        mIntent.putExtra("type", 4);
                        mIntent.putExtra("data1",item.getContents());
                        mIntent.putExtra("width",item.getWidth());
                        mIntent.putExtra("height",item.getHeight());
                        activity.setResult(Activity.RESULT_OK, mIntent);
                        activity.finish();
                    }

                } else if ("6".equals(item.getTypeId())) {
                    if(activity==null) {
                        Intent intent = new Intent(context, WatchAddressActivity.class);
                        intent.putExtra("address", item.getContents());
                        intent.putExtra("longitude", item.getLongitude());
                        intent.putExtra("latitude", item.getLatitude());
                        intent.putExtra("pic_path", item.getPic());
                        context.startActivity(intent);
                    }else {
                        Intent mIntent = new Intent();
                        mIntent.putExtra("type", 6);
                        mIntent.putExtra("data1",item.getContents());
                        mIntent.putExtra("data2",item.getLatitude());
                        mIntent.putExtra("data3",item.getLongitude());
                        mIntent.putExtra("data4",item.getPic());
                        activity.setResult(Activity.RESULT_OK, mIntent);
                        activity.finish();
                    }
                } else if ("5".equals(item.getTypeId())) {
                    // A news item with no site id does nothing on tap, which matches bindItemView
                    // hiding its news section.
                    if(item.getBlogInfo().getSiteId() == null){
                        return;
                    }

                    // An empty title is treated as a deleted article. The toast is shown, and
                    // nothing opens and no result is returned, even in pick mode.
                    if(TextUtils.isEmpty(item.getBlogInfo().getTitle())){
                        ToastUtils.showToast(R.string.news_deleted);
                    } else {
                        String routeBlogId;
                        if (item.getBlogInfo().getIndexInfo().getType().equals("0")) {
                            routeBlogId = item.getContents();
                        } else {
                            routeBlogId = item.getBlogInfo().getSrcBlogId();
                        }

                        if(activity==null) {
                            Intent intent = new Intent();
                            // Source type "1" opens the web view screen. Every other value,
                            // including null, opens the picture news screen.
                            if ("1".equals(item.getBlogInfo().getSrcType())) {
                                intent.setClass(context, WebViewCircleActivity.class);
                            } else {
                                intent.setClass(context, PictureNewsActivity.class);
                            }
                            intent.putExtra("blogid", routeBlogId);
                            intent.putExtra("blog_siteid", item.getBlogInfo().getSiteId());
                            context.startActivity(intent);
                        }else {
                            Intent mIntent = new Intent();
                            mIntent.putExtra("type", 5);
                            mIntent.putExtra("picUrl",item.getBlogInfo().getPic());
                            mIntent.putExtra("title",item.getBlogInfo().getTitle());
                            mIntent.putExtra("blogid", routeBlogId);
                            mIntent.putExtra("siteid", item.getBlogInfo().getSiteId());
                            mIntent.putExtra("picnewstype",item.getBlogInfo().getSrcType());
                            mIntent.putExtra("linkUrl",item.getBlogInfo().getArticleUrl());
                            activity.setResult(Activity.RESULT_OK, mIntent);
                            activity.finish();
                        }
                    }
                }
            }
        });
        return convertView;
    }

    // Shows only the section for the item type: 0 text, 1 voice, 2 video, 3 photo, 5 news, 6 location.
    private void bindItemView(View convertView, String type, StoreItem item) {
        // Every branch sets all six sections and their divider lines, because a recycled row may
        // still show the layout of a different type. A type id outside the six handled here
        // changes nothing, so the row keeps the sections of its previous item.
        if ("0".equals(type)) {
            convertView.findViewById(R.id.text_content_line).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.text_content).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.store_voice).setVisibility(View.GONE);
            convertView.findViewById(R.id.store_voice_line).setVisibility(View.GONE);
            convertView.findViewById(R.id.store_location).setVisibility(View.GONE);
            convertView.findViewById(R.id.store_location_line).setVisibility(View.GONE);
            convertView.findViewById(R.id.photo).setVisibility(View.GONE);
            convertView.findViewById(R.id.photo_line).setVisibility(View.GONE);
            convertView.findViewById(R.id.frame_video).setVisibility(View.GONE);
            convertView.findViewById(R.id.frame_video_line).setVisibility(View.GONE);
            convertView.findViewById(R.id.news).setVisibility(View.GONE);
            convertView.findViewById(R.id.news_line).setVisibility(View.GONE);
            // The plain setText is overwritten right away by setTextWithEllipsis, which may
            // shorten the text.
            TextView textView = (TextView) convertView.findViewById(R.id.friend_blog_context);
            textView.setText(item.getContents());
            setTextWithEllipsis(item.getContents(), textView);

        } else if ("1".equals(type)) {
            convertView.findViewById(R.id.text_content_line).setVisibility(View.GONE);
            convertView.findViewById(R.id.text_content).setVisibility(View.GONE);
            convertView.findViewById(R.id.store_voice).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.store_voice_line).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.store_location).setVisibility(View.GONE);
            convertView.findViewById(R.id.store_location_line).setVisibility(View.GONE);
            convertView.findViewById(R.id.photo).setVisibility(View.GONE);
            convertView.findViewById(R.id.photo_line).setVisibility(View.GONE);
            convertView.findViewById(R.id.frame_video).setVisibility(View.GONE);
            convertView.findViewById(R.id.frame_video_line).setVisibility(View.GONE);
            convertView.findViewById(R.id.news).setVisibility(View.GONE);
            convertView.findViewById(R.id.news_line).setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.store_minute)).setText(item.getDuration());

        } else if ("2".equals(type)) {
            convertView.findViewById(R.id.text_content_line).setVisibility(View.GONE);
            convertView.findViewById(R.id.text_content).setVisibility(View.GONE);
            convertView.findViewById(R.id.store_voice).setVisibility(View.GONE);
            convertView.findViewById(R.id.store_voice_line).setVisibility(View.GONE);
            convertView.findViewById(R.id.store_location).setVisibility(View.GONE);
            convertView.findViewById(R.id.store_location_line).setVisibility(View.GONE);
            convertView.findViewById(R.id.photo).setVisibility(View.GONE);
            convertView.findViewById(R.id.photo_line).setVisibility(View.GONE);
            convertView.findViewById(R.id.frame_video).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.frame_video_line).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.news).setVisibility(View.GONE);
            convertView.findViewById(R.id.news_line).setVisibility(View.GONE);
            // The video frame background is reset from ColorPalette.nextColor() on every bind. The
            // cover is loaded at 150dp square over the same light grey placeholder used for
            // photos.
            convertView.findViewById(R.id.frame_video).setBackgroundColor(Color.parseColor(ColorPalette.nextColor()));

            int size = ScreenUtils.dpToPx(150);
            String url = UploadResponse.buildUrl(item.getPic());
            ImageLoader.showImage(convertView.findViewById(R.id.video_first_frame), url, size, size, Color.parseColor("#EFEFF4"), true);

        } else if ("3".equals(type)) {
            convertView.findViewById(R.id.text_content_line).setVisibility(View.GONE);
            convertView.findViewById(R.id.text_content).setVisibility(View.GONE);
            convertView.findViewById(R.id.store_voice).setVisibility(View.GONE);
            convertView.findViewById(R.id.store_voice_line).setVisibility(View.GONE);
            convertView.findViewById(R.id.store_location).setVisibility(View.GONE);
            convertView.findViewById(R.id.store_location_line).setVisibility(View.GONE);
            convertView.findViewById(R.id.photo).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.photo_line).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.frame_video).setVisibility(View.GONE);
            convertView.findViewById(R.id.frame_video_line).setVisibility(View.GONE);
            convertView.findViewById(R.id.news).setVisibility(View.GONE);
            convertView.findViewById(R.id.news_line).setVisibility(View.GONE);

            int width = ScreenUtils.dpToPx(150);
            int height = ScreenUtils.dpToPx(150);
            // For photo items the contents are the stored image path, which buildUrl turns into
            // the URL to load.
            String url = UploadResponse.buildUrl(item.getContents());
            ImageLoader.showImage(convertView.findViewById(R.id.photo), url, width, height, Color.parseColor("#EFEFF4"), true);


        } else if ("6".equals(type)) {
            convertView.findViewById(R.id.text_content_line).setVisibility(View.GONE);
            convertView.findViewById(R.id.text_content).setVisibility(View.GONE);
            convertView.findViewById(R.id.store_voice).setVisibility(View.GONE);
            convertView.findViewById(R.id.store_voice_line).setVisibility(View.GONE);
            convertView.findViewById(R.id.store_location).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.store_location_line).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.photo).setVisibility(View.GONE);
            convertView.findViewById(R.id.photo_line).setVisibility(View.GONE);
            convertView.findViewById(R.id.frame_video).setVisibility(View.GONE);
            convertView.findViewById(R.id.frame_video_line).setVisibility(View.GONE);
            convertView.findViewById(R.id.news).setVisibility(View.GONE);
            convertView.findViewById(R.id.news_line).setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.store_detailed_address)).setText(item.getContents());

        } else if ("5".equals(type)) {
            convertView.findViewById(R.id.text_content_line).setVisibility(View.GONE);
            convertView.findViewById(R.id.text_content).setVisibility(View.GONE);
            convertView.findViewById(R.id.store_voice).setVisibility(View.GONE);
            convertView.findViewById(R.id.store_voice_line).setVisibility(View.GONE);
            convertView.findViewById(R.id.store_location).setVisibility(View.GONE);
            convertView.findViewById(R.id.store_location_line).setVisibility(View.GONE);
            convertView.findViewById(R.id.photo).setVisibility(View.GONE);
            convertView.findViewById(R.id.photo_line).setVisibility(View.GONE);
            convertView.findViewById(R.id.frame_video).setVisibility(View.GONE);
            convertView.findViewById(R.id.frame_video_line).setVisibility(View.GONE);
            convertView.findViewById(R.id.news).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.news_line).setVisibility(View.VISIBLE);

            // Hides the news section and stops before the icon, source and title are set.
            if (item.getBlogInfo().getSiteId() == null) {
                convertView.findViewById(R.id.news).setVisibility(View.GONE);
                convertView.findViewById(R.id.news_line).setVisibility(View.GONE);
                return;
            } else {
                convertView.findViewById(R.id.news).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.news_line).setVisibility(View.VISIBLE);
            }

            // The news icon is requested at 70dp square with the link icon as placeholder. The
            // last argument, 1, is passed through to ImageLoader unchanged.
            String url = UploadResponse.buildUrl(item.getBlogInfo().getPic());
            ImageLoader.showImage(convertView.findViewById(R.id.news_icon), url, ScreenUtils.dpToPx(70),
                    ScreenUtils.dpToPx(70), R.drawable.icon_link, 1);
            ((TextView) convertView.findViewById(R.id.source)).setText(item.getBlogInfo().getSource());
            // An empty title falls back to the post text. This matches the "deleted" check
            // done on tap.
            if (TextUtils.isEmpty(item.getBlogInfo().getTitle())) {
                ((TextView) convertView.findViewById(R.id.news_title)).setText(item.getBlogInfo().getContext());
            } else {
                ((TextView) convertView.findViewById(R.id.news_title)).setText(item.getBlogInfo().getTitle());
            }
        }
    }

    // Builds a circle post from a text, video or photo item; other types cannot be shared.
    private void shareToCircle(StoreItem item) {
        // blogPost stays null for any type other than 0, 2 and 3, which ends in the
        // forward-failure toast and no request. Text goes in as the post body with no attachments.
        // A photo becomes a single attachment.
        BlogPost blogPost = null;
        List<BlogPost.BlogPhoto> attachments = new ArrayList<>();
        if ("0".equals(item.getTypeId())) {
            blogPost = new BlogPost(CurrentUserManager.getCurrentUser().getUserId(), "", item.getContents(),
                    attachments, "", "", "", String.valueOf(0));
        } else if ("2".equals(item.getTypeId())) {
            // For video, the cover picture is the single attachment, and the contents, size and
            // duration go into the post's video arguments.
            attachments.add(new BlogPost.BlogPhoto(item.getPic(), new ArrayList<>(), "", item.getWidth(), item.getHeight(),
                    item.getSize()));
            blogPost = new BlogPost(CurrentUserManager.getCurrentUser().getUserId(), "", "",
                    attachments, item.getContents(), item.getSize(), item.getDuration(), String.valueOf(0));
        } else if ("3".equals(item.getTypeId())) {
            attachments.add(new BlogPost.BlogPhoto(item.getContents(), new ArrayList<>(), "", item.getWidth(), item.getHeight(),
                    item.getSize()));
            blogPost = new BlogPost(CurrentUserManager.getCurrentUser().getUserId(), "", "",
                    attachments, "", "", "", String.valueOf(0));
        }
        if (blogPost != null) {
            publishBlog(blogPost);
        } else {
            ToastUtils.showToast(R.string.forward_failure);
        }
    }

    private void publishBlog(BlogPost blogPost) {
        // Without a network connection only a toast is shown, and no callback is registered.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
        } else {
            // The callback is registered with the hosting BaseActivity. Each outcome unregisters
            // it after running. On success the app goes back to MainActivity with tab 3 selected,
            // and CLEAR_TOP removes the screens above it.
            BlogApi.addBlog(blogPost).execute(((BaseActivity)context).addCallback(new RequestCallback() {
                public void onSendSuccess(BlogEntry blogEntry) {
                    EventBus.getInstance().subscribe(EventType.ISSUE_FRIENDS_NEWS_SEND);


                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("select_tab", 3);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);

                    ((BaseActivity) context).removeCallback(this);
                }

                public void onSendFailure(BlogEntry blogEntry) {
                    ToastUtils.showToast(R.string.forward_failure);
                    ((BaseActivity) context).removeCallback(this);
                }

                // The generic response is cast to BlogEntry before it is passed to the success or
                // failure path. The response object itself is not read.
                @Override
                public void onRequestSuccess(BaseResponse response) {
                    onSendSuccess((BlogEntry) response);
                }

                @Override
                public void onRequestFailure(BaseResponse response) {
                    onSendFailure((BlogEntry) response);
                }
            }));
        }
    }
    /**
     * Limits text to about two lines without a layout pass. It measures the full text width with
     * the view's paint against the screen width minus 20dp. Beyond twice that width, it keeps a
     * share of characters proportional to two lines and appends "...". For example, 300 characters
     * measuring 3180px against a 1060px line give a ratio of 3, so 300*2/3 = 200 characters are
     * kept. Because the ratio is always above 2 in that branch, the cut is shorter than the text,
     * so substring stays in range.
     */
    private void setTextWithEllipsis(final String text, final TextView textView) {
        TextPaint paint = textView.getPaint();
        float width = Layout.getDesiredWidth(text, 0, text.length(), paint);
        float screenWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(20);
        if (width > 2 * screenWidth) {
            // This assumes characters have about equal width. Text mixing wide and narrow glyphs
            // can still end up a little over or under two lines.
            int length = (int)(text.length() * 2 / (width / screenWidth));
            String ellipsisString = text.substring(0, length) + "...";
            textView.setText(ellipsisString);
        } else {
            textView.setText(text);
        }
    }

    /**
     * position is the index captured when the row was bound. The removal on success looks the
     * entry up by itemId instead.
     */
    private void cancelStoreItem(String id,final String itemId,final int position) {

        // Both outcomes dismiss the progress dialog through ToastUtils and unregister the callback
        // from the hosting BaseActivity. A failure leaves the list and the cache untouched.
        PublicAccountApi.cancelMyStore(id,itemId).execute (((BaseActivity) context).addCallback(new RequestCallback() {
            public void onCancelSuccess(StoreListModel storeListModel) {
                ((BaseActivity) context).removeCallback(this);
                // The entry is found by its store id, as the list may have changed since the row
                // was bound.
                CollectionBlogStore.remove(itemId);
                // Only the first entry with a matching store id is removed. If no entry matches,
                // the list is unchanged but the rows are still rebound.
                for (int i = 0; i < items.size(); i++) {
                    if (TextUtils.equals(itemId, items.get(i).getStoreId())) {
                        items.remove(i);
                        break;
                    }
                }
                notifyDataSetChanged();
                ToastUtils.showToast(R.string.request_cancelMystore);
                ToastUtils.dismissProgressDialog();
            }

            public void onCancelFailure(StoreListModel storeListModel) {
                ToastUtils.showToast(R.string.request_cancelMystore_fail);
                ToastUtils.dismissProgressDialog();
                ((BaseActivity) context).removeCallback(this);
            }


            @Override
            public void onRequestSuccess(BaseResponse response) {
                onCancelSuccess((StoreListModel) response);
            }

            @Override
            public void onRequestFailure(BaseResponse response) {
                onCancelFailure((StoreListModel) response);
            }
        }));

    }

    /**
     * The order of this array must match the switch in the long-press handler, because the
     * selected index is what picks the action. Location, voice and news items never get the share
     * entry, and get only delete when the title is empty. Every other type id gets all four
     * entries whatever the title.
     */
    private String[] buildMenuItems(String typeId, String title) {
        if ("6".equals(typeId) || "1".equals(typeId) || "5".equals(typeId)) {
            if (!TextUtils.isEmpty(title)) {
                String[] menuItems = new String[]{LibApplication.getStringRes(R.string.delete),
                        LibApplication.getStringRes(R.string.transpond_to_friend),
                        LibApplication.getStringRes(R.string.transpond_to_chat_room),
                };
                return menuItems;
            } else {
                String[] menuItems = new String[]{LibApplication.getStringRes(R.string.delete),
                };
                return menuItems;
            }
        }

        String[] menuItems = new String[]{LibApplication.getStringRes(R.string.delete),
                LibApplication.getStringRes(R.string.transpond_to_friend),
                LibApplication.getStringRes(R.string.transpond_to_chat_room),
                LibApplication.getStringRes(R.string.share_to_hotchat_circle)
        };
        return menuItems;
    }

}
