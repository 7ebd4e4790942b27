/*
 * Shows a news item's photos in a pager, with collect, share, report, comment and owner-profile
 * actions, and an optional advertisement page at the end that triggers a reward request after a
 * countdown. onCreate reads ids from the intent, restores the collect state from
 * CollectionBlogStore, takes the last known location and calls loadNewsContents. loadNewsContents
 * builds the pager adapter and, when the response carries an advertise without a user id, appends
 * an empty PhotoItem as the ad slot. onPageSelected starts the countdown on the ad page and stops
 * it elsewhere. When the countdown finishes, reportNewsView calls lookAd and enables the ad's
 * click. Collect and cancel flip collected only on success, keeping the button and the two-way
 * store entries in step.
 */
package com.galrarel.android.hotchat.activity.circleout;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.circleout.view.PicNewsAdvitiseView;
import com.galrarel.android.hotchat.activity.circleout.view.PictureNewsView;
import com.galrarel.android.hotchat.activity.friendscircle.ReportActivity;
import com.galrarel.android.hotchat.activity.friendscircle.ui.FriendCircleViewPager2;
import com.galrarel.android.hotchat.activity.register.CountdownHandler;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.cache2.CollectionBlogStore;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.News.AyaRecord;
import com.galrarel.android.hotchat.core.model.News.IncomeSummary;
import com.galrarel.android.hotchat.core.model.News.NewsContentsResultModel;
import com.galrarel.android.hotchat.core.model.News.StoreListModel;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.helper.ProvinceHelper;
import com.galrarel.android.hotchat.lib.util.NumberParser;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.RecycleViewPager2;
import com.galrarel.android.hotchat.server.LocationHelper;

import java.util.List;

/**
 * <p>图集页</p>
 */
