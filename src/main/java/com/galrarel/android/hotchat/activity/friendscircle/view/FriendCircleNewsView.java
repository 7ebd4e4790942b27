/*
 * Shows a friend-circle post that reposts an outside article. bindBlog and bindBlogWithAnimation
 * first let the base view bind the shared parts, then showNews shows the article's icon, title and
 * source only when the item has a site id. onFinishInflate must run before any bind, because it
 * caches the child views those methods use. A tap on the repost area opens the article by its
 * source blog id. A long press offers a dialog whose first choice uploads a collect record through
 * NewsApi and whose second opens the report screen.
 */
package com.galrarel.android.hotchat.activity.friendscircle.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.circleout.WebViewCircleActivity;
import com.galrarel.android.hotchat.activity.friendscircle.ReportActivity;
import com.galrarel.android.hotchat.activity.friendscircle.adapter.FriendCircleAdapter;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.News.AyaRecord;
import com.galrarel.android.hotchat.core.model.News.StoreListModel;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel.BlogItem;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.widget.dialog.choice.ChoiceDialog;
import com.galrarel.android.hotchat.widget.dialog.choice.ItemSelectListener;

public class FriendCircleNewsView extends FriendCircleBaseView
{

    /**
     * Icon edge in pixels, converted once from 80dp and used as both width and height for every
     * icon load.
     */
    private int iconSize = ScreenUtils.dpToPx(80f);
    private ImageView newsIcon;
    private TextView titleView;
    private TextView sourceView;
    /**
     * Written only by the animated path of showNews, from the result of ImageLoader.displayImage;
     * rebind reads it to decide whether to request the icon again.
     */
    private boolean imageLoaded;

    public FriendCircleNewsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private void showNews(BlogItem blog, boolean needAnim)
    {
        // A null site id marks a post with no linked article, so every article widget is hidden.
        // An empty but non-null id still shows them, and the tap handler then reports the item as
        // deleted.
        if (blog.getSiteId() != null)
        {
            findViewById(R.id.reprint).setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            newsIcon.setVisibility(View.VISIBLE);
            sourceView.setVisibility(VISIBLE);

            // Only the animated path keeps displayImage's result for rebind; the plain path uses
            // showImage and records nothing. Both fall back to the icon_link drawable.
            if (needAnim)
            {
                imageLoaded = ImageLoader.displayImage(newsIcon, UploadResponse.buildUrl(blog.getPic()),
                        iconSize,
                        iconSize,
                        R.drawable.icon_link, false);
            } else
            {
                ImageLoader.showImage(newsIcon, UploadResponse.buildUrl(blog.getPic()),
                        iconSize,
                        iconSize,
                        R.drawable.icon_link);
            }

            titleView.setText(blog.getTitle());
            sourceView.setText(blog.getSource());
        } else
        {
            // Both branches set each widget's visibility, so a view bound earlier to an article
            // post shows no leftover widgets when it is bound to a plain one.
            findViewById(R.id.reprint).setVisibility(GONE);
            findViewById(R.id.tv_news_title).setVisibility(GONE);
            findViewById(R.id.iv_news_icon).setVisibility(GONE);

            sourceView.setVisibility(GONE);
        }
    }

    /**
     * Sends a collect record. Without a network it shows a toast and sends nothing; otherwise it
     * uploads an AyaRecord for the current user with type string "5" and a MediaData holding
     * owner7 and siteId, with its other five fields empty.
     */
    private void deleteReview(String owner7, String siteId) {
        if (!NetworkUtil.isNetworkAvailable()){
            ToastUtils.showToast(R.string.no_network);
            return;
        }

        // The callback is registered with the host BaseActivity, so the context must be one or the
        // cast throws; each outcome shows a toast and then unregisters the callback from that
        // activity.
        NewsApi.uploadStore(new AyaRecord(CurrentUserManager.getCurrentUser().getUserId(),
                "5",
                new AyaRecord.MediaData(owner7, siteId, "", "", "","","")))
                .execute(((BaseActivity)getContext()).addCallback(new RequestCallback() {

            public void handleCollectSuccess(StoreListModel collectResponse) {
                ToastUtils.showToast(R.string.collect_succeed);
                ((BaseActivity)getContext()).removeCallback(this);
            }

            public void handleCollectFailure(StoreListModel collectResponse) {
                ToastUtils.showToast(R.string.collect_failure);
                ((BaseActivity)getContext()).removeCallback(this);
            }

            // Both base callbacks cast the BaseResponse to StoreListModel before handing it to the
            // matching collect handler.
            @Override
            public void onRequestFailure(BaseResponse baseResponse) {
                handleCollectFailure((StoreListModel) baseResponse);
            }

            @Override
            public void onRequestSuccess(BaseResponse baseResponse) {
                handleCollectSuccess((StoreListModel) baseResponse);
            }
        }));
    }

