/*
 * Shows one album photo with its title, note and a position counter, with the text shown chosen by
 * the item's extra style code. Child views are looked up in onFinishInflate, so bind must only be
 * called after inflation. Images load through the shared image loader at up to 2000 by 2000 on a
 * black background.
 */
package com.galrarel.android.hotchat.activity.circleout.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.crop_photo.CropImageView;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.model.News.NewsContentsResultModel;
import com.galrarel.android.hotchat.core.upload.UploadResponse;

/**
 * 相册视图
 */
public class PictureNewsView extends FrameLayout {

    private TextView titleView;
    private TextView contentView;
    private TextView numberView;
    private CropImageView picView;

    public PictureNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(NewsContentsResultModel.PhotoItem photoItem, int currentIndex, int totalCount){
        // A null item leaves the view untouched.
        if (photoItem != null) {
            String style = photoItem.getExtra();
            String url;
            // With a style, the image path is turned into a full URL; with none, the raw path is
            // used and title, note and counter are all filled.
            if (style != null) {
                //相册展示方式 0=标题+说明 1=说明 2=原相册方式
                url = UploadResponse.buildUrl(photoItem.getImgUrl());
                // The counter is written as given, for example index 3 of 12 shows 3/12, with no
                // offset added.
                this.numberView.setText(currentIndex + "/" + totalCount);
                if ("0".equals(style)) {
                    this.titleView.setText(photoItem.getImgTitle());
                    this.contentView.setText(photoItem.getNote());
                } else if ("1".equals(style)) {
                    this.titleView.setVisibility(GONE);
                    this.contentView.setText(photoItem.getNote());
                } else { //2
                    // Any style other than "0" or "1" hides both text views, leaving only the
                    // image and the counter.
                    this.titleView.setVisibility(GONE);
                    this.contentView.setVisibility(GONE);
                }
            } else {
                url = photoItem.getImgUrl();
                this.titleView.setText(photoItem.getImgTitle());
                this.numberView.setText(currentIndex + "/" + totalCount);
                this.contentView.setText(photoItem.getNote());
            }
            ImageLoader.showImageWithoutThumbnail(this.picView, url, 2000, 2000, Color.parseColor("#000000"), true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.picView = (CropImageView) findViewById(R.id.news_pic_view);
        this.picView.setAspectFit(true);
        this.titleView = (TextView) findViewById(R.id.pic_news_title);
        this.numberView = (TextView) findViewById(R.id.pic_news_number);
        this.contentView = (TextView) findViewById(R.id.pic_news_content);
    }
}