public class PictureNewsActivity extends BaseActivity
    implements ViewPager.OnPageChangeListener, View.OnClickListener,
    CountdownHandler.CountdownFinishListener {
  private PictureNewsPagerAdapter pagerAdapter;
  private FriendCircleViewPager2 picPager;
  private ImageView avatarView; //头像
  private TextView nickView; //昵称
  /**
   * Read once at construction, like token below, and used for showNews, collect and cancel
   * requests.
   */
  private String loginUserId = CurrentUserManager.getCurrentUser().getUserId();
  private String blogId = "";
  private String newsStatusFlag;
  private String siteId = "";
  private CountdownHandler timerHandler;
  /**
   * Set when an ad page is added and cleared when the countdown finishes, so revisiting the ad
   * page does not start the countdown again.
   */
  private boolean timerEnabled = false;
  private double latitude = 0;
  private double longitude = 0;
  /**
   * When true, the last pager position is the ad slot. Both onPageSelected and createItemView rely
   * on this.
   */
  private boolean hasAdPage = false;
  private NewsContentsResultModel.AdvertiseInfo advertise;
  private String adSource;
  private String adCampaignId;
  /**
   * Set when the countdown finishes and passed to the ad view's bind. Only views created after
   * that point receive true.
   */
  private boolean reloadRequested;
  private PicNewsAdvitiseView advertiseView;
  private NewsContentsResultModel newsContents;
  private Boolean collected = false;
  private String collectType = "5";
  private String collectId = "";
  private String token = CurrentUserManager.getCurrentUser().getToken();
  /**
   * The client version goes through NumberParser.parseInt and back to text before being sent with
   * lookAd.
   */
  private String clientVersion =
      String.valueOf(NumberParser.parseInt(CurrentUserManager.getCurrentUser().getClientVersion(), null));
  /**
   * Empty when the province id equals "0000"; otherwise it is the name
   * ProvinceHelper.provinceNames maps to that id. Sent as the channel in lookAd.
   */
  private String channel = CurrentUserManager.getCurrentUser().getProvinceId().equals("0000") ? ""
      : ProvinceHelper.provinceNames.get(CurrentUserManager.getCurrentUser().getProvinceId());
  /**
   * owner, ownerUserId and ownerType stay null until loadNewsContents succeeds.
   */
  private String owner;
  private String ownerUserId;
  private String ownerType;
  private AyaRecord collectRequest;

  public void startAutoPlay() {
    // Any pending message 5 is removed before one is sent, so repeated calls do not start parallel
    // countdown chains.
    timerHandler.removeMessages(5);
    timerHandler.sendEmptyMessage(5);
  }

  /**
   * Called when leaving the ad page and from onPause. The countdown is reset, so the next visit
   * starts it over.
   */
  public void stopAutoPlay() {
    timerHandler.removeMessages(5);
    timerHandler.resetCountdown();
  }

  //请求新闻网页内容
  public void loadNewsContents() {
    NewsApi.showNews(loginUserId, blogId, siteId, latitude, longitude)
        .execute(addCallback(new RequestCallback() {
          public void onSuccess(NewsContentsResultModel response) {
            newsContents = response;
            List<NewsContentsResultModel.PhotoItem> items = response.getContent().getPhotos();
            // The ad slot is added only when an advertise is present and hasUserId is false.
            if (response.getContent().getAdvertise() != null
                && !response.getContent().getAdvertise().hasUserId()) {
              advertise = response.getContent().getAdvertise();
              adCampaignId = advertise.getAdId();
              adSource = advertise.getPlanId();
              timerEnabled = true;
              hasAdPage = true;
              // Appending an empty item makes the ad the last position. For example, 4 photos give
              // a count of 5 with the ad at index 4.
              items.add(new NewsContentsResultModel.PhotoItem());
            }
            //头像,昵称
            ImageLoader.showImage(avatarView, UploadResponse.buildUrl(response.getContent()
                        .getUserInfo()
                        .getPhoto()), 36, 36,
                R.drawable.public_defaoult);
            nickView.setText(response.getContent().getUserInfo().getNickname());
            // The adapter is created only on success. Until then pagerAdapter is null, which
            // onPageSelected avoids because hasAdPage is checked first.
            pagerAdapter = new PictureNewsPagerAdapter(items);
            owner = response.getContent().getOwner();
            ownerType = response.getContent().getUserType();
            ownerUserId = response.getContent().getIndexInfo().getOwner();

            picPager.setAdapter(pagerAdapter);
            removeCallback(this);
          }

          public void onFailure(NewsContentsResultModel response) {
            removeCallback(this);
          }

          @Override public void onRequestFailure(BaseResponse response) {
            onFailure((NewsContentsResultModel) response);
          }

          @Override public void onRequestSuccess(BaseResponse response) {
            onSuccess((NewsContentsResultModel) response);
          }
        }));
  }

  @Override public void onCountdownFinished() {
    timerEnabled = false;
    reloadRequested = true;
    reportNewsView();
  }

  public void reportNewsView() {
    // The location is turned into text by concatenation, so a missing location is sent as "0.0".
    NewsApi.lookAd(CurrentUserManager.getCurrentUser().getUserId(), token, clientVersion, channel,
        adSource, adCampaignId, owner, siteId, blogId, "" + latitude, "" + longitude
    ).execute(addCallback(new RequestCallback() {
      public void onSuccess(IncomeSummary response) {
        // The ad's click is enabled only after the reward request succeeds. advertiseView was set
        // when the ad page was selected.
        ToastUtils.showAdRewardToast("1", response.getIncome());
        advertiseView.enableAdvertiseClick();
        removeCallback(this);
      }

      public void onFailure(IncomeSummary response) {
        removeCallback(this);
      }

      @Override public void onRequestFailure(BaseResponse response) {
        onFailure((IncomeSummary) response);
      }

      @Override public void onRequestSuccess(BaseResponse response) {
        onSuccess((IncomeSummary) response);
      }
    }));
  }

  public void collectNews() {
    // collectRequest must already be built; onClick creates it just before calling this.
    NewsApi.uploadStore(collectRequest).execute(addCallback(new RequestCallback() {
      public void onSuccess(StoreListModel response) {
        findViewById(R.id.icon_collect).setSelected(true);
        collected = true;
        collectId = response.getStoreId();
        // Stores the mapping both ways. onCreate checks both keys to restore the selected state,
        // and cancelCollect removes both.
        CollectionBlogStore.put(blogId, collectId);
        CollectionBlogStore.put(collectId, blogId);
        ToastUtils.showToast(R.string.collect_succeed);
        removeCallback(this); // 每次请求结束都要移除回调
      }

      public void onFailure(StoreListModel response) {
        ToastUtils.showToast(R.string.collect_failure);
        removeCallback(this);
      }

      @Override public void onRequestFailure(BaseResponse response) {
        onFailure((StoreListModel) response);
      }

      @Override public void onRequestSuccess(BaseResponse response) {
        onSuccess((StoreListModel) response);
      }
    }));
  }

  public void cancelCollect() {
    // Uses the collectId restored in onCreate or returned by the last successful collect.
    NewsApi.cancelStore(loginUserId, collectId).execute(addCallback(new RequestCallback<BaseResponse>() {
      @Override public void onRequestFailure(BaseResponse response) {
        ToastUtils.showToast(R.string.cancel_failed);
        removeCallback(this);
      }

      @Override public void onRequestSuccess(BaseResponse response) {
        findViewById(R.id.icon_collect).setSelected(false);
        collected = false;
        CollectionBlogStore.remove(blogId);
        CollectionBlogStore.remove(collectId);
        ToastUtils.showToast(R.string.cancel_collect);
        removeCallback(this);
      }
    }));
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any result for request code 1 marks the ad as clicked; the result code and data are ignored.
    if (requestCode == 1) {
      advertiseView.markClicked();
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.icon_collect:
        // The flag flips only when a request succeeds, so the next tap sends the opposite request.
        if (collected) {
          cancelCollect();
        } else {
          AyaRecord.MediaData mediaData =
              new AyaRecord.MediaData(owner, blogId, "", "", "", "", "");
          collectRequest = new AyaRecord(loginUserId, collectType, mediaData);
          collectNews();
        }
        break;
      case R.id.icon_share:
        // Sharing is ignored until the news contents have loaded.
        if (newsContents == null) {
          break;
        }
        Intent shareIntent = new Intent();
        shareIntent.setClass(this, ShareInfoActivity.class);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        shareIntent.putExtra("blog_id", blogId);
        shareIntent.putExtra("share_title", newsContents.getContent().getTitle());
        shareIntent.putExtra("share_photo_url", newsContents.getContent().getPic());
        shareIntent.putExtra("share_from_news", "share_from_news");
        shareIntent.putExtra("share_type", "2");
        shareIntent.putExtra("share_blog_url", newsContents.getContent().getArticleUrl());
        startActivity(shareIntent);
        break;
      case R.id.icon_report:
        Intent reportIntent = new Intent(this, ReportActivity.class);
        reportIntent.putExtra("blog_id", blogId);
        reportIntent.putExtra("owner", owner);
        reportIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(reportIntent);
        break;
      case R.id.iv_webView_back:
        // When the caller passed update_news_statues_flag, the blog id is returned with RESULT_OK.
        // The back key in onKeyDown does the same.
        if (!StringUtils.isEmpty(newsStatusFlag)) {
          Intent intent = new Intent();
          intent.putExtra("blogid", blogId);
          setResult(RESULT_OK, intent);
        }
        finish();
        break;
      case R.id.public_ower_info:
        Intent intent = new Intent(this, PubHomPageActivity.class);
        intent.putExtra("usrid", ownerUserId);
        intent.putExtra("usertype", ownerType);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        break;
      case R.id.input_box_send:
        Intent commentIntent = new Intent(this, PicNewsCommentActivity.class);
        commentIntent.putExtra("blogid", blogId);
        commentIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(commentIntent);
        break;
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_picture_news_webview);
    timerHandler = new CountdownHandler(this);
    timerHandler.setCountdownFinishListener(this);
    blogId = getIntent().getStringExtra("blogid");
    if (getIntent().getStringExtra("blog_siteid") != null) {
      siteId = getIntent().getStringExtra("blog_siteid");
    }
    if (getIntent().getStringExtra("update_news_statues_flag") != null) {
      newsStatusFlag = getIntent().getStringExtra("update_news_statues_flag");
    }
    findViewById(R.id.iv_webView_back).setOnClickListener(this);

    findViewById(R.id.public_ower_info).setOnClickListener(this);
    findViewById(R.id.input_box_send).setOnClickListener(this);
    findViewById(R.id.icon_collect).setOnClickListener(this);
    findViewById(R.id.icon_share).setOnClickListener(this);
    findViewById(R.id.icon_report).setOnClickListener(this);
    //头像,昵称
    avatarView = (ImageView) findViewById(R.id.public_head_pic);
    nickView = (TextView) findViewById(R.id.comment_news_info_nick);
    picPager = (FriendCircleViewPager2) findViewById(R.id.viewpager_news_pic);
    picPager.setOnPageChangeListener(this);
    picPager.setCurrentItem(0);
    //set collect
    if (CollectionBlogStore.contains(blogId)) {
      collectId = CollectionBlogStore.get(blogId);
      if (CollectionBlogStore.contains(collectId)) {
        collected = true;
        findViewById(R.id.icon_collect).setSelected(true);
      }
    }
    // Without a last known location, latitude and longitude stay 0 in every request.
    if (LocationHelper.getLastLocation() != null) {
      latitude = LocationHelper.getLastLocation().latitude;
      longitude = LocationHelper.getLastLocation().longitude;
    }
    //加载网页内容
    if (NetworkUtil.isNetworkAvailable()) {
      loadNewsContents();
    } else {
      // When offline, the toolbar is hidden and nothing loads; there is no retry.
      findViewById(R.id.rl_webView_toolbar).setVisibility(View.GONE);
      ToastUtils.showToast(R.string.no_network);
    }
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (!StringUtils.isEmpty(newsStatusFlag)) {
        Intent intent = new Intent();
        intent.putExtra("blogid", blogId);
        setResult(RESULT_OK, intent);
      }
      finish();
      // Returning true stops the default back handling, since finish was already called.
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override public void onPageSelected(int position) {
    // The last position is the ad page only when hasAdPage is set. There the bottom bar is hidden
    // and the ad view is taken from the adapter.
    if (hasAdPage && position == pagerAdapter.getCount() - 1) {
      findViewById(R.id.pic_news_bar).setVisibility(View.GONE);
      advertiseView = (PicNewsAdvitiseView) pagerAdapter.getItemView(position);
      if (timerEnabled) {
        startAutoPlay();
      }
    } else {
      findViewById(R.id.pic_news_bar).setVisibility(View.VISIBLE);
      // Leaving the ad page before the countdown ends stops and resets it.
      if (timerEnabled) {
        stopAutoPlay();
      }
    }
  }

  @Override public void onPageScrollStateChanged(int state) {

  }

  @Override protected void onPause() {
    super.onPause();
    // Nothing restarts the countdown on resume; only selecting the ad page again does.
    stopAutoPlay();
  }

  /**
   * Builds one view per position: a PictureNewsView for photos and a PicNewsAdvitiseView for the
   * ad slot.
   */
  class PictureNewsPagerAdapter extends RecycleViewPager2 {
    List<NewsContentsResultModel.PhotoItem> newsItems;

    public PictureNewsPagerAdapter(List<NewsContentsResultModel.PhotoItem> newsItems) {
      super();
      this.newsItems = newsItems;
    }

    @Override protected View createItemView(int position) {
      View result;
      // Same test as onPageSelected, since newsItems.size() equals getCount() once the list is
      // set.
      if (hasAdPage && position == newsItems.size() - 1) {
        PicNewsAdvitiseView advitiseView =
            (PicNewsAdvitiseView) View.inflate(PictureNewsActivity.this,
                R.layout.activity_pic_news_advertise, null);
        result = advitiseView;
        advitiseView.bind(advertise, owner, siteId, blogId, latitude, longitude, reloadRequested);
      } else {
        PictureNewsView pictureNewsView =
            (PictureNewsView) View.inflate(PictureNewsActivity.this, R.layout.global_picture_news,
                null);
        // Passes a 1-based index and the total. With 4 photos plus an ad, the first photo gets 1
        // of 5, because the total includes the ad slot.
        pictureNewsView.bind(newsItems.get(position), position + 1, newsItems.size());
        result = pictureNewsView;
      }

      return result;
    }

    @Override public int getCount() {
      // Returns zero for a null list, so the pager shows nothing.
      return newsItems != null ? newsItems.size() : 0;
    }
  }
}
