/*
 * WebView that draws a thin horizontal progress bar over its top edge, takes text zoom from the
 * app settings, enables JavaScript and turns off zoom. After every page finishes it runs a script
 * that removes links from images' parent anchors, sends image taps to imageListener.savePic and
 * passes all image addresses to OnGetUrlListListener, then notifies the LoadingListener. Only the
 * one-argument constructor sets any of this up.
 */
package com.galrarel.android.hotchat.activity.circleout.news_interrelat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache2.SettingAttribute;

public class ProgressWebView extends WebView implements View.OnLongClickListener {
    private ProgressBar progressBar;
    private LoadingListener loadingListener;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    public ProgressWebView(Context context) {
        super(context);
        // The bar is 3 pixels tall at x 0, y 0 in AbsoluteLayout params, which onScrollChanged
        // moves along with the scroll.
        progressBar= new ProgressBar(context,null,android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,3,0,0));
        progressBar.setMax(100);
        progressBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.progress_bar_states));
        addView(progressBar);

        // text zoom taken from the settings
        WebSettings webSettings = getSettings();
        // setTextZoom takes a percentage, so the stored setting is used as one.
        webSettings.setTextZoom(SettingAttribute.loadPageSize());

        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        setWebChromeClient(new ProgressChromeClient());
        setWebViewClient(new ProgressPageClient());

        // The imageListener bridge that the injected script calls is added only from API 17
        // upward.
        if (Build.VERSION.SDK_INT >= 17) {
            addJavascriptInterface(new JsImageBridge(), "imageListener");
        }
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    class JsImageBridge {
    }

    class JsImageBridgeLegacy {
    }

    public interface LoadingListener {
        public void onLoadingFinish();
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    /**
     * Appends a fixed marker, so "page.html" loads as "page.html?HOTCHAT".
     */
    public void setLoadingUrl(String url) {
        loadUrl(url + "?HOTCHAT");
    }

    //为网页保存图片设置监听
    private void injectImageClickHandler() {
        // Runs as a javascript: URL against the current document, so it must run after the page
        // has loaded, which onPageFinished provides.
        loadUrl("javascript:(function(){" +
                "var objList = document.getElementsByTagName(\"img\");" +
                "var arr = [];" +
                "for(var i=0; i < objList.length; i++) " +
                " {" +
                "var p8 = objList[i].parentNode;" +
                "if (p8.tagName.toLocaleLowerCase() == 'a') { p8.removeAttribute('href'); } " +
                " objList[i].onclick = function() " +
                "     { " +
                "         window.imageListener.savePic(this.src); " +
                "     }; " +
                "     arr.push(objList[i].src);" +
                "}" +
                "window.OnGetUrlListListener.onGetUrlList(arr);" +
                "})();");
    }

    public class ProgressPageClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            //去掉href
            injectImageClickHandler();
            // loadingListener must be set before the first page finishes, as it is called without
            // a check.
            loadingListener.onLoadingFinish();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(final WebView view, int newProgress) {
            // At 100 the bar is hidden after a 500 ms delay on a Handler of the calling thread;
            // below 100 only its progress value changes.
            if(newProgress==100){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(GONE);
                    }
                },500);
            }else{
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view,newProgress);
        }
    }
    /**
     * Moves the bar to the new scroll offset so it stays at the visible top edge instead of
     * scrolling away with the content.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        AbsoluteLayout.LayoutParams lp= (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        lp.x=l;
        lp.y=t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
