/*
 * An image button that opens a full-width popup menu below itself on each click. Each menu item
 * starts a screen (find friend, group chat, scanner, nearby, friends map, photo post) or asks the
 * host BaseActivity to capture video, then dismisses the popup. The host activity must pass
 * results back: handleActivityResult for the scanner's request code 1000, and shareVideo for
 * captures tagged "GlobalMenuIcon". A static helper also filters lists of integer types down to a
 * fixed supported set.
 */
package com.galrarel.android.hotchat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.FriendsMapActivity;
import com.galrarel.android.hotchat.activity.chat.CreateMultiUserChatActivity;
import com.galrarel.android.hotchat.activity.friendscircle.edit_blog.BlogEditActivity;
import com.galrarel.android.hotchat.activity.friendscircle.edit_blog.RegionLabel;
import com.galrarel.android.hotchat.activity.friendscircle.local_photo.BlogPhotoMoreActivity;
import com.galrarel.android.hotchat.activity.near.NearByActivity;
import com.galrarel.android.hotchat.activity.userinfo.FindFriendActivity;
import com.galrarel.android.hotchat.helper.UrlHandler;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.core.zxing.activity.CaptureActivity;

import java.util.Iterator;
import java.util.List;

/**
 * 全局菜单图标，点开PopupWindow
 */
public class GlobalMenuIcon extends ImageView implements View.OnClickListener {

    private BaseActivity activity;
    private PopupWindow popupWindow;

    public GlobalMenuIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers itself through super, since its own setOnClickListener override drops other
        // listeners; a click therefore always opens the menu.
        super.setOnClickListener(this);
        // The context must be a BaseActivity, otherwise this cast throws while the view is built.
        activity = (BaseActivity) context;
    }

    /**
     * Ignores outside listeners so callers cannot replace the menu behaviour.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
    }

    private void showMenu() {

        // The view with id global_menu stays selected while the popup is shown; the dismiss
        // listener clears it on every close path.
        activity.findViewById(R.id.global_menu).setSelected(true);

        View contentView = View.inflate(getContext(), R.layout.global_menu, null);
        // An alpha of 240 out of 255 leaves the menu background slightly translucent.
        contentView.getBackground().setAlpha(240);
        // 屏幕高度减去50dp
        int systembarh = ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(50);

        // A new popup is built on each click and the field keeps only the newest one, which the
        // item handlers dismiss.
        popupWindow = new PopupWindow(contentView,
                ScreenUtils.getScreenWidth(), systembarh);

        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        // Giving the popup a background drawable, even one with no bitmap, lets touches outside it
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
                (Bitmap) null));

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                activity.findViewById(R.id.global_menu).setSelected(false);

            }
        });

        contentView.findViewById(R.id.add_friend_ly).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), FindFriendActivity.class);
                getContext().startActivity(intent);
                popupWindow.dismiss();

            }
        });

        contentView.findViewById(R.id.group_chat_ly).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CreateMultiUserChatActivity.class);
                getContext().startActivity(intent);
                popupWindow.dismiss();

            }
        });

        contentView.findViewById(R.id.richscan_ly).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CaptureActivity.class);
                // Started through the activity so the result returns there; 1000 is the request
                // code handleActivityResult expects.
                activity.startActivityForResult(intent, 1000);
                popupWindow.dismiss();

            }
        });

        contentView.findViewById(R.id.near_by_ly).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), NearByActivity.class);
                getContext().startActivity(intent);
                popupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.share_video_ly).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag passed here is the one shareVideo checks before acting on the capture
                // result.
                activity.captureVideo("GlobalMenuIcon");
                popupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.friends_map_ly).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // FriendsMapActivity
                Intent intent = new Intent(getContext(), FriendsMapActivity.class);
                getContext().startActivity(intent);
                popupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.share_photo_ly).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), BlogPhotoMoreActivity.class);
                // SINGLE_TOP reuses the photo screen if it is already on top instead of stacking a
                // second copy.
                getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                popupWindow.dismiss();
            }
        });

        /**
         * 点击菜单文字也关闭菜单
         */
        contentView.findViewById(R.id.global_menu_txt).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.global_menu_delete).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.showAsDropDown(this, 0, ScreenUtils.dpToPx(0));
    }

    /**
     * 移除为null或不支持的类型
     */
    public static void removeUnsupportedTypes(List<Integer> types) {
        // Removing through the iterator avoids a ConcurrentModificationException; the list must
        // support removal. Example: [0, 5, null, 9] becomes [0, 9].
        for (Iterator iterator = types.iterator(); iterator.hasNext(); ) {
            Integer type = (Integer) iterator.next();
            if (type == null || isUnsupportedType(type)) {
                iterator.remove();
            }
        }
    }

    /**
     * Returns false only for 0, 1, 2, 3, 4, 7 and 9; every other value counts as unsupported.
     */
    private static boolean isUnsupportedType(int type) {
        boolean hasMatch;
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
            case 9:
                hasMatch = false;
                break;

            default:
                hasMatch = true;
                break;
        }

        return hasMatch;
    }

    /**
     * 扫码结果的回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK with code 1000, reads the scanned text from the "result" extra and passes
        // it with the activity to UrlHandler.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1000:// 二维码回调
                    Bundle bundle = data.getExtras();
                    String uriStr = bundle.getString("result");
                    UrlHandler.handleUrl(uriStr, activity);
                    break;

                default:
                    break;
            }
        }
    }

    public void shareVideo(String path, String firstPath, int length, int width, int height, int size, Object requestId) {

        // Acts only on captures started from this menu; the host calls this for every capture
        // result.
        if ("GlobalMenuIcon".equals(requestId)) {
            RegionLabel regionLabel = new RegionLabel(path, firstPath, width, length, height, size);
            Intent intent;
            intent = new Intent(activity, BlogEditActivity.class);
            intent.putExtra("send_to", 2);
            intent.putExtra("video_data", regionLabel);
            // CLEAR_TOP with SINGLE_TOP brings an existing BlogEditActivity to the front and
            // reuses it rather than opening a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }

    }

    @Override
    public void onClick(View v) {

        showMenu();
    }

}
