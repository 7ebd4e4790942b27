/*
 * Composes a friends-circle post from text, either a set of photos or one video, an optional
 * location, and a target: friends (0) or public (other values). Content arrives through intents:
 * onCreate and onNewIntent both call loadIntentData, which switches between photo and video mode
 * through mIsPicModel. onActivityResult handles location picks (request 1) and photo edits
 * (request 2). Text edits, media callbacks from EditPhotoView and EditVideoView, and target
 * switches all end in updateSendButton. Sending collects text, location and the active media list,
 * hands them to BlogPublishQueue, and opens MainActivity on a tab chosen by the target.
 */
package com.galrarel.android.hotchat.activity.friendscircle.edit_blog;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.MainActivity;
import com.galrarel.android.hotchat.activity.friendscircle.CircleLocationActivity;
import com.galrarel.android.hotchat.activity.friendscircle.local_photo.BlogPhotoMoreActivity;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.KeyboardUtils;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.server.blog.BlogPublishQueue;
import com.galrarel.android.hotchat.widget.dialog.PromptDialog;
import com.galrarel.android.hotchat.widget.dialog.YesNoDialog;

import java.util.List;

public class BlogEditActivity extends BaseActivity implements View.OnClickListener,
        EditPhotoView.OnPhotoStateListener, EditVideoView.OnVideoDeleteListener {

    /**
     * True when the trimmed input is non-empty; the TextWatcher in onCreate sets it and
     * hasAnyContent reads it.
     */
    private boolean mHasInputText;

    private EditText mContentInput;
    private EditBlogBottomView mBottomView;
    private TextView mSendBlog;
    private EditPhotoView mPicGridView;
    private EditVideoView mVideoView;
    /**
     * True while photos are the active media; it decides which list is published and whether
     * onResume shows the grid.
     */
    private boolean mIsPicModel;
    /**
     * Current target: 0 for friends, other values public. The tabs set 0 or 2, and the starting
     * value comes from the send_to extra.
     */
    private int mSendToNews;

    /**
     * Extras are checked in order: photo list, then single photo, then video. The first two switch
     * to photo mode and return early. The grid stays hidden while the keyboard or emoticon panel
     * is showing.
     */
    private void loadIntentData(Intent intent) {
        List<PicEditInfo> bulkData = (List<PicEditInfo>) intent.getSerializableExtra("pic_data_list");
        if (bulkData != null) {
            mIsPicModel = true;
            mPicGridView.addPhotos(bulkData);
            if (mBottomView.isEmoticonShowing() || mBottomView.isKeyboardShown()) {
                mPicGridView.setVisibility(View.GONE);
            } else {
                mPicGridView.setVisibility(View.VISIBLE);
            }
            mVideoView.setVisibility(View.GONE);
            return;
        }

        PicEditInfo info = (PicEditInfo) intent.getSerializableExtra("pic_data");
        if (info != null) {
            mIsPicModel = true;
            // A non-negative index replaces that slot; -1, the value used when the extra is
            // missing, appends instead.
            int index = intent.getIntExtra("index", -1);
            if (index >= 0) {
                mPicGridView.replacePhoto(index, info);
            } else {
                mPicGridView.addPhoto(info);
            }
            if (mBottomView.isEmoticonShowing() || mBottomView.isKeyboardShown()) {
                mPicGridView.setVisibility(View.GONE);
            } else {
                mPicGridView.setVisibility(View.VISIBLE);
            }
            mVideoView.setVisibility(View.GONE);
            return;
        }

        RegionLabel regionLabel = (RegionLabel) intent.getSerializableExtra("video_data");
        // A video is accepted only when none is loaded yet. Every other case, including an intent
        // with no video extra, hides the video view.
        if (regionLabel != null && mVideoView.getVideoData().size() == 0) {
            mIsPicModel = false;
            mVideoView.setData(regionLabel);
            mVideoView.setVisibility(View.VISIBLE);
            mPicGridView.setVisibility(View.GONE);
        } else {
            mVideoView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the target is unchanged, so the indicator is not animated again; otherwise
     * it moves the indicator and swaps the input hint.
     */
    private void setSendTarget(int select /* 0: friends, otherwise public */) {
        if (mSendToNews != select) {
            if (select == 0) {
                moveIndicator(false);
                mContentInput.setHint(LibApplication.getStringRes(R.string.send_to_friend));
            } else {
                moveIndicator(true);
                mContentInput.setHint(LibApplication.getStringRes(R.string.send_to_public));
            }
            mSendToNews = select;
        }
    }

    /**
     * Counts media only; send uses it so a post to target 2 needs a photo or video.
     */
    private boolean hasMediaContent() {
        return mVideoView.getVideoData().size() > 0 || mPicGridView.getData().size() > 0;
    }

    private void updateSendButton() {
        if (hasAnyContent()) {
            mSendBlog.setEnabled(true);
        } else {
            mSendBlog.setEnabled(false);
        }
    }

    /**
     * Counts text or media; it drives the send button and whether leaving asks for confirmation.
     */
    private boolean hasAnyContent() {
        return mHasInputText || mVideoView.getVideoData().size() > 0 || mPicGridView.getData().size() > 0;
    }

    /**
     * Confirming only hides blog_location; on send, the address is read only while that view is
     * visible, so hiding it drops the location.
     */
    private void confirmRemoveLocation() {
        final PromptDialog dialog = new PromptDialog(this);
        dialog.setTitle(LibApplication.getStringRes(R.string.hint));
        dialog.setPrompt(LibApplication.getStringRes(R.string.confirm_delete_location_infor));
        dialog.setListener(new PromptDialog.OnPromptListener() {
            @Override
            public void onConfirm() {
                BlogEditActivity.this.findViewById(R.id.blog_location).setVisibility(View.GONE);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Confirm finishes the activity and drops the draft; cancel keeps editing.
     */
    private void confirmExit() {
        YesNoDialog dialog = new YesNoDialog(this);
        dialog.setTitle(LibApplication.getStringRes(R.string.delete_content));
        dialog.setListener(new YesNoDialog.OnYesNoListener() {
            @Override
            public void onConfirm(YesNoDialog dialog) {
                finish();
            }

            @Override
            public void onCancel(YesNoDialog dialog) {
            }
        });
        dialog.show();
    }

    @Override
    public void onDelete() {
        mVideoView.setVisibility(View.GONE);
        updateSendButton();
    }

    @Override
    protected void onVideoCaptured(String localPath, String snapShot, int totalSize, int totalTime, int width, int height) {
        super.onVideoCaptured(localPath, snapShot, totalSize, totalTime, width, height);
        mVideoView.setVisibility(View.VISIBLE);
        mIsPicModel = false;
        mVideoView.setVideoViewData(new RegionLabel(localPath, snapShot, totalTime, totalSize, width, height));
    }

    /**
     * Slides the underline between the two halves of the screen. It acts only when the current
     * side differs from the requested one. The margin is set first, then a translate animation
     * runs from the old offset back to 0. Example: screen width 1080, margin 540 and right true
     * gives margin 0, animated from +540 to 0.
     */
    public void moveIndicator(boolean right) {
        View view = findViewById(R.id.view_line);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        if ((layoutParams.leftMargin == 0) != right) {
            int screenWidth = ScreenUtils.getScreenWidth() / 2;
            layoutParams.leftMargin = right ? 0 : screenWidth;
            view.setLayoutParams(layoutParams);
            TranslateAnimation animation = new TranslateAnimation(right ? screenWidth : -screenWidth, 0, 0, 0);
            animation.setDuration(200);
            animation.setFillAfter(true);
            view.startAnimation(animation);
        }
    }

    @Override
    public void setAddEnabled(boolean enabled) {
        // Photo grid callback that enables or disables the photo picker button.
        findViewById(R.id.icon_blog_photo).setEnabled(enabled);
    }

    @Override
    public void setEmptyState(boolean empty) {
        // Video capture is enabled only while the grid reports it is empty, so a post never mixes
        // photos and a video.
        findViewById(R.id.icon_blog_video).setEnabled(empty);
    }

    @Override
    public void notifyStateChanged() {
        updateSendButton();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    String address = data.getStringExtra("address");
                    TextView location = (TextView) findViewById(R.id.blog_location);
                    if (TextUtils.isEmpty(address)) {
                        location.setVisibility(View.GONE);
                    } else {
                        location.setVisibility(View.VISIBLE);
                        location.setText(address);
                    }
                    break;

                case 2:
                    int index = data.getIntExtra("index", -1);
                    if (index >= 0) {
                        // photo_state defaults to 1, so a result without a state replaces the
                        // photo.
                        int state = data.getIntExtra("photo_state", 1);
                        PicEditInfo info = (PicEditInfo) data.getSerializableExtra("pic_data");
                        // state 2: the photo was removed in the editor
                        if (state == 2) {
                            mPicGridView.removePhoto(index);
                        } else {
                            mPicGridView.replacePhoto(index, info);
                        }
                    }
                    break;

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks before discarding when there is any text or media.
        if (hasAnyContent()) {
            confirmExit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                if (hasAnyContent()) {
                    confirmExit();
                } else {
                    finish();
                }
                break;

            case R.id.send_blog:
                // Sending needs media unless the target is not 2; for example, a text-only post to
                // friends (0) passes, while one to target 2 shows a toast.
                if (hasMediaContent()||mSendToNews != 2) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        // Disabled at once so a second tap cannot publish again before finish().
                        v.setEnabled(false);
                        List list;
                        if (mIsPicModel) {
                            list = mPicGridView.getData();
                            // Photo lists are cut to 9 entries by removing from the end; for
                            // example, 11 photos lose indices 10 and 9.
                            if(list.size()>9){
                                for(int i= list.size()-1;i>=9;i--){
                                    list.remove(i);
                                }
                            }
                        } else {
                            list = mVideoView.getVideoData();
                        }
                        String content = mContentInput.getText().toString().trim();
                        String address;
                        // A hidden location row, whether never set or removed, sends an empty
                        // address.
                        if (findViewById(R.id.blog_location).getVisibility() == View.VISIBLE) {
                            address = ((TextView) findViewById(R.id.blog_location)).getText().toString();
                        } else {
                            address = "";
                        }
                        BlogPublishQueue.getInstance().publish(mSendToNews, content, address, list);
                        Intent intent = new Intent();
                        // Target 0 opens MainActivity on tab 3, any other target on tab 4.
                        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and closes the
                        // activities above it.
                        if (mSendToNews == 0) {
                            intent.putExtra("select_tab", 3);
                        } else {
                            intent.putExtra("select_tab", 4);
                        }
                        intent.setClass(this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtils.showToast(R.string.check_network);
                    }
                } else {
                    ToastUtils.showToast(R.string.send_medie_info);
                }

                break;

            case R.id.send_news:
                // Switches the target; the send state is recomputed afterward.
                setSendTarget(2);
                updateSendButton();
                break;

            case R.id.send_friend:
                setSendTarget(0);
                updateSendButton();
                break;

            case R.id.blog_location:
                confirmRemoveLocation();
                break;

            case R.id.icon_blog_photo:
                mBottomView.hidePanels();
                // Closes the input panels first and passes the current photo count to the picker
                // as now_count.
                startActivity(new Intent(this, BlogPhotoMoreActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("now_count", mPicGridView.getListSize()));
                break;

            case R.id.icon_blog_video:
                mBottomView.hidePanels();
                captureVideo();
                break;

            case R.id.icon_location:
                // The result comes back in onActivityResult as request 1.
                startActivityForResult(new Intent(this, CircleLocationActivity.class), 1);
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_edit_blog);
        // Target defaults to 0 (friends) without a send_to extra.
        mSendToNews = getIntent().getIntExtra("send_to", 0);
        mContentInput = (EditText) findViewById(R.id.input_blog_text);
        mBottomView = (EditBlogBottomView) findViewById(R.id.blog_bottom);
        mPicGridView = (EditPhotoView) findViewById(R.id.pic_grid);
        mVideoView = (EditVideoView) findViewById(R.id.video_layout);
        mBottomView.setBlogTextView(mContentInput);
        mBottomView.setEditPhotoView(mPicGridView);
        mPicGridView.setOnRequestViewStateListener(this);
        mVideoView.setOnDeleteVideoListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.blog_location).setOnClickListener(this);
        findViewById(R.id.icon_location).setOnClickListener(this);
        findViewById(R.id.send_friend).setOnClickListener(this);
        findViewById(R.id.send_news).setOnClickListener(this);
        findViewById(R.id.icon_blog_photo).setOnClickListener(this);
        findViewById(R.id.icon_blog_video).setOnClickListener(this);
        mSendBlog = (TextView) findViewById(R.id.send_blog);
        mSendBlog.setOnClickListener(this);


        mContentInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence content, int start, int removeCount, int addCount) {
                mHasInputText = !TextUtils.isEmpty(content.toString().trim());
                updateSendButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int after, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        View lineView = findViewById(R.id.view_line);
        // Half a screen wide and 3dp tall. For target 0 it starts at margin half the width,
        // otherwise at 0, the same convention moveIndicator uses.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth() / 2, ScreenUtils.dpToPx(3));
        if (mSendToNews == 0) {
            mContentInput.setHint(LibApplication.getStringRes(R.string.send_to_friend));
            layoutParams.leftMargin = ScreenUtils.getScreenWidth() / 2;
        } else {
            mContentInput.setHint(LibApplication.getStringRes(R.string.send_to_public));
        }
        lineView.setLayoutParams(layoutParams);
        // Touching this area closes the keyboard or emoticon panel. The touch is consumed only if
        // one was open; otherwise it passes on.
        findViewById(R.id.click_close_input_panel).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean showing = mBottomView.isKeyboardShown() || mBottomView.isEmoticonShowing();
                mBottomView.hidePanels();
                return showing;
            }
        });
        // Runs last because loadIntentData reads mBottomView and both media views, which are set
        // above.
        loadIntentData(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KeyboardUtils.hideKeyboard(mContentInput);
        System.gc();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadIntentData(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The grid shows only in photo mode with neither the keyboard nor the emoticon panel open.
        if (mIsPicModel && !mBottomView.isKeyboardShown() && !mBottomView.isEmoticonShowing()) {
            mPicGridView.setVisibility(View.VISIBLE);
        } else {
            mPicGridView.setVisibility(View.GONE);
        }
    }
}
