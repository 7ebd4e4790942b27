/*
 * Debug news page that fetches an article URL for the blog id passed in the intent and shows it in
 * a WebView. After each page load it injects JavaScript that makes every img call
 * imageListener.savePic with its src. The call reaches saveImage, which passes the URL to
 * ImageLoader. On API 17 and up imageListener is a Java object added with addJavascriptInterface.
 * Below that, the injected script defines imageListener in JavaScript to raise a prompt carrying a
 * marker message, and onJsPrompt catches the marker. The back key walks WebView history before
 * leaving the screen.
 */
package com.galrarel.android.hotchat.test;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.News.NewsContentsResultModel;

public class TestNewsInfoActivity extends BaseActivity {

    public static final String BLOG_ID = "blog_id";
    public static final String INDEX = "index";

    /**
     * Marker sent as the prompt message so onJsPrompt can tell image-save calls from ordinary page
     * prompts.
     */
    private static final String SAVE_PIC_PROMPT = "imageListener.savePic";

    // Makes every image on the page call imageListener.savePic with its source when clicked
    private void injectImageScript() {
        // Runs on every onPageFinished, so images on each newly loaded page get click handlers.
        WebView webView = (WebView) findViewById(R.id.test_web_use);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Older WebViews route imageListener.savePic through a prompt handled by the chrome client
            webView.loadUrl("javascript:(function(){window.imageListener = {savePic: function(src) {prompt('" + SAVE_PIC_PROMPT + "', src);}};})();");
        }
        webView.loadUrl("javascript:(function(){var objList = document.getElementsByTagName(\"img\");for(var i=0; i < objList.length; i++)  {  objList[i].onclick = function()      {          window.imageListener.savePic(this.src);      }  }})();");
    }

    private void saveImage(String imgSrc) {
        ImageLoader.saveImage(imgSrc);
    }

    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_news_info);

        TextView titleView = (TextView) findViewById(R.id.title);
        // Shows the list position passed in INDEX, or 0 when absent.
        titleView.setText("新闻详情(" + getIntent().getIntExtra(INDEX, 0) + ")");

        final WebView webView = (WebView) findViewById(R.id.test_web_use);

        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            // Fixes text zoom at 100 percent; JavaScript must be on for the injected scripts to
            // run.
            webSettings.setTextZoom(100);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
        }

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes BACK only when the WebView has history; otherwise returns false so the
                // activity handles it.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                        && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                // Always resends POST data on form resubmission instead of dropping it.
                resend.sendToTarget();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                injectImageScript();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps every link inside this WebView instead of opening another app.
                view.loadUrl(url);
                return true;
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Registered before any URL loads, so pages on API 17 and up see window.imageListener
            // backed by ImageSaveBridge.
            webView.addJavascriptInterface(new ImageSaveBridge(), "imageListener");
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // On older APIs, a prompt whose message is the marker carries the image src as its
                // default value. confirm() resolves the prompt, and returning true stops the
                // WebView from showing a dialog.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && SAVE_PIC_PROMPT.equals(message)) {
                    saveImage(defaultValue);
                    result.confirm();
                    return true;
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });

        // Requests the news content for the current user and the BLOG_ID extra; on success the
        // article URL is loaded into the WebView.
        NewsApi.showNews(CurrentUserManager.getCurrentUser().getUserId(), getIntent().getStringExtra(BLOG_ID), "001", 0.0, 0.0)
                .execute(addCallback(new RequestCallback() {

                    @Override
                    public void onRequestSuccess(BaseResponse response) {
                        // The callback removes itself on both outcomes; failure leaves the page
                        // blank.
                        removeCallback(this);
                        webView.loadUrl(((NewsContentsResultModel) response).getContent().getArticleUrl());
                    }

                    @Override
                    public void onRequestFailure(BaseResponse response) {
                        removeCallback(this);
                    }
                }));
    }

    class ImageSaveBridgeLegacy {

        public void savePic(String imgSrc) {
            saveImage(imgSrc);
        }

    }

    class ImageSaveBridge {

        @JavascriptInterface
        public void savePic(String imgSrc) {
            saveImage(imgSrc);
        }
    }

}
