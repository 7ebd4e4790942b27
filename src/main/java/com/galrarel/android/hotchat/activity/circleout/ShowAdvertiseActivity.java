/*
 * Shows an advertisement page in a WebView and reports ad clicks and ad registrations to the
 * server, which answers with the user's income for a reward toast. onCreate reads the ad model,
 * news owner, blog ids and position from the Intent, sets up the WebView and picks the URL from
 * the ad's registration state, status and URL type. The page calls back through a JavaScript
 * object named hotchat. On API 17 and up a HotchatJsBridge is added directly; below that, a script
 * injected after each page load turns calls into prompts that ProgressChromeClient routes to
 * LegacyJsBridge. When haveClickAdvertising is "0", a finished page starts a CountdownHandler, and
 * its clickadAdvertise callback sends the click request. show_alert offers a dialog whose
 * confirmation sends the registration request.
 */
package com.galrarel.android.hotchat.activity.circleout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.register.CountdownHandler;
import com.galrarel.android.hotchat.helper.ProvinceHelper;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.News.IncomeSummary;
import com.galrarel.android.hotchat.core.model.News.NewsContentsResultModel;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.AgeUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.LoadingDialog;
import com.galrarel.android.hotchat.widget.dialog.YesNoDialog;

public class ShowAdvertiseActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener,CountdownHandler.AdvertiseListener {
    private WebView webView;
    private LoadingDialog loadingDialog;
    //广告跳转的地址和入参
    private NewsContentsResultModel.AdvertiseInfo advertiseModel;
    //为"0"时页面加载完后显示倒计时
    private String haveClickAdvertising;
    private CountdownHandler advertiseHandler;
    /**
     * Cleared once the user confirms the reward dialog in HotchatJsBridge, so later show_alert
     * calls on API 17 and up show no dialog.
     */
    private boolean awardEnabled = true;
    /** 用户ID */
    private String userId = CurrentUserManager.getCurrentUser().getUserId();
    /** 用户token */
    private String userToken = CurrentUserManager.getCurrentUser().getToken();
    /** 用户年龄 */
    private String userAge = String.valueOf(AgeUtils.calculateAgeYears(CurrentUserManager.getCurrentUser().getBirthday()));
    /** 用户区域码 */
    private String userAreaCode = CurrentUserManager.getCurrentUser().getAreaCode().equals("0000") ? ""
            : ProvinceHelper.provinceNames.get(CurrentUserManager.getCurrentUser().getAreaCode());
    /** 新闻主人id */
    private String newsOwner = "";
    /** 资讯id */
    private String blogId = "";
    /** 资讯站点id */
    private String blogSiteId = "";
    /** 经度 */
    private String longitude = "0";
    /** 纬度 */
    private String latitude = "0";
    public static final int CLICK_ADVERTISING_INCOME_FLAG = 1;
    /**
     * Intent extra keys shared with the screens that start this one; LONGITUDE and LATITUDE are
     * read as doubles.
     */
    public static final String HAVE_CLICK_ADVERTISING = "have_click_advertising";
    public static final String NEWS_OWNER = "news_owner";
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";
    /**
     * Marks prompt messages that come from the injected script, so onJsPrompt can tell them apart
     * from the page's own prompts.
     */
    private static final String LEGACY_BRIDGE_PREFIX = "hotchat:";
    /**
     * Defines window.hotchat with the same two methods as HotchatJsBridge. Each calls prompt with
     * the prefixed method name as the message, and show_tip also passes its text as the default
     * value. void(0) keeps the javascript: URL from replacing the page content.
     */
    private static final String LEGACY_BRIDGE_SCRIPT = "javascript:window.hotchat={"
            + "show_alert:function(){prompt('" + LEGACY_BRIDGE_PREFIX + "show_alert','');},"
            + "show_tip:function(msg){prompt('" + LEGACY_BRIDGE_PREFIX + "show_tip',String(msg));}"
            + "};void(0);";

