/*
 * Full-screen viewer for one picture: it reads the "pic_url" and "sex" extras, loads the picture
 * into an aspect-fit CropImageView sized to the screen, and closes on any tap of the image.
 */
package com.galrarel.android.hotchat.activity;

import android.os.Bundle;
import android.view.View;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.crop_photo.CropImageView;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;

/**
 * 点击图片全屏展示
 */
public class ImageShowActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_show_activity);

        CropImageView image = (CropImageView)findViewById(R.id.scalable_watch_pic);
        image.setAspectFit(true);
        image.setOnClickListener(this);

        String picUrl = getIntent().getStringExtra("pic_url"),sex=getIntent().getStringExtra("sex");
        // Picks the default resource passed to ImageLoader: "1" gives icon_women_default, "2"
        // gives icon_man_default, and any other value, including a missing extra, gives the plain
        // background.
        int defaultResId= "1".equals(sex) ? R.drawable.icon_women_default : "2".equals(sex) ? R.drawable.icon_man_default : R.drawable.background;
        ImageLoader.showImage(image,picUrl,ScreenUtils.getScreenWidth(),ScreenUtils.getScreenHeight(),defaultResId);
    }
}
