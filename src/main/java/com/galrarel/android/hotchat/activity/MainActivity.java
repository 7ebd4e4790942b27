/*
 * Entry screen that decides where the app starts and, for a logged-in user, hosts the main tab UI.
 * onCreate either routes at once when ApiUrls is already set up, or first initializes ApiUrls for
 * the configured service mode, clears all caches if that mode differs from the stored one, and
 * then starts BackgroundService before routing. routeToStartPage sends the user to the upgrade,
 * start or login screens, or builds the main layout with a CenterPageController and MainTabView
 * that share one observer scope. The initialized flag is set only on that last path, and later
 * callbacks check it before touching centerPage, tabView or menuIcon.
 */
package com.galrarel.android.hotchat.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.chat.ChatActivity;
import com.galrarel.android.hotchat.activity.chat.MultiChatActivity;
import com.galrarel.android.hotchat.activity.login.LoginActivity;
import com.galrarel.android.hotchat.activity.login.LoginWithPhoneNumberActivity;
import com.galrarel.android.hotchat.activity.userinfo.FriendInfoActivity;
import com.galrarel.android.hotchat.helper.GuideStorage;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.ApiUrls;
import com.galrarel.android.hotchat.core.cache2.CommonAttribute;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.event.ObserverScope;
import com.galrarel.android.hotchat.core.model.UpdateResponse;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.lib.util.AppConfig;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.server.BackgroundService;
import com.galrarel.android.hotchat.server.VersionChecker;
import com.galrarel.android.hotchat.server.order.OrderManager;
import com.galrarel.android.hotchat.ui.ActivityFinisher;
import com.galrarel.android.hotchat.ui.GlobalMenuIcon;
import com.galrarel.android.hotchat.ui.main.bottom.MainTabView;
import com.galrarel.android.hotchat.ui.main.center.CenterPageController;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity {
    private MainTabView tabView;
    private CenterPageController centerPage;
    /**
     * True only after routeToStartPage has built the main layout and created centerPage, tabView
     * and menuIcon; callbacks arriving before that, or on an instance that routed elsewhere, are
     * skipped.
     */
    private boolean initialized;
    private GlobalMenuIcon menuIcon;

    /**
     * 启动后台服务并初始化界面
     */
    private void startServiceAndInit(){
        startService(new Intent(this, BackgroundService.class));
        initWindow();

        routeToStartPage();
    }

    /**
     * Dispatches on the "chat_type" extra: "chat" opens ChatActivity and "multi_chat" opens
     * MultiChatActivity, both with the "jid" extra, while "unknown_user_chat" opens
     * FriendInfoActivity with "key_data" and clears activities above an existing instance; any
     * other value, including a missing extra, is handed to centerPage, so callers invoke this only
     * once initialized holds.
     */
    private void handleIntent(Intent intent) {
        String chatType = intent.getStringExtra("chat_type");
        if ("chat".equals(chatType)) {
            Intent chatIntent = new Intent(this, ChatActivity.class);
            chatIntent.putExtra("jid", intent.getStringExtra("jid"));
            startActivity(chatIntent);
        } else if ("multi_chat".equals(chatType)) {
            Intent chatIntent = new Intent(this, MultiChatActivity.class);
            chatIntent.putExtra("jid", intent.getStringExtra("jid"));
            startActivity(chatIntent);
        } else if ("unknown_user_chat".equals(chatType)) {
            Intent chatIntent = new Intent(this, FriendInfoActivity.class);
            chatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            chatIntent.putExtra("key_data", intent.getSerializableExtra("key_data"));
            startActivity(chatIntent);
        } else {
            centerPage.handleNewIntent(intent);
        }
    }

    private void adjustPanelTopMargin(View view) {
        // The cast expects margin-aware layout params; a view whose params are still null only
        // produces a debug toast and keeps its current margin.
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
        if (param != null) {
            param.topMargin = ScreenUtils.dpToPx(35.0F);
            view.setLayoutParams(param);
        } else {
            ToastUtils.showDebugToastText("not find panel view from MainActivity");
        }
    }

    /**跳转到相应的顶层activity*/
    private void routeToStartPage() {
        // 如果服务器有新版本，则跳转到更新页面
        UpdateResponse versionInfo = VersionChecker.getInstance().getVersionInfo();
        // The upgrade screen is chosen only when the checker has version info and both the
        // response and its version data report a newer version; this path returns without finish,
        // so MainActivity stays underneath.
        if (versionInfo != null && versionInfo.hasNew() && versionInfo.getVersionData().hasNew()) {
            startActivity(new Intent(this, UpgradeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            return;
        }

        // When shouldShowGuide returns false the start page is opened and this activity finishes;
        // otherwise the login state decides the route.
        if (!GuideStorage.shouldShowGuide(this)) {
            // 跳转到启动页面
            startActivity(new Intent(this, StartPageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
        } else {
            UserInfo info = CurrentUserManager.getCurrentUser();
            // No current user leads to phone-number login, a user whose token is null or empty
            // leads to account login, and both paths finish this activity.
            if (info == null) { // 如果当前没有登录，则使用手机号登录
                startActivity(new Intent(this, LoginWithPhoneNumberActivity.class));
                finish();
            } else if (TextUtils.isEmpty(info.getToken())) { //没有token，则使用账号登录
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            } else {
                // Only a user with a non-empty token reaches the main layout.
                setContentView(R.layout.activity_main);
                applyStatusBarColor(R.color.title_bg_red);
                getWindow().setFormat(PixelFormat.TRANSLUCENT);

                // One observer scope is created and handed to both the centre page controller and
                // the tab view, so both register against the same scope.
                eventCallback = ObserverScope.createMainScope();

                menuIcon = (GlobalMenuIcon) findViewById(R.id.global_menu);
                centerPage = new CenterPageController(this,eventCallback);

                tabView = (MainTabView) findViewById(R.id.main_tab); // 主页tab链接view
                tabView.setObserverGroup(eventCallback);

                ActivityFinisher.finishNonLoginActivities();

                // Set once all three view fields exist and before handleIntent, which depends on
                // centerPage.
                initialized = true;
                handleIntent(getIntent());

                // OrderManager runs 1000 ms later through a Handler on this thread, after the main
                // screen has been set up.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        OrderManager.getInstance().execute();
                    }
                }, 1000);
            }
        }
    }

    @Override
    protected void onPictureCroppedWithExtra(String output, Object extra) {
        if (initialized)
            centerPage.forwardPageData(output, extra);
    }

    @Override
    protected void onVideoCapturedWithExtra(String output, String coverImage, int width, int height, int width1, int height1, Object extra) {
        // The base handling runs first, then the captured video goes to the menu icon and the
        // centre page in that order.
        super.onVideoCapturedWithExtra(output, coverImage, width, height, width1, height1, extra);
        if (initialized){
            menuIcon.shareVideo(output, coverImage, width, height, width1, height1, extra);
            centerPage.forwardPageEvent(output, coverImage, width, height, width1, height1, extra);
        }
    }

    @Override
    protected boolean shouldCutPhotoWithExtra(Uri uri, Object extra) {
        // Short-circuit evaluation: handleUri is consulted only when initialized is true and
        // handleObject accepted the extra, and any false result declines the crop.
        return initialized && centerPage.handleObject(extra) && centerPage.handleUri(uri);
    }

    @Override
    protected void applyDefaultTitleBar() {
    }

    @Override
    protected int getTitleViewId() {
        return R.id.main_top;
    }

    /*调整各面板的上边距*/
    @Override
    protected void onTitleBarReady() {
        super.onTitleBarReady();

        adjustPanelTopMargin(findViewById(R.id.global_news_list_container));
        adjustPanelTopMargin(findViewById(R.id.lv_iya_user));
        adjustPanelTopMargin(findViewById(R.id.user_group_list));
        adjustPanelTopMargin(findViewById(R.id.telephone_book_list));
        adjustPanelTopMargin(findViewById(R.id.chat_user_list));
        adjustPanelTopMargin(findViewById(R.id.lv_friends_circle));
        adjustPanelTopMargin(findViewById(R.id.home_page));
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        // On binding, the current page resumes and the title shows the service's account id;
        // onServiceUnbound pauses the page again.
        if (initialized){
            centerPage.resumeCurrent();
            centerPage.setHotChatTitle(getService().getAccountId());
        }
    }

    @Override
    protected void onServiceUnbound() {
        super.onServiceUnbound();
        if (initialized) centerPage.pauseCurrent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (initialized){
            menuIcon.handleActivityResult(requestCode, resultCode, data);
            centerPage.forwardActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set true only on the uninitialized path when the stored service mode already matches;
        // the cache-clear path starts the service from its callback instead, so
        // startServiceAndInit runs once on either path, and not at all from here when ApiUrls was
        // already initialized.
        boolean startServiceImd = false;
        if (ApiUrls.isInitialized()){
            super.onCreate(savedInstanceState);
            routeToStartPage();
        }else {
            this.bindServiceOnCreate = false;
            super.onCreate(savedInstanceState);
            final boolean professionalService = AppConfig.isProfessionalService();
            ApiUrls.init(professionalService);
            // 服务器环境改变时，先清除缓存
            if (CommonAttribute.loadEnabled() != professionalService) {
                CacheManager.clearAll(this, new Runnable() {
                    @Override
                    public void run() {
                        CommonAttribute.saveEnabled(professionalService);
                        startServiceAndInit();
                    }
                });
            } else {
                startServiceImd = true;
            }
        }

        if (startServiceImd) {
            startServiceAndInit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (initialized) { }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (initialized){
            // The tab selection is updated from the new intent before the intent's chat target is
            // opened.
            tabView.setSelectTab(intent);
            handleIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (initialized){
            centerPage.setPageInactive(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setBackgroundDrawableResource(R.drawable.white);
        if (initialized){
            centerPage.setPageActive(false);
            // The title is read from the service only while isConnected() is true; if the service
            // binds later, onServiceBound sets it.
            if (isConnected()) {
                centerPage.setHotChatTitle(getService().getAccountId());
            }
            // Unread counts on the tabs are refreshed on every return to the foreground.
            tabView.refreshUnreadCounts();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Screen decor is measured only once the window has focus, when its decor view has been
        // laid out.
        if (hasFocus) {
            ScreenUtils.measureDecor(this);
        }
    }
}
