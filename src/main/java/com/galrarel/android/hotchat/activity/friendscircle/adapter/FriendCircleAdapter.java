/*
 * Feeds blog posts held in one GetBlogResultsModel to a list view, choosing one of four row
 * layouts per post: text, photo, video or news. getView inflates a layout only when no recycled
 * view is passed. It then sets this adapter as the row's delete listener and gives video rows the
 * shared VideoViewHolder. Finally it binds the post, animated while the list scrolls. Rows report
 * deletions through onBlogDeleted, and addBlogs appends further pages without repeating posts.
 */
package com.galrarel.android.hotchat.activity.friendscircle.adapter;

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

/* 朋友圈动态的adapter*/
public class FriendCircleAdapter extends ScrollAwareAdapter implements AbsListView.RecyclerListener, FriendCircleBaseView.DeleteBlogListener
{

    private LayoutInflater inflater;
    private GetBlogResultsModel blogs;

    /**
     * One holder is shared by every video row, so refreshVisibleItems reaches whichever video view
     * is registered in it.
     */
    private VideoViewHolder videoHolder = new VideoViewHolder();

    public FriendCircleAdapter(Context context)
    {
        super(context);

        inflater = LayoutInflater.from(context);
    }

    /**
     * Pauses the video in the shared holder only if it is playing.
     */
    public void refreshVisibleItems()
    {
        VideoView videoView = videoHolder.getVideoView();
        if ((videoView != null) && (videoView.isPlaying()))
        {
            videoView.pause();
        }
    }

    /**
     * Called by a row after its post is deleted; position is the index the row was bound with in
     * getView.
     */
    @Override
    public void onBlogDeleted(int position) {
        blogs.getBlogs().remove(position);
        notifyDataSetChanged();
    }

    @Override
    protected void updateItemView(View convertView)
    {
        if (convertView instanceof FriendCircleBaseView)
        {
            ((FriendCircleBaseView)convertView).refreshIfNeeded();
        }
    }

    /**
     * When nothing is held, or the held list is empty, the incoming model replaces it. Otherwise
     * each incoming post is appended unless contains, which uses the item's equals, finds it
     * already held. Example: held [A, B] plus incoming [B, C] gives [A, B, C].
     */
    public void addBlogs(GetBlogResultsModel blogs)
    {
        if ((this.blogs == null) || (this.blogs.getBlogs().size() == 0))
        {
            this.blogs = blogs;
        }
        else
        {
            for (int i = 0; i < blogs.getBlogs().size(); i++)
            {
                if (!this.blogs.getBlogs().contains(blogs.getBlogs().get(i)))
                {
                    this.blogs.getBlogs().add(blogs.getBlogs().get(i));
                }
            }
        }
        notifyDataSetChanged();
    }

    public GetBlogResultsModel getBlogs()
    {
        return this.blogs;
    }

    public void clearBlogs()
    {
        if (this.blogs != null)
        {
            this.blogs.getBlogs().clear();
        }
    }

    public int getCount() {
        return this.blogs == null ? 0 : this.blogs.getBlogs().size();
    }

    public Object getItem(int position) {
        return this.blogs == null ? Integer.valueOf(0) : this.blogs.getBlogs().get(position);
    }

    /**
     * Checks run in order and the first match wins: any video gives 3, else any photos give 2,
     * else index type "1" with a site id gives 4, else 1 for text. A post with both a video and
     * photos is therefore a video row.
     */
    public int getItemViewType(int position)
    {
        GetBlogResultsModel.BlogItem blog = (GetBlogResultsModel.BlogItem)getItem(position);
        if (blog != null)
        {
            if (!TextUtils.isEmpty(blog.getVideo()))
            {
                return 3;
            }

            if (TextUtils.isEmpty(blog.getVideo()) && (blog.getPhotos().size() > 0))
            {
                return 2;
            }

            if ((blog.getIndexInfo().getType().equals("1")) && (blog.getSiteId() != null))
            {
                return 4;
            }

            if (TextUtils.isEmpty(blog.getContext()))
            {
                return 1;
            }
        }
        return 1;
    }

    /**
     * Returned types run from 1 to 4, and the list view needs each type below this count, so 5
     * covers them.
     */
    public int getViewTypeCount()
    {
        return 5;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        int type = getItemViewType(position);
        View view = convertView;

        // A recycled view comes from the same view type, so the casts below match its layout; the
        // listener and request code set here stay with the view when it is reused.
        if (view == null)
        {
            switch (type)
            {
            case 2:
                view = inflater.inflate(R.layout.friend_circle_photo_view, null);
                break;
            case 4:
                view = inflater.inflate(R.layout.friend_circle_news_view, null);
                break;
            case 3:
                view = inflater.inflate(R.layout.friend_circle_video_view, null);
                ((FriendCircleVideoView)view).setVideoViewContainer(videoHolder);
                break;
            default:
                view = inflater.inflate(R.layout.friend_circle_text_view, null);
            }

            ((FriendCircleBaseView)view).setOnDeleteBlogListener(this);
            ((FriendCircleBaseView)view).setRequestCode(71);
        }

        GetBlogResultsModel.BlogItem blog = blogs.getBlogs().get(position);
        if (isScrolling())
        {
            ((FriendCircleBaseView)view).bindBlogWithAnimation(blog, position, this, null);
        }
        else
        {
            ((FriendCircleBaseView)view).bindBlog(blog, position, this, null);
        }

        return view;
    }

    /**
     * Clears the avatar on rows leaving the screen, so a reused row shows no stale picture before
     * its next bind.
     */
    @Override
    public void onMovedToScrapHeap(View view)
    {
        if (view instanceof FriendCircleBaseView)
        {
            ((FriendCircleBaseView)view).clearAvatar();
        }
    }
}
