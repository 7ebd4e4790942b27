/*
 * Shows a post's photo grid. After the base bind, showPhotos hands the photo list to a
 * FriendsCirclePictureDisplay and attaches a listener that opens PhotoPagerActivity at the touched
 * picture. onFinishInflate must find the display before any bind, and rebind asks it to refresh
 * its pictures.
 */
package com.galrarel.android.hotchat.activity.friendscircle.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.friendscircle.adapter.FriendCircleAdapter;
import com.galrarel.android.hotchat.activity.friendscircle.photo_with_mark.PhotoPagerActivity;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel.BlogItem;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel.PhotoResultInfo;
import com.galrarel.android.hotchat.lib.util.ClickThrottle;
import com.galrarel.android.hotchat.ui.FriendsCirclePictureDisplay;

import java.io.Serializable;
import java.util.List;

public class FriendCirclePhotoView extends FriendCircleBaseView {

    private FriendsCirclePictureDisplay pictureDisplay;
    /**
     * One listener serves every bind. It reads the inherited blog at click time, so it uses the
     * item bound at that moment. Clicks that ClickThrottle reports as rapid are dropped.
     */
    private OnClickListener photoClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ClickThrottle.isRapidClick()) {
                return;
            }
            // The touched index sets both the pager's start position and the pic_id sent, so it
            // must lie within the photo list or get throws.
            int index = pictureDisplay.getTouchPicIndex();
            BlogItem blog = FriendCirclePhotoView.this.blog;
            List<PhotoResultInfo> photos = FriendCirclePhotoView.this.blog.getPhotos();
            Intent intent = new Intent(getContext(), PhotoPagerActivity.class);
            Bundle bundle = new Bundle();
            // The cast lets the list travel in the Bundle, so the runtime list must implement
            // Serializable, as ArrayList does.
            bundle.putSerializable("photo_list", (Serializable) photos);
            bundle.putString("nick_name", blog.getUserInfo().getNickName());
            bundle.putString("content", blog.getContext());
            bundle.putString("friends_or_media_flag", "1");
            bundle.putInt("position", index);
            bundle.putString("pic_id", photos.get(index).getPicid());
            bundle.putString("owner", blog.getIndexInfo().getOwner());
            intent.putExtras(bundle);
            getContext().startActivity(intent);
        }
    };

    public FriendCirclePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void showPhotos(BlogItem blog, boolean needAnim) {
        // A post with no photos leaves the display and its listener as the previous bind left
        // them.
        if (blog.getPhotos().size() > 0) {
            List<PhotoResultInfo> photos = blog.getPhotos();
            pictureDisplay.setDataBlog(photos, needAnim);
            pictureDisplay.setOnClickListener(photoClickListener);
        }
    }

    @Override
    public void bindBlogWithAnimation(BlogItem blog, int pos, FriendCircleAdapter fcAdapter, com.galrarel.android.hotchat.activity.home_page.FriendCircleAdapter fcAdapter1) {
        super.bindBlogWithAnimation(blog, pos, fcAdapter, fcAdapter1);

        showPhotos(blog, true);
    }

    @Override
    public void bindBlog(BlogItem blog, int pos, FriendCircleAdapter fcAdapter, com.galrarel.android.hotchat.activity.home_page.FriendCircleAdapter fcAdapter1) {
        super.bindBlog(blog, pos, fcAdapter, fcAdapter1);

        showPhotos(blog, false);
    }

    @Override
    protected void rebind() {
        super.rebind();

        // Requests the already-set pictures again, passing false just as the non-animated bind
        // does.
        pictureDisplay.updatePic(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        pictureDisplay = (FriendsCirclePictureDisplay) findViewById(R.id.custom_image);
    }


}
