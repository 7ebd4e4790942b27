/*
 * Loads a web page into a WebView, choosing its URL from the "help_feedback" extra, which must
 * match one of the "1" to "5" constants. The feedback URL carries device, channel, app version and
 * user details as query parameters. Pages can raise toasts through a JavaScript bridge named
 * "hotchat", and after each load the code injects a pop_tip helper that calls it. File inputs on
 * the page open a system chooser, and the picked Uri comes back through onActivityResult to the
 * callback kept in filePathCallback.
 */
package com.galrarel.android.hotchat.activity.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.ApiUrls;
import com.galrarel.android.hotchat.lib.util.AppConfig;
import com.galrarel.android.hotchat.lib.util.AppInfo;
import com.galrarel.android.hotchat.lib.util.PhoneUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

public class HelpFeedbackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read once when the activity object is constructed, so a current user must already exist at
     * that point.
     */
    private String userId = CurrentUserManager.getCurrentUser().getUserId();
    public static final String HELP_URL = "1";
    public static final String FEEDBACK_URL = "2";
    public static final String RED_ADVERTISE_URL = "3";
    public static final String ADVOCACY_ADVERTISE_URL = "4";
    public static final String FUNCTION_INTRODUCTION_URL = "5";
    String url;
    WebView webView;

    public static final int FILE_SELECTED = 1;
    /**
     * Upload callback waiting for a chooser result. It is non-null only while a pick is pending,
     * and a second request is ignored until it is cleared.
     */
    private ValueCallback<Uri> filePathCallback;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case FILE_SELECTED:
                if (filePathCallback != null) {
                    Uri result = null;
                    // A cancelled pick or missing data leaves result null, and a null value is
                    // passed to the page's callback.
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        result = data.getData();
                    }
                    if (result != null) {
                        final String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor actualimagecursor = getContentResolver().query(result, proj, null, null, null);
                        if (actualimagecursor != null) {
                            try {
                                int actual_image_column_index = actualimagecursor.getColumnIndex(proj[0]);
                                if (actualimagecursor.moveToFirst() && actual_image_column_index >= 0) {
                                    actualimagecursor.getString(actual_image_column_index);
                                }
                            } finally {
                                actualimagecursor.close();
                            }
                        }
                    }
                    filePathCallback.onReceiveValue(result);
                    // Clearing the callback allows the next file input to open a chooser again.
                    filePathCallback = null;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
            default:
                break;
        }
    }

    private class FileChooserChromeClient extends WebChromeClient {
        /**
         * All three overloads funnel into the two-argument form. The accept type and capture
         * arguments are ignored, and any type is offered.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            this.openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            if (filePathCallback == null) {
                filePathCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, ""), FILE_SELECTED);
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            this.openFileChooser(uploadMsg, acceptType);
        }
    }

    class AlertBridge {
        @JavascriptInterface
        public void show_alert(String message) {
            ToastUtils.showToastText(message);
        }
    }

    class LegacyAlertBridge {
        @JavascriptInterface
        public void show_alert(String message) {
            ToastUtils.showToastText(message);
        }
    }

    @Override
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_help_feedback);
        findViewById(R.id.send_feedback).setVisibility(View.INVISIBLE);
        findViewById(R.id.send_feedback).setOnClickListener(this);
        Intent intent = getIntent();
        String help = intent.getStringExtra("help_feedback");

        if (HELP_URL.equals(help)) {

            findViewById(R.id.tv_help_feedback).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.tv_help_feedback)).setText(R.string.help);
            // Help and feedback show a title bar text. The other three modes load their URL
            // without setting it.
            url = ApiUrls.BASE_URL + "help";
        } else if (FEEDBACK_URL.equals(help)) {
            findViewById(R.id.tv_help_feedback).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.tv_help_feedback)).setText(R.string.feedback);
            StringBuilder builder = new StringBuilder();
            builder.append(ApiUrls.BASE_URL)
                    .append("feedback?mf=")
                    .append(Build.MANUFACTURER)
                    .append("&dn=")
                    .append(PhoneUtils.getDeviceName())
                    .append("&sdk=")
                    .append(Build.VERSION.SDK_INT)
                    .append("&ss=")
                    .append(PhoneUtils.getSimState() == TelephonyManager.SIM_STATE_READY ? "1" : "0")
                    .append("&c=")
                    .append(AppConfig.getChannel())
                    .append("&vsn=")
                    .append(AppInfo.getVersionName())
                    .append("&userId=")
                    .append(userId)
                    .append("&plateform=")
                    .append(1);
            url = builder.toString();
        } else if (RED_ADVERTISE_URL.equals(help)) {
            url = ApiUrls.RED_ADVERTISE_URL;
        } else if (ADVOCACY_ADVERTISE_URL.equals(help)) {
            url = ApiUrls.ADVOCACY_ADVERTISE_URL;
        } else if (FUNCTION_INTRODUCTION_URL.equals(help)) {
            // Built from the host address with a fixed port and the "/intro" path.
            url = ApiUrls.HOST_IP + ":14007" + "/intro";
        }
        findViewById(R.id.btn_close).setOnClickListener(this);
        webView = (WebView) findViewById(R.id.webView);
        // Both branches register under the same name "hotchat", so page scripts call
        // window.hotchat.show_alert on every SDK level.
        if (Build.VERSION.SDK_INT >= 17) {
            webView.addJavascriptInterface(new AlertBridge(), "hotchat");
        } else {
            webView.addJavascriptInterface(new LegacyAlertBridge(), "hotchat");
        }
        //支持javaScript
        webView.getSettings().setJavaScriptEnabled(true);
        // 支持操作文件
        webView.getSettings().setAllowFileAccess(true);
        // 支持通过JS打开新窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.requestFocus();
        webView.setWebChromeClient(new FileChooserChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page and defines pop_tip(msg) as a wrapper around the
                // bridge's show_alert.
                webView.loadUrl("javascript: var pop_tip = function(msg){window.hotchat.show_alert(msg);};");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.loadUrl(url);
    }
}
