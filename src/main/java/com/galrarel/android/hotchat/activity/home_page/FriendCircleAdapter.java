/*
 * Feeds a list view with blog items, choosing a video, photo, news or text layout per item and
 * binding each through FriendCircleBaseView. Items arrive through addBlogs, which adopts the first
 * list and appends later ones while skipping duplicates. Item views report deletions back through
 * onBlogDeleted, which removes the entry and redraws. All video rows share one VideoViewHolder, so
 * refreshVisibleItems can pause whichever video is playing. When the list moves a row to its scrap
 * heap, the row's avatar is cleared.
 */
package com.galrarel.android.hotchat.activity.home_page;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.VideoView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.friendscircle.view.FriendCircleBaseView;
import com.galrarel.android.hotchat.activity.friendscircle.view.FriendCircleVideoView;
import com.galrarel.android.hotchat.activity.friendscircle.view.VideoViewHolder;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.ArrayList;
import java.util.List;

public class FriendCircleAdapter extends ScrollAwareAdapter implements AbsListView.RecyclerListener, FriendCircleBaseView.DeleteBlogListener {
    public List<GetBlogResultsModel.BlogItem> blogs;
    private android.view.LayoutInflater inflater;
    /**
     * Shared by every video row created in getView, so it always points at the video most recently
     * handed to it; refreshVisibleItems reads the player from here.
     */
    private VideoViewHolder videoContainer = new VideoViewHolder();
    private FriendCircleBaseView.CollectNumberListener deleteListener;

    public FriendCircleAdapter(Context context) {
        super(context);
        this.inflater = LayoutInflater.from(context);
    }


    /**
     * Only pauses the shared video when it is playing; rows are not rebound.
     */
    public void refreshVisibleItems() {
        VideoView videoView = videoContainer.getVideoView();
        if (videoView != null) {
            if (videoView.isPlaying())
                videoView.pause();
        }
    }

    @Override
    public void onBlogDeleted(int position) {
        // The position comes from the row that was bound with it; notifyDataSetChanged rebinds
        // every row so later rows pick up their shifted indexes.
        blogs.remove(position);
        notifyDataSetChanged();
    }

    @Override
    protected void updateItemView(View itemView) {
        if (itemView instanceof FriendCircleBaseView) {
            ((FriendCircleBaseView) itemView).refreshIfNeeded();
        }
    }

    public void setUpdateCollectNumberListener(FriendCircleBaseView.CollectNumberListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * A null list is ignored and does not notify. When the adapter is empty, it keeps the given
     * list object itself, so later additions change that list. Otherwise each item not already
     * present (by equals) is appended in order.
     */
    public void addBlogs(List<GetBlogResultsModel.BlogItem> list) {
        if (list != null) {
            if (blogs == null || blogs.size() == 0)
                blogs = list;
            else {
                for (int i = 0; i < list.size(); i++) {
                    if (!blogs.contains(list.get(i))) {
                        blogs.add(list.get(i));
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    public void clear() {
        if (blogs != null)
            blogs.clear();
        notifyDataSetChanged();
    }

    public List<GetBlogResultsModel.BlogItem> getBlogs() {
        if (blogs == null)
            return new ArrayList<>();
        return blogs;
    }

    @Override
    public int getCount() {
        return blogs == null ? 0 : blogs.size();
    }

    @Override
    public Object getItem(int i) {
        return blogs == null ? 0 : blogs.get(i);
    }

    /**
     * Picks a layout: a non-empty video gives 3, then any photos give 2, then index type "1" with
     * a site id gives 4, otherwise 1. For example, a blog with no video and two photos returns 2
     * without reaching the news check.
     */
    @Override
    public int getItemViewType(int position) {
        GetBlogResultsModel.BlogItem blog = (GetBlogResultsModel.BlogItem) getItem(position);
        if (blog != null) {
            if (!TextUtils.isEmpty(blog.getVideo())) {
                return 3;
            } else if (TextUtils.isEmpty(blog.getVideo()) && blog.getPhotos().size() > 0) {
                return 2;
            } else if (blog.getIndexInfo().getType().equals("1") && blog.getSiteId() != null) {
                return 4;
            } else if (TextUtils.isEmpty(blog.getContext()))
                return 1;
        }
        return 1;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View view = convertView;
        // Only new views get the delete listener, collect-number listener and request code 92;
        // recycled views keep the ones set when they were created.
        if (convertView == null) {
            switch (type) {
                case 2:
                    view = inflater.inflate(R.layout.friend_circle_photo_view, null);
                    break;
                case 3:
                    view = inflater.inflate(R.layout.friend_circle_video_view, null);
                    ((FriendCircleVideoView) view).setVideoViewContainer(videoContainer);
                    break;
                case 4:
                    view = inflater.inflate(R.layout.friend_circle_news_view, null);
                    break;
                default:
                    view = inflater.inflate(R.layout.friend_circle_text_view, null);
                    break;
            }

            ((FriendCircleBaseView) view).setOnDeleteBlogListener(this);
            ((FriendCircleBaseView) view).setUpdateCollectNumberRequestListener(deleteListener);
            ((FriendCircleBaseView) view).setRequestCode(92);
        }
        GetBlogResultsModel.BlogItem blog = blogs.get(position);
        // While the list is scrolling, the animated bind variant is used; otherwise the plain
        // bind.
        if (isScrolling()) {
            ((FriendCircleBaseView) view).bindBlogWithAnimation(blog, position, null, this);
        } else {
            ((FriendCircleBaseView) view).bindBlog(blog, position, null, this);
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must be larger than the highest type returned (4), because the list view treats each
        // type as an index below this count.
        return 5;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        if (view instanceof FriendCircleBaseView) {
            ((FriendCircleBaseView) view).clearAvatar();
        }
    }
}
