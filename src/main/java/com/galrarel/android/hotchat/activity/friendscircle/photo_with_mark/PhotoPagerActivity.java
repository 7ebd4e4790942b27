/*
 * Full-screen pager of photos with marks; the photo source is chosen by the
 * "friends_or_media_flag" extra. onCreate reads the extras and hands the photo list to
 * PhotoWithMarkView through the loader for that flag. It then shows the delete or the report
 * button depending on whether the owner is the current user. Tapping the image toggles the title
 * bar, bottom bar and text. The bottom buttons act on the current page through photoViewer.
 */
package com.galrarel.android.hotchat.activity.friendscircle.photo_with_mark;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.friendscircle.ReportActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.lib.util.ClickThrottle;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.widget.MaxHeightScrollView;

import java.util.ArrayList;
import java.util.List;

public class PhotoPagerActivity extends BaseActivity implements View.OnClickListener, PhotoWithMarkView.OnImageClickListener {
    private RelativeLayout titleBar;
    private LinearLayout bottomBar;
    private TextView contentView;
    private PhotoWithMarkView photoViewer;
    private MaxHeightScrollView infoScroll;
    private String ownerId;
    private String minePageCode;
    private int position;
    /**
     * Starts as the current user's number, but onCreate overwrites it with the "friend_iya_number"
     * extra, which may be null.
     */
    private String iyaNumber = CurrentUserManager.getCurrentUser().getIyaNumber();
    private String nickName;
    private String picId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusBarTintEnabled = false;
        setContentView(R.layout.photo_viewpager);
        titleBar = (RelativeLayout) findViewById(R.id.pager_title);
        bottomBar = (LinearLayout) findViewById(R.id.pager_bottom);
        infoScroll = (MaxHeightScrollView) findViewById(R.id.scrollView);
        // Caps the info text area at five times the 14sp size plus two 12dp amounts, all converted
        // to pixels.
        int maxInfoHeight = 5 * ScreenUtils.spToPx(14) + 2 * ScreenUtils.dpToPx(12.0F);
        infoScroll.setMaxHeight(maxInfoHeight);
        findViewById(R.id.image_save).setOnClickListener(this);
        findViewById(R.id.store_img).setOnClickListener(this);
        findViewById(R.id.delete_img).setOnClickListener(this);
        findViewById(R.id.complain_img).setOnClickListener(this);
        findViewById(R.id.btn_marks).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        Bundle extras = getIntent().getExtras();
        iyaNumber = extras.getString("friend_iya_number");
        ownerId = extras.getString("owner");
        minePageCode = extras.getString("mine_page_code");
        position = extras.getInt("position");
        picId = getIntent().getStringExtra("pic_id");
        nickName = getIntent().getStringExtra("nick_name");
        photoViewer = (PhotoWithMarkView) findViewById(R.id.viewer);
        photoViewer.setOnClickImageListener(this);
        // Flag "1" loads blog items with the pic id and nickname, "2" news items, "3" plain items,
        // "4" marked items with the pic id, and "5" follow items. Any other value loads nothing.
        if(extras.get("friends_or_media_flag").equals("1")){
            photoViewer.setPicId(picId);
            photoViewer.loadBlogItems((List) extras.get("photo_list"), ownerId, nickName,position);
        }else if(extras.get("friends_or_media_flag").equals("2")){
            photoViewer.loadNewsItems((List) extras.get("photo_list"), ownerId, position);
        }else if(getIntent().getStringExtra("friends_or_media_flag").equals("3")){
            photoViewer.loadItems((ArrayList) getIntent().getSerializableExtra("photo_list"), position);
        }else if(getIntent().getStringExtra("friends_or_media_flag").equals("4")){
            photoViewer.setPicId(picId);
            photoViewer.loadMarkedItems((ArrayList) getIntent().getSerializableExtra( "photo_list"), position);
        }else if(getIntent().getStringExtra("friends_or_media_flag").equals("5")){
            photoViewer.loadFollowItems((List) extras.get("photo_list"), ownerId,nickName, position);
        }
        contentView = (TextView) findViewById(R.id.pager_content);
         String nickNameText = extras.getString("nick_name");
        TextView nickNameView = (TextView) findViewById(R.id.tv_nickname);
        if (!TextUtils.isEmpty(nickNameText)){
            nickNameView.setText(nickNameText);
        }
        // Delete and report buttons are adjusted whenever the photos' owner is known; otherwise
        // the layout's own visibility stays.
        if (null != ownerId || null != iyaNumber) {
            // The friend number from the extras wins over ownerId when both are present.
            if (iyaNumber == null) {
                updateActionButtons(ownerId);
            } else {
                updateActionButtons(iyaNumber);
            }
        }
    }

    /**
     * If the owner is the current user, delete is shown and report hidden; otherwise the reverse.
     */
    private void updateActionButtons(String userId) {
        if (userId.equals(CurrentUserManager.getCurrentUser().getIyaNumber())) {
            findViewById(R.id.delete_img).setVisibility(View.VISIBLE);
            findViewById(R.id.complain_img).setVisibility(View.GONE);
        } else {
            findViewById(R.id.delete_img).setVisibility(View.GONE);
            findViewById(R.id.complain_img).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onImageClick() {
        if (photoViewer != null) {
            PhotoWithMarkItemView.PhotoInfo info = photoViewer.getCurrent().getPhotoData();
            // The title bar's visibility decides the direction of the toggle for all the chrome.
            if (titleBar.getVisibility() == View.VISIBLE) {
                titleBar.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                findViewById(R.id.bottom).setVisibility(View.GONE);
                findViewById(R.id.scrollView).setVisibility(View.GONE);

            } else {
                titleBar.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                findViewById(R.id.bottom).setVisibility(View.VISIBLE);
                // When the chrome comes back, the text area reappears only if the current photo's
                // mark has content, so an empty mark stays hidden.
                if (info.mark != null && !TextUtils.isEmpty(info.mark.content)) {
                    findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
            case R.id.image_save:
                photoViewer.pauseCurrent();
                break;
            case R.id.store_img:
                photoViewer.resumeCurrent();
                break;
            case R.id.btn_marks:
                photoViewer.releaseCurrent();
                break;
            case R.id.delete_img:
                // Taps closer than 800 ms apart (ClickThrottle) are dropped, so a double tap cannot
                // send two deletes.
                if (!ClickThrottle.isRapidClick()) {
                    // Deletes through photoViewer with the owner id taken from the extras.
                    photoViewer.deleteMark(ownerId);
                }
                break;
            case R.id.complain_img:
                // CLEAR_TOP is set and the report carries the shown picture's id and owner.
                Intent intent = new Intent(this, ReportActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("pic_id", photoViewer.getCurrent().getPhotoData().picId);
                intent.putExtra("iya", ownerId);
                startActivity(intent);
                break;
        }
    }
}
