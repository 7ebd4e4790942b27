/*
 * Runs the red envelope screen. On creation it requests the current user's envelope state and
 * stores the ad id, ad image and countdown from the reply. handleStatus then switches between the
 * ad, countdown, start button, end view and popup states by the reply code. Tapping grab works
 * only while canGrab is set: it shows the popup and sends a create request with the current ad id,
 * and that reply brings the next ad and counter and runs the same state switch. One CountDownTimer
 * at a time drives the countdown text and shows the start button when it finishes; it is cancelled
 * on destroy.
 */
package com.galrarel.android.hotchat.activity.circleout.red_packets;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.circleout.ShareInfoActivity;
import com.galrarel.android.hotchat.activity.my_wallet.WalletActivity;
import com.galrarel.android.hotchat.core.api.ApiUrls;
import com.galrarel.android.hotchat.core.api.RedBagApi;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.News.AdPageResponse;
import com.galrarel.android.hotchat.core.model.News.AdResponse;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.StringUtils;

public class GrabRedEnvelopeActivity extends BaseActivity implements View.OnClickListener, GrabRedEnvelopePopup.GrabActionListener {

    /**
     * Ad id from the latest reply; it is sent with the grab request and replaced by the next ad's
     * id after each grab.
     */
    private String newsId;
    private TextView countdownText;
    private GrabRedEnvelopePopup envelopeDialog;
    private EnvelopeCountDownTimer countDownTimer;
    /**
     * Seconds for the next countdown, taken from the counter field of each reply.
     */
    private int countdownSeconds;
    /**
     * Gates the grab button: it is cleared on each accepted tap and set again from the ad image
     * load in showAd.
     */
    private boolean canGrab;
    private String adUrl;
    /**
     * Taken from the grab reply's hasNext value. Above zero shows the next ad and a countdown;
     * otherwise the end view is shown.
     */
    private int remainingCount;
    /**
     * Holds the money value of the last grab reply, which is handed to the popup when the reply
     * code selects the amount state.
     */
    private String redPacketId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab_red_envelope);

        findViewById(R.id.red_envelope_back).setOnClickListener(this);
        findViewById(R.id.red_envelope_reprint).setOnClickListener(this);
        findViewById(R.id.grab_red_envelope).setOnClickListener(this);
        findViewById(R.id.look_rank_list).setOnClickListener(this);
        countdownText = (TextView) findViewById(R.id.envelope_time);
        // Built before the request so handleStatus can use the popup as soon as the first reply
        // arrives.
        envelopeDialog = new GrabRedEnvelopePopup(this, this);
        requestEnvelopeInfo();
    }

    private void requestEnvelopeInfo() {

        RedBagApi.getRedBag(EncryptedConstants.encryptedKey, CurrentUserManager.getCurrentUser().getUserId()).execute(this.<AdResponse>addCallback(new RequestCallback<AdResponse>() {
            @Override
            public void onRequestSuccess(AdResponse response) {
                // The fields are set before handleStatus because its branches read
                // countdownSeconds and adUrl.
                newsId = response.getAdInfo().getAdId();
                countdownSeconds = response.getCounter();
                adUrl = response.getAdInfo().getPic();
                handleStatus(response.getResCode());
                // Both the success and failure paths pass this callback to removeCallback, pairing
                // the addCallback wrapper that registered it.
                removeCallback(this);
            }

            @Override
            public void onRequestFailure(AdResponse response) {
                removeCallback(this);
            }
        }));

    }

    /**
     * A code not listed here leaves the screen unchanged. The 160003 branch always restarts the
     * countdown. The 160004 branch starts it only for a positive count and otherwise shows the
     * start button at once. The 160005 branch hides everything except the end view.
     */
    private void handleStatus(String status) {
        if ("160000".equals(status)) {
            envelopeDialog.showAmountState(redPacketId);
        } else if ("160001".equals(status)) {
            envelopeDialog.showNoAdState();
        } else if ("160002".equals(status)) {
            showEnvelopeState();
        } else if ("160003".equals(status)) {
            showAd();
            findViewById(R.id.red_envelope_countdown).setVisibility(View.VISIBLE);
            findViewById(R.id.end_envelope).setVisibility(View.GONE);
            findViewById(R.id.start_envelope).setVisibility(View.GONE);
            startCountdown();
        } else if ("160004".equals(status)) {
            if (countdownSeconds > 0) {
                findViewById(R.id.red_envelope_countdown).setVisibility(View.VISIBLE);
                findViewById(R.id.start_envelope).setVisibility(View.GONE);
                startCountdown();
            } else {
                findViewById(R.id.start_envelope).setVisibility(View.VISIBLE);
                findViewById(R.id.red_envelope_countdown).setVisibility(View.GONE);
            }
            findViewById(R.id.end_envelope).setVisibility(View.GONE);
            showAd();
        } else if ("160005".equals(status)) {
            findViewById(R.id.envelope_ad).setVisibility(View.GONE);
            findViewById(R.id.red_envelope_countdown).setVisibility(View.GONE);
            findViewById(R.id.start_envelope).setVisibility(View.GONE);
            findViewById(R.id.end_envelope).setVisibility(View.VISIBLE);
        }
    }

    private void grabEnvelope() {
        // Sends newsId from the previous reply, so the grab names the ad that was on screen.
        RedBagApi.createRedBag(EncryptedConstants.encryptedKey, CurrentUserManager.getCurrentUser().getUserId(), newsId).execute(this.<AdPageResponse>addCallback(new RequestCallback<AdPageResponse>() {
            @Override
            public void onRequestSuccess(AdPageResponse response) {
                redPacketId = response.getMoney();
                newsId = response.getNextAd().getAdId();
                adUrl = response.getNextAd().getPic();
                countdownSeconds = response.getCounter();
                remainingCount = response.getHasNext();
                // The reply fields are stored first, so both handleStatus and showEnvelopeState
                // see the next ad, counter and remaining count.
                handleStatus(response.getResCode());

                // Runs after handleStatus whatever the reply code, so remainingCount settles the
                // final choice between the next ad with a countdown and the end view.
                showEnvelopeState();
                removeCallback(this);
            }

            @Override
            public void onRequestFailure(AdPageResponse response) {
                removeCallback(this);
            }
        }));
    }

    /**
     * 倒计时结束后, 开始按钮显示
     */
    class EnvelopeCountDownTimer extends CountDownTimer {

        public EnvelopeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Reaches the same layout that the 160004 branch shows when the counter is zero:
            // countdown hidden, start button shown.
            findViewById(R.id.red_envelope_countdown).setVisibility(View.GONE);
            findViewById(R.id.start_envelope).setVisibility(View.VISIBLE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, so 4500 ms left shows as 4 seconds.
            countdownText.setText(DurationFormatter.formatDuration(Long.valueOf(millisUntilFinished / 1000).intValue()));
        }

    }

    /**
     * The ad view is shown even when there is no URL; in that case no image is requested and
     * canGrab keeps its value. The image is sized to the screen width minus 40dp, by 120dp.
     */
    private void showAd() {
        findViewById(R.id.envelope_ad).setVisibility(View.VISIBLE);
        if (!StringUtils.isEmpty(adUrl)) {

            // canGrab takes the value returned by displayImage and becomes true again when the
            // loaded callback fires.
            canGrab = ImageLoader.displayImage(findViewById(R.id.envelope_ad), UploadResponse.buildUrl(adUrl),
                    ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(40), ScreenUtils.dpToPx(120), new ImageLoader.Callback() {
                        @Override
                        public void onLoaded() {
                            canGrab = true;
                        }
                    });
        }
    }

    /**
     * Shared by the grab reply and status 160002; both depend on remainingCount having been set
     * beforehand.
     */
    private void showEnvelopeState() {
        if (remainingCount > 0) {
            showAd();
            findViewById(R.id.start_envelope).setVisibility(View.GONE);
            findViewById(R.id.red_envelope_countdown).setVisibility(View.VISIBLE);
            startCountdown();
        } else {
            findViewById(R.id.envelope_ad).setVisibility(View.GONE);
            findViewById(R.id.red_envelope_countdown).setVisibility(View.GONE);
            findViewById(R.id.start_envelope).setVisibility(View.GONE);
            findViewById(R.id.end_envelope).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The timer exists only after the first startCountdown, hence the null check.
     */
    public void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onWalletAdClick(GrabRedEnvelopePopup popup) {
        envelopeDialog.dismiss();
        Intent intent = new Intent();
        intent.setClass(GrabRedEnvelopeActivity.this, WalletActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onRankingClick(GrabRedEnvelopePopup popup) {
        envelopeDialog.dismiss();
        Intent intent = new Intent();
        intent.setClass(GrabRedEnvelopeActivity.this, RankListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void startCountdown() {
        // Cancelling first keeps a single timer writing to countdownText. For example, 30 seconds
        // gives a 30000 ms timer that ticks every 1000 ms.
        cancelTimer();
        countDownTimer = new EnvelopeCountDownTimer(countdownSeconds * 1000, 1000);
        countDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.red_envelope_back:
                finish();
                break;
            // Opens the share screen with a title from string resources, a flag extra of "1" and
            // the red packet share URL.
            case R.id.red_envelope_reprint:
                Intent intent = new Intent();
                intent.setClass(GrabRedEnvelopeActivity.this, ShareInfoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("share_title", LibApplication.getStringRes(R.string.advertising_dropped));
                intent.putExtra("share_from_red_packet", "1");
                intent.putExtra("share_blog_url", ApiUrls.RED_PACKET_SHARE_URL);
                startActivity(intent);
                break;
            case R.id.grab_red_envelope:
                // Clearing canGrab before the request makes later taps do nothing until the next
                // ad image loads.
                if (canGrab) {
                    envelopeDialog.showFullWidthDropDown(getContentView());
                    canGrab = false;
                    grabEnvelope();
                }
                break;
            case R.id.look_rank_list:
                // Opens the same ranking screen as the popup's ranking action, but there is no
                // popup to dismiss here.
                Intent rankIntent = new Intent();
                rankIntent.setClass(GrabRedEnvelopeActivity.this, RankListActivity.class);
                rankIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(rankIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so its ticks and finish no longer update this screen's views after it is
        // destroyed.
        cancelTimer();
    }
}