    @Override
    public void clearAvatar()
    {
        // After the base clearing, the news icon is blanked so the previous item's icon does not
        // stay visible.
        super.clearAvatar();

        newsIcon.setImageResource(com.galrarel.android.hotchat.R.drawable.transparent);
    }

    @Override
    public void bindBlogWithAnimation(BlogItem blog, int pos, FriendCircleAdapter fcAdapter, com.galrarel.android.hotchat.activity.home_page.FriendCircleAdapter fcAdapter1) {
        super.bindBlogWithAnimation(blog, pos, fcAdapter, fcAdapter1);

        // The animated bind records in imageLoaded whether the icon finished loading.
        showNews(blog, true);
    }

    @Override
    public void bindBlog(BlogItem blog, int pos, FriendCircleAdapter fcAdapter, com.galrarel.android.hotchat.activity.home_page.FriendCircleAdapter fcAdapter1) {
        super.bindBlog(blog, pos, fcAdapter, fcAdapter1);

        showNews(blog, false);
    }

    @Override
    protected void rebind()
    {
        super.rebind();

        // Only an animated bind writes imageLoaded; when it is false the icon is requested again,
        // this time through buildDownloadUrl and without the icon_link placeholder.
        if (!imageLoaded)
        {
            ImageLoader.showImage(newsIcon, UploadResponse.buildDownloadUrl(blog.getPic()),
                    iconSize,
                    iconSize);
        }
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // These lookups must happen before any bind, because showNews and clearAvatar use the
        // cached fields.
        newsIcon = (ImageView) findViewById(R.id.iv_news_icon);
        titleView = (TextView) findViewById(R.id.tv_news_title);
        sourceView = (TextView) findViewById(R.id.source);

        findViewById(R.id.reprint).setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Snapshot of the inherited blog taken at press time; the selection callback below
                // reads blog again when an option is picked.
                final BlogItem blogItem = blog;
                if (blogItem != null) {
                    ChoiceDialog<Object> dialog = new ChoiceDialog<Object>(getContext(), new ItemSelectListener<Object>() {
                        @Override
                        public void onItemSelected(Dialog dialog, PopupWindow popupWindow, int position, String label, String value, long id, Object payload) {
                            // Positions follow the order given to setTexts below: 0 is collect, 1
                            // is report.
                            switch (position) {
                                case 0:
                                    // The blog id is passed as deleteReview's siteId argument.
                                    deleteReview(blog.getOwner(),blog.getBlogId());
                                    break;
                                case 1:
                                    // The whole item travels as the friend_blog extra, so BlogItem
                                    // must be Parcelable or Serializable for putExtra to accept
                                    // it.
                                    getContext().startActivity(new Intent(getContext(), ReportActivity.class).putExtra("friend_blog", blog));
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    dialog.setTitleColor(getContext().getResources().getColor(R.color.notification_name));
                    dialog.setTitle(getContext().getResources().getString(R.string.options));
                    dialog.getListController().setTexts(new String[]{getContext().getResources().getString(R.string.collect),
                            getContext().getResources().getString(R.string.report)
                    });
                    // The dialog is shown only while the bound adapter is enabled, and the adapter
                    // is disabled first. While it stays disabled, further long presses build a
                    // dialog but never show it. The friends-circle adapter is checked before the
                    // home-page one.
                    if (adapter != null) {
                        if (adapter.isEnabled()) {
                            adapter.setEnabled(false);
                            dialog.show();
                        }
                    } else if (homeAdapter != null) {
                        if (homeAdapter.isEnabled()) {
                            homeAdapter.setEnabled(false);
                            dialog.show();
                        }
                    }
                }
                // Returning true consumes the long press, so releasing the touch does not
                // fire the click listener below.
                return true;
            }
        });

        findViewById(R.id.reprint).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null site id means no article, so the tap does nothing. An empty id shows the
                // deleted notice. Any other id opens the web screen with the source blog id under
                // the key blogid.
                if (blog!=null&&blog.getSiteId()!=null) {
                    if (TextUtils.isEmpty(blog.getSiteId())){
                        ToastUtils.showToast(R.string.the_info_is_delete);
                    }
                    else {
                        Intent intent = new Intent(getContext(), WebViewCircleActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("blogid", blog.getSrcBlogId());
                        intent.putExtras(bundle);
                        getContext().startActivity(intent);
                    }
                }
            }
        });
    }
}
