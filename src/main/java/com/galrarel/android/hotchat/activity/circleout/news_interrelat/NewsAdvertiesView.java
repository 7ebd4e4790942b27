/*
 * Shows the advertisement attached to a news post in one of three layouts and, after a countdown,
 * reports the view to the server so the user earns a reward. bindAdvertise picks one picture at
 * random, fills the layout for the ad type and records whether the picture is loaded;
 * restartAdCycle starts the CountdownHandler only once that is true and while no report has
 * succeeded, and stopAdCycle cancels and resets it. When the countdown ends the lookAd request
 * sends user, ad, post and location values; success shows the reward, enables the view-ad button
 * and ends further reports. The context must be an Activity that is also a BaseActivity, as the
 * casts require.
 */
package com.galrarel.android.hotchat.activity.circleout.news_interrelat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.circleout.ShowAdvertiseActivity;
import com.galrarel.android.hotchat.activity.register.CountdownHandler;
import com.galrarel.android.hotchat.helper.ProvinceHelper;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.core.model.News.IncomeSummary;
import com.galrarel.android.hotchat.core.model.News.NewsContentsResultModel;
import com.galrarel.android.hotchat.lib.util.NumberParser;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.server.LocationHelper;

import java.util.Random;

public class NewsAdvertiesView extends LinearLayout implements View.OnClickListener,CountdownHandler.CountdownFinishListener{

    private RelativeLayout advertiseOneLayout;
    private RelativeLayout advertiseTwoLayout;
    private LinearLayout advertiseThreeLayout;
    private CountdownHandler handler;
    /**
     * Stays true until a lookAd request succeeds, after which restartAdCycle no longer starts the
     * countdown; a failed request leaves it true so a later cycle retries.
     */
    private boolean lookupPending = true;
    /**
     * Read once when the view is built; the gender is parsed to a number and back to text, and any
     * city code other than "0000" is replaced by its province name from ProvinceHelper.
     */
    private String userId = CurrentUserManager.getCurrentUser().getUserId(),
            userToken = CurrentUserManager.getCurrentUser().getToken(),
            userGender = String.valueOf(NumberParser.parseInt(CurrentUserManager.getCurrentUser().getGender(), null)),
            userCityCode = !CurrentUserManager.getCurrentUser().getCityCode().equals("0000") ? ProvinceHelper.provinceNames.get(CurrentUserManager.getCurrentUser().getCityCode()) :"";
    /**
     * Stay 0 when no last location existed at inflate time, and are sent as text such as "0.0".
     */
    double longitude = 0 ,latitude = 0;
    /**
     * adLink holds the advertisement's ad id and adId its plan id, both passed to lookAd.
     */
    private String adLink,adId;
    private String blogId;
    private String newsOwner;
    private String blogSiteId;
    private Context context;
    private String haveClickedAd="0";  //是否已点击广告：0 未点击，1 已点击
    private NewsContentsResultModel newsModel;
    private boolean imageLoaded; // has advertise image been loaded? used to track whether it's possible to make lookup

    /**
     * The flag reaches ShowAdvertiseActivity as have_click_advertising on the next tap.
     */
    public void markAdClicked() {
        this.haveClickedAd = "1";
    }

