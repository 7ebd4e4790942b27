/*
 * Fills an ad block with one picture picked at random, places it in one of three layout variants
 * chosen by the ad type, and keeps the surrounding news context for later. When the ad container
 * is tapped, the stored ad and context go as extras to the ad detail screen, started for a result.
 * The container starts disabled and only becomes tappable when bind is called with clickAdvertise
 * true, which also marks the ad as clicked. bind reads child views, so it must run after
 * inflation.
 */
package com.galrarel.android.hotchat.activity.circleout.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.circleout.ShowAdvertiseActivity;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.model.News.NewsContentsResultModel;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;

import java.util.Random;

public class PicNewsAdvitiseView extends LinearLayout implements View.OnClickListener {
    public PicNewsAdvitiseView(Context context) {
        super(context);
    }

    public PicNewsAdvitiseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PicNewsAdvitiseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Filled only by bind and sent unchanged as extras in onClick.
     */
    private String blogId;
    private String blogSiteId;
    private String newsOwner;
    /**
     * Held as the string "0" or "1" rather than a boolean and passed on as is under
     * have_click_advertising.
     */
    private String haveClickAdvertising;
    private NewsContentsResultModel.AdvertiseInfo advertise;
    private double longitude = 0.0f;
    private double latitude = 0.0f;

    {
        // Runs before each constructor body, so every new view starts unclicked.
        haveClickAdvertising = "0";  //默认否
    }

    public void markClicked(){
        haveClickAdvertising = "1";
    }

    public void bind(NewsContentsResultModel.AdvertiseInfo advertise, String newsOwner, String blogSiteId, String blogid, double longitude, double latitude, boolean clickAdvertise) {
        this.advertise = advertise;
        this.newsOwner = newsOwner;
        this.blogSiteId = blogSiteId;
        this.blogId = blogid;
        this.longitude = longitude;
        this.latitude = latitude;

        Random random = new Random();
        // The picture list must hold at least one entry, since nextInt throws for a bound of zero;
        // with three pictures the index is 0, 1 or 2, and the same index feeds the image, original
        // text and description.
        int index = random.nextInt(advertise.getPicList().size());
        String pic_url = advertise.getPicList().get(index).getAdPic();
        String e_title = advertise.getPicList().get(index).getOriginality();
        String p_title = advertise.getPicList().get(index).getDescription();
        TextView tv = (TextView) findViewById(R.id.company_name);
        tv.setText(advertise.getAdName());
        // The ad type picks which block is shown; getAdType must not be null, and any value other
        // than "0" or "1" falls into the large-image case.
        if (advertise.getAdType().equals("0")) {    //1图左标题右
            this.findViewById(R.id.news_info_advertise_one).setVisibility(View.VISIBLE);

            ImageLoader.showImage(findViewById(R.id.iv_wb_advertise_one), UploadResponse.buildUrl(pic_url), ScreenUtils.dpToPx(80.0F), ScreenUtils.dpToPx(80.0F), 0);

            TextView tv_promotion = (TextView) findViewById(R.id.tv_promotion_one);
            tv_promotion.setText(e_title);

            TextView tv_promotion_title = (TextView) findViewById(R.id.promotion_title_one);
            tv_promotion_title.setText(p_title);
        } else if (advertise.getAdType().equals("1")) {
            this.findViewById(R.id.news_info_advertise_two).setVisibility(View.VISIBLE);

            ImageLoader.showImage(findViewById(R.id.iv_wb_advertise_two), UploadResponse.buildUrl(pic_url), ScreenUtils.dpToPx(100.0F), ScreenUtils.dpToPx(80.0F), 0);
            TextView tv_promotion_title = (TextView) findViewById(R.id.promotion_title_two);
            tv_promotion_title.setText(p_title);
        } else { //3大图
            this.findViewById(R.id.iv_wb_advertise_three).setVisibility(View.VISIBLE);
            // The width is the screen width less 40dp; for example, a 1080px screen at 3x density
            // gives 1080 - 120 = 960px.
            ImageLoader.showImage(findViewById(R.id.iv_wb_advertise_three), UploadResponse.buildUrl(pic_url), ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(40.0F), ScreenUtils.dpToPx(80.0F), 0);
        }


        // Only this branch enables the container, so an ad bound with clickAdvertise false never
        // opens the detail screen; the time label is also swapped for the click explanation.
        if(clickAdvertise){
            enableAdvertiseClick();
            markClicked();
            this.findViewById(R.id.advertise_time).setVisibility(View.GONE);
            this.findViewById(R.id.advertise_explain).setVisibility(View.VISIBLE);
            ((TextView)this.findViewById(R.id.advertise_explain)).setText(LibApplication.getStringRes(R.string.click_adver_info));
        }

    }

    public void enableAdvertiseClick() {
        this.findViewById(R.id.news_info_advertise).setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // The context must be an Activity, because the result is requested through it with request
        // code 1.
        Intent intent = new Intent();
        intent.setClass(getContext(), ShowAdvertiseActivity.class);
        intent.putExtra("news_advertise_model", advertise);
        intent.putExtra("blogid", blogId);
        intent.putExtra("blog_siteid",blogSiteId);
        intent.putExtra("longitude",longitude);
        intent.putExtra("latitude",latitude);
        intent.putExtra("news_owner",newsOwner);
        intent.putExtra("have_click_advertising",haveClickAdvertising);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); // we do not want multiple instances of the ShowAdvertiseActivity
        ((Activity) getContext()).startActivityForResult(intent, 1);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.news_info_advertise).setOnClickListener(this);
        // Taps are ignored until enableAdvertiseClick runs during a qualifying bind.
        findViewById(R.id.news_info_advertise).setEnabled(false);
    }
}
