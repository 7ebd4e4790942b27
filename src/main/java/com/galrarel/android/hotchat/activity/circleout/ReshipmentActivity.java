/*
 * Lets the user forward a news post with an optional comment. onCreate reads the post's title,
 * picture, id and source from the intent extras, and initViews shows them. Tapping send checks the
 * network and, if no send is already pending, calls NewsApi.turnBlog; success shows a toast and
 * closes the screen, while failure only allows another attempt.
 */
package com.galrarel.android.hotchat.activity.circleout;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.ColorPalette;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

/**
 * 新闻转发界面
 */
public class ReshipmentActivity extends BaseActivity implements View.OnClickListener{
    
    private ImageView backButton;
    
    private TextView sendButton;
    
    private EditText contentEditText;
    
    /**
     * Fixed at "0" and passed unchanged as the share type of every forward.
     */
    private String shareType = "0";
    
    private String blogId = null;
    
    private ImageView iconView;
    
    private TextView titleView;
    
    private String newsSource;
    
    private String currentUserId = CurrentUserManager.getCurrentUser().getUserId();
    
    private String newsTitle = null;
    
    private String picUrl = null;
    
    /**
     * Cleared when a send starts and set again in both callbacks, so repeated taps cannot send the
     * same forward twice while one is pending.
     */
    private boolean canSend = true;
    
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reshipment);
        // The extras bundle is read directly, so this screen must be started with the
        // "news_title", "pic", "blogid" and "share_news_source" extras.
        Bundle bundle = getIntent().getExtras();
        newsTitle = bundle.getString("news_title");
        picUrl = bundle.getString("pic");
        blogId = bundle.getString("blogid");
        newsSource = bundle.getString("share_news_source");
        initViews();
    };
    
    private void initViews(){
        backButton = (ImageView) findViewById(R.id.iv_reshipment_back);
        backButton.setOnClickListener(this);
        sendButton = (TextView) findViewById(R.id.tv_reshipment_send);
        sendButton.setOnClickListener(this);
        contentEditText = (EditText) findViewById(R.id.edt_reshipment_write);
        iconView = (ImageView) findViewById(R.id.iv_reshipment_icon);
        titleView = (TextView) findViewById(R.id.tv_reshipment_title);
        titleView.setText(newsTitle);
        ((TextView) findViewById(R.id.source)).setText(newsSource);
        // The picture is shown at 80 by 60 dp with a colour from ColorPalette.nextColor() as the
        // placeholder.
        ImageLoader.showImageWithoutThumbnail(iconView,
                UploadResponse.buildUrl(picUrl),
                ScreenUtils.dpToPx(80.0F),
                ScreenUtils.dpToPx(60.0F), Color.parseColor(ColorPalette.nextColor()), true);
    }
    
    /**
     * 转发新闻
     */
    public void forwardNews(String contentStr){
        // The typed text is sent as is, so an empty comment forwards the post with an empty
        // string.
        NewsApi.turnBlog(currentUserId, blogId, contentStr, shareType).execute(addCallback(new RequestCallback<BaseResponse>() {
            
            @Override
            public void onRequestSuccess(BaseResponse response) {
                canSend =true;
                ToastUtils.showToast(R.string.reshipment);
                removeCallback(this);
                // The callback is removed before finishing so it is no longer held once the screen
                // closes.
                ReshipmentActivity.this.finish();
            }
            
            @Override
            public void onRequestFailure(BaseResponse response) {
                // Failure shows nothing; it only re-enables the send button for another try.
                canSend =true;
                removeCallback(this);
            }
        }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_reshipment_back:
            ReshipmentActivity.this.finish();
            break;
        case R.id.tv_reshipment_send:
            // Without a network it returns before touching canSend, so the next tap can still
            // send.
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtils.showToast(R.string.no_network);
                return;
            }
            if(canSend){
               canSend = false;
               forwardNews(contentEditText.getText().toString());
            }
            break;
        default:
            break;
        }
        
    }
}