    public NewsAdvertiesView(Context context){
        super(context);
        this.context = context;
    }
    public NewsAdvertiesView(Context context,AttributeSet attrs){
        super(context,attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        advertiseOneLayout = (RelativeLayout) findViewById(R.id.news_advertise_one);
        advertiseTwoLayout = (RelativeLayout) findViewById(R.id.news_advertise_two);
        advertiseThreeLayout = (LinearLayout) findViewById(R.id.news_advertise_three);
        findViewById(R.id.text_news_info_advertise).setOnClickListener(this);
        //查看广告默认为不可点击状态
        findViewById(R.id.text_news_info_advertise).setEnabled(false);
        // The countdown calls back onCountdownFinished on this view; the location is captured once
        // here, not at request time.
        handler = new CountdownHandler((Activity)context);
        handler.setCountdownFinishListener(this);
        if (LocationHelper.getLastLocation()!=null){
            longitude = LocationHelper.getLastLocation().longitude;
            latitude = LocationHelper.getLastLocation().latitude;
        }
    }

    /**
     * An ad is shown only when it exists and hasUserId is false; the post owner, site id and
     * blogId are stored in every case for the request and the tap. An empty picture list makes
     * nextInt throw.
     */
    public void bindAdvertise(String blogId,final NewsContentsResultModel model) {
        this.newsModel=model;
        final NewsContentsResultModel.AdvertiseInfo advertiseModel = model.getContent().getAdvertise();
        if (advertiseModel != null && !advertiseModel.hasUserId()) {//是否有广告
            findViewById(R.id.text_news_info_advertise).setVisibility(View.VISIBLE);
            Random ran = new Random();
            // Uniform index into the picture list, for example 0 to 2 for three pictures; this
            // local shadows the adId field.
            int adId = ran.nextInt(advertiseModel.getPicList().size());
            String adPic = advertiseModel.getPicList().get(adId).getAdPic();
            String originality = advertiseModel.getPicList().get(adId).getOriginality();
            String adDescription = advertiseModel.getPicList().get(adId).getDescription();
            if (advertiseModel.getAdType().equals("0")) {
                //左图右字
                advertiseOneLayout.setVisibility(View.VISIBLE);
                ImageLoader.showImage(findViewById(R.id.iv_wb_advertise_one), UploadResponse.buildUrl(adPic), ScreenUtils.dpToPx(80), ScreenUtils.dpToPx(80), 0);
                // The two small layouts count as loaded as soon as the image request is issued.
                imageLoaded = true;
                ((TextView) findViewById(R.id.tv_promotion_one)).setText(originality);
                ((TextView) findViewById(R.id.promotion_title_one)).setText(adDescription);
            } else if (advertiseModel.getAdType().equals("1")) {
                advertiseTwoLayout.setVisibility(View.VISIBLE);
                ImageLoader.showImage(findViewById(R.id.iv_wb_advertise_two), UploadResponse.buildUrl(adPic), ScreenUtils.dpToPx(100), ScreenUtils.dpToPx(80), 0);
                imageLoaded = true;
                ((TextView) findViewById(R.id.promotion_title_two)).setText(adDescription);
            } else {
                //大图模式下方广告信息
                advertiseThreeLayout.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.txt_company_name)).setText(advertiseModel.getAdName());
                // For the large layout the flag starts from displayImage's result and the callback
                // sets it once the picture arrives, so restartAdCycle can start counting only
                // after that.
                imageLoaded = ImageLoader.displayImage(findViewById(R.id.iv_wb_advertise_three), UploadResponse.buildUrl(adPic), ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(40), ScreenUtils.dpToPx(80), new ImageLoader.Callback() {
                    @Override
                    public void onLoaded() {
                        imageLoaded = true;
                    }
                });
            }
            this.adLink = advertiseModel.getAdId();
            this.adId = advertiseModel.getPlanId();
        }
        newsOwner = model.getContent().getOwner();
        blogSiteId = model.getContent().getSiteId();
        this.blogId = blogId;
    }

    /**
     * Removing message 2 before sending it keeps at most one pending, so repeated calls do not
     * start parallel countdowns.
     */
    public void restartAdCycle(){
        if (imageLoaded && lookupPending) {
            handler.removeMessages(2);
            handler.sendEmptyMessage(2);
        }
    }

    public void stopAdCycle(){
        handler.removeMessages(2);
        handler.resetCountdown();
    }

    /**
     * 查看广告
     */
    public void getLookAdvertiseInfo(){
        // The callback is registered with the activity and removed in both outcomes; both kinds of
        // response are cast to IncomeSummary.
        NewsApi.lookAd(userId, userToken, userGender, userCityCode, adId, adLink, newsOwner, blogSiteId, blogId, longitude+"", latitude+"").execute(((BaseActivity) context).addCallback(new RequestCallback() {
            public void handleSuccess(IncomeSummary incomeSummary) {
                ToastUtils.showAdRewardToast("0", incomeSummary.getIncome());
                // The view-ad button becomes usable only after the reward is granted.
                findViewById(R.id.text_news_info_advertise).setEnabled(true);
                ((BaseActivity) context).removeCallback(this);
                lookupPending = false;
            }

            public void handleFailure(IncomeSummary incomeSummary) {
                ToastUtils.showToastText(incomeSummary.getInfo());
                ((BaseActivity) context).removeCallback(this);
            }

            @Override
            public void onRequestFailure(BaseResponse response) {
                handleFailure((IncomeSummary) response);
            }

            @Override
            public void onRequestSuccess(BaseResponse response) {
                handleSuccess((IncomeSummary) response);
            }
        }));
    }
    @Override
    public void onCountdownFinished() {
        getLookAdvertiseInfo();
    }

    /**
     * Requires a prior bindAdvertise, since newsModel is read. The flags bring an existing
     * ShowAdvertiseActivity in the task to the top, closing activities above it, and the result
     * returns to the activity with request code 1.
     */
    @Override
    public void onClick(View v) {
        //跳转到广告页面
        Intent intent = new Intent();
        intent.setClass(context, ShowAdvertiseActivity.class);
        intent.putExtra("news_advertise_model", newsModel.getContent().getAdvertise());
        intent.putExtra("blogid", blogId);
        intent.putExtra("blog_siteid", blogSiteId);
        intent.putExtra("longitude", longitude);
        intent.putExtra("latitude", latitude);
        intent.putExtra("latitude", latitude);
        intent.putExtra("news_owner", newsOwner);
        intent.putExtra("have_click_advertising", haveClickedAd);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ((Activity) context).startActivityForResult(intent, 1);
    }
}