    @Override
    public void onClick(View v) {
        // The on-screen back button finishes with RESULT_OK, the same result the hardware back key
        // gives in onKeyDown.
        switch (v.getId()) {
            case R.id.iv_back:
                setResult(Activity.RESULT_OK);
                this.finish();
                break;
            default:
                break;
        }
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_news_advertise);
        // the ad views put the position as doubles
        longitude = String.valueOf(getIntent().getDoubleExtra(LONGITUDE, 0));
        // Missing position extras become "0.0", not the "0" the fields start with.
        latitude = String.valueOf(getIntent().getDoubleExtra(LATITUDE, 0));
        // This activity is registered as the handler's AdvertiseListener, whose clickadAdvertise
        // callback sends the click request.
        advertiseHandler = new CountdownHandler(this);
        advertiseHandler.setAdvertiseListener(this);
        loadingDialog = new LoadingDialog(this, LibApplication.getStringRes(R.string.trying_load));
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        // advertiseModel and haveClickAdvertising are dereferenced later without null checks, so
        // the starting Intent must carry both.
        advertiseModel = (NewsContentsResultModel.AdvertiseInfo) getIntent().getSerializableExtra("news_advertise_model");
        newsOwner = getIntent().getStringExtra(NEWS_OWNER);
        blogId = getIntent().getStringExtra("blogid");
        blogSiteId = getIntent().getStringExtra("blog_siteid");
        haveClickAdvertising =  getIntent().getStringExtra(HAVE_CLICK_ADVERTISING);
        findViewById(R.id.iv_back).setOnClickListener(this);
        webView = (WebView) findViewById(R.id.web_advertise);
        // From API 17, only @JavascriptInterface methods are exposed, so the bridge object is
        // added directly. From 11 to 16 the built-in interfaces named here are removed instead.
        // Below 17 the prompt route through onPageFinished and onJsPrompt is used.
        if (Build.VERSION.SDK_INT >= 17) {
            webView.addJavascriptInterface(new HotchatJsBridge(), "hotchat");
        } else if (Build.VERSION.SDK_INT >= 11) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }

        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        // Consuming every long click stops the WebView's default long-press handling.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setOnKeyListener(this);

        webView.setWebViewClient(new WebViewClient() {

            // Neither message is sent, so a request to resubmit form data gets no answer.
            @Override
            public void onFormResubmission(final WebView view, Message dontResend, Message resend) {}

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page, including pages reached by links, so
                // window.hotchat exists on each of them below API 17.
                if (Build.VERSION.SDK_INT < 17) {
                    view.loadUrl(LEGACY_BRIDGE_SCRIPT);
                }
                // Only "0" shows the timer view and starts the countdown with message 3, and each
                // finished page sends it again.
                if (haveClickAdvertising.equals("0")) {
                    findViewById(R.id.advites_time_info).setVisibility(View.VISIBLE);
                    advertiseHandler.sendEmptyMessage(3);
                }
            }
        });

        // Unregistered ads ("0") whose hlStatus is not "0" load adUrl as it is. Otherwise urlType
        // "0" loads adUrl as it is, and any other urlType appends ?show_reg=0. Example: registered
        // "1" with urlType "1" loads adUrl plus ?show_reg=0. Without a network only a toast is
        // shown and nothing loads.
        if (NetworkUtil.isNetworkAvailable()) {
            if (advertiseModel.getRegistered().equals("0") && !advertiseModel.getHlStatus().equals("0")) {
                webView.loadUrl(advertiseModel.getAdUrl());
            } else {
                if (advertiseModel.getUrlType().equals("0")) {
                    webView.loadUrl(advertiseModel.getAdUrl());
                } else {
                    webView.loadUrl(advertiseModel.getAdUrl() + "?show_reg=0");
                }
            }
        } else {
            ToastUtils.showToast(R.string.no_network);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is hidden at once, but destroy waits for the zoom controls timeout, so the
        // controls' own timer has run out before the WebView goes away.
        if (webView != null) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            long timeout = ViewConfiguration.getZoomControlsTimeout();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.destroy();
                }
            }, timeout);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // While the page has history, back navigates inside the WebView and is consumed here.
        // Otherwise false leaves the key to the normal handling, where onKeyDown closes the
        // screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back that was not used for page history ends the screen with RESULT_OK.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_OK);
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending countdown message and resetting stops the timer while the screen is
        // paused; the next finished page starts it again.
        advertiseHandler.removeMessages(3);
        advertiseHandler.resetCountdown();
    }

    /**
     * Called from onJsPrompt below API 17, not through addJavascriptInterface, with a new instance
     * for each prompt. WebChromeClient callbacks run on the main thread, so the dialog is built
     * directly without runOnUiThread.
     */
    class LegacyJsBridge {
        @JavascriptInterface
        public void show_alert() {
            if (awardEnabled) {
                YesNoDialog dialog = new YesNoDialog(ShowAdvertiseActivity.this);
                dialog.setTitle(LibApplication.getStringRes(R.string.award_money));
                dialog.setListener(new YesNoDialog.OnYesNoListener() {

                    @Override
                    public void onConfirm(YesNoDialog dialog) {
                        registerAdvertise(advertiseModel);
                    }

                    @Override
                    public void onCancel(YesNoDialog dialog) {
                    }
                });
                dialog.show();
            }
        }

        @JavascriptInterface
        public void show_tip(String msg) {
            ToastUtils.showToastText(msg);
        }
    }

    /** 单击广告 */
    public void getAdvertiseInfo(NewsContentsResultModel.AdvertiseInfo advertiseModel) {
        // Sends the click request with the user, ad and news fields. On success, the income in the
        // returned IncomeSummary is shown in a reward toast. Both outcomes remove the callback
        // that addCallback registered, so it is released once the request ends.
        NewsApi.clickAd(userId, userToken, userAge, userAreaCode, advertiseModel.getPlanId(),
                advertiseModel.getAdId(), newsOwner, blogSiteId, blogId, longitude, latitude).execute(
                addCallback(new RequestCallback() {

                    @Override
                    public void onRequestSuccess(BaseResponse response) {
                        handleSuccess((IncomeSummary) response);
                    }

                    @Override
                    public void onRequestFailure(BaseResponse response) {
                        handleFailure((IncomeSummary) response);
                    }

                    public void handleSuccess(IncomeSummary summary) {
                        ToastUtils.showAdRewardToast("1", summary.getIncome());
                        removeCallback(this);
                    }

                    public void handleFailure(IncomeSummary summary) {
                        removeCallback(this);
                    }
                }));
    }



    /** 注册广告 */
    public void registerAdvertise(NewsContentsResultModel.AdvertiseInfo register) {
        // Same request shape as getAdvertiseInfo but sent to regAd, with the same toast and
        // callback handling; it is called from the reward dialog's confirm button.
        NewsApi.regAd(userId, userToken, userAge, userAreaCode, register.getPlanId(), register.getAdId(), newsOwner,
                blogSiteId, blogId, longitude, latitude).execute(addCallback(new RequestCallback() {

            @Override
            public void onRequestSuccess(BaseResponse response) {
                handleSuccess((IncomeSummary) response);
            }

            @Override
            public void onRequestFailure(BaseResponse response) {
                handleFailure((IncomeSummary) response);
            }

            public void handleSuccess(IncomeSummary summary) {
                ToastUtils.showAdRewardToast("1", summary.getIncome());
                removeCallback(this);
            }

            public void handleFailure(IncomeSummary summary) {
                removeCallback(this);
            }
        }));
    }


    @Override
    public void clickadAdvertise() {
        // The timer view is hidden before the click request goes out.
        findViewById(R.id.advites_time_info).setVisibility(View.INVISIBLE);
        getAdvertiseInfo(advertiseModel);
    }

    class HotchatJsBridge {
        @JavascriptInterface
        public void show_alert() {
            // The page calls in on the WebView's own thread; the dialog is made on the main one.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // awardEnabled is read and written only on the main thread here, so a second
                    // dialog cannot open once the first one is confirmed.
                    if (awardEnabled) {
                        YesNoDialog dialog = new YesNoDialog(ShowAdvertiseActivity.this);
                        dialog.setTitle(LibApplication.getStringRes(R.string.award_money));
                        dialog.setListener(new YesNoDialog.OnYesNoListener() {

                            @Override
                            public void onConfirm(YesNoDialog dialog) {
                                // Cleared before the request is sent, so it stays off even if the
                                // request fails.
                                awardEnabled = false;
                                registerAdvertise(advertiseModel);
                            }

                            @Override
                            public void onCancel(YesNoDialog dialog) {
                            }
                        });
                        dialog.show();
                    }
                }
            });
        }

        @JavascriptInterface
        public void show_tip(String msg) {
            ToastUtils.showToastText(msg);
        }
    }

    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // Only prompts that start with the hotchat: prefix below API 17 are treated as bridge
            // calls. The text after the prefix is the method name, and the default value carries
            // show_tip's text. Example: "hotchat:show_tip" with default "hi" shows a toast saying
            // "hi". confirm() closes the prompt, and returning true stops the WebView from showing
            // its own dialog.
            if (Build.VERSION.SDK_INT < 17 && message != null && message.startsWith(LEGACY_BRIDGE_PREFIX)) {
                String method = message.substring(LEGACY_BRIDGE_PREFIX.length());
                LegacyJsBridge bridge = new LegacyJsBridge();
                if ("show_alert".equals(method)) {
                    bridge.show_alert();
                } else if ("show_tip".equals(method)) {
                    bridge.show_tip(defaultValue);
                }
                result.confirm();
                return true;
            }
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Closes the loading dialog, if it is showing, once progress reaches 100.
            if ((newProgress == 100) && (loadingDialog != null) && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
