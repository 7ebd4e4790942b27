/*
 * Binds praise and comment notifications about feed posts into a list under sticky date headers,
 * with every record's target cast to FeedMessage. setItems keeps the records and, for a non-empty
 * list, builds the first-row index and label of each day, which the header and SectionIndexer
 * methods read. getView fills the sender avatar and name, a photo or text preview and an unread
 * background, and a tap marks the record read and opens NotificationsCommentActivity for the
 * post's blog.
 */
package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.friendscircle.NotificationsCommentActivity;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.notice.DefaultFeedMessage;
import com.galrarel.android.hotchat.core.message.notice.FeedMessage;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.emoticon.EmoticonTextView;
import com.galrarel.android.hotchat.lib.util.ColorPalette;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.DateUtils;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;
import com.galrarel.android.hotchat.lib.widget.stickylistheaders.StickyListHeadersAdapter;
import com.galrarel.android.hotchat.server.PraiseManager;
import com.galrarel.android.hotchat.server.PraiseManager.PraiseRecord;

import java.util.ArrayList;
import java.util.List;

public class PushMsgAdapter extends ScrollAwareAdapter implements SectionIndexer, StickyListHeadersAdapter {

    private Context mContext;
    private List<PraiseRecord> items;
    private LayoutInflater inflater;
    private int avatarSize;
    private int imageSize;
    /**
     * First row index of each day in ascending order; stays null until setItems receives a
     * non-empty list.
     */
    private int[] sectionPositions;
    /**
     * Labels parallel to sectionPositions, one formatted date per section.
     */
    private String[] sectionLabels;
    private String blogId = "";
    private String gender;

    public PushMsgAdapter(Context context) {
        this.mContext = context;
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        avatarSize = ScreenUtils.dpToPx(42.0F);
        imageSize = ScreenUtils.dpToPx(56.0F);
    }

    private int[] computeSectionPositions() {
        // Compares each row's formatted date only with the row before it, so the list must be
        // sorted by day: rows on days X,X,Y give {0,2}.
        ArrayList<Integer> positions = new ArrayList<Integer>();
        String prev = DateUtils.formatDate(((FeedMessage) items.get(0).getTarget()).getTimestamp());
        positions.add(0);
        for (int c = 1; c < items.size(); c++) {
            if (!DateUtils.formatDate(((FeedMessage) items.get(c).getTarget()).getTimestamp()).equals(prev)) {
                prev = DateUtils.formatDate(((FeedMessage) items.get(c).getTarget()).getTimestamp());
                positions.add(c);
            }
        }
        int[] p = new int[positions.size()];

        for (int i = 0; i < positions.size(); i++) {
            p[i] = positions.get(i);
        }
        return p;
    }

    private String[] computeSectionLabels() {
        String[] labels = new String[sectionPositions.length];
        for (int i = 0; i < sectionPositions.length; i++) {
            // For {0,2} the labels are the dates of rows 0 and 2.
            labels[i] = DateUtils.formatDate(((FeedMessage) items.get(sectionPositions[i]).getTarget()).getTimestamp());
        }
        return labels;
    }

    @Override
    public long getHeaderId(int position) {
        // A section's first row returns its own index as header id and every other row returns 0.
        return (StringUtils.contains(sectionPositions, position)) ? position : 0;
    }

    /**
     * 功能：获取标题视图
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.push_msg_header, parent, false);
        }
        // Yesterday's and today's formatted dates are matched before falling back to the raw date
        // string, so on those two days the header reads the localized word.
        String time = DateUtils.formatDate(((FeedMessage) items.get(position).getTarget()).getTimestamp());
        if (DateUtils.getYesterdayDate().equals(time)) {
            ((TextView) convertView.findViewById(R.id.push_head_text)).setText(LibApplication.getStringRes(R.string.yesterday));
        } else if (DateUtils.getTodayDate().equals(time)) {
            ((TextView) convertView.findViewById(R.id.push_head_text)).setText(LibApplication.getStringRes(R.string.today));
        } else {
            ((TextView) convertView.findViewById(R.id.push_head_text)).setText(time);
        }
        return convertView;
    }

    public void refreshVisibleItems() {
        // Empties the caller's own list, since setItems keeps it by reference; sectionPositions
        // and sectionLabels keep their old contents.
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * The list is kept by reference. An empty list is stored but skips section computation,
     * because computeSectionPositions reads the first item.
     */
    public void setItems(List<PraiseRecord> records) {
        items = records;
        if (items.size() > 0) {
            sectionPositions = computeSectionPositions();
            sectionLabels = computeSectionLabels();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the PraiseRecord itself, not its target message.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Get the position for section.
     */
    @Override
    public int getPositionForSection(int section) {
        // Requires a prior non-empty setItems, since sectionPositions is null before that.
        if (sectionPositions.length == 0) {
            return 0;
        }

        // Clamps into range: with {0,2}, section 4 gives 2 and section -3 gives 0.
        if (section >= sectionPositions.length) {
            section = sectionPositions.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionPositions[section];
    }

    /**
     * Get the section for position.
     *
     * @return the index of the section the position belongs to
     */
    @Override
    public int getSectionForPosition(int position) {
        // Returns one less than the index of the first start beyond position: with {0,2,5},
        // position 1 gives 0, position 5 reaches the final return and gives 2, and position -1
        // gives -1.
        for (int i = 0; i < sectionPositions.length; i++) {
            if (position < sectionPositions[i]) {
                return i - 1;
            }
        }
        return sectionPositions.length - 1;
    }

    /**
     * Return sections.
     *
     * @return the section label array
     */
    @Override
    public Object[] getSections() {
        return sectionLabels;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.push_msg_item, parent, false);
        }
        final BaseMessage message = items.get(position).getTarget();
        final PraiseRecord record = items.get(position);
        String avatar = UploadResponse.buildUrl(((FeedMessage) message).getSender().getPhoto());
        String txt = "";
        // The video string only selects the branch: a video row's thumbnail is its first photo, so
        // its photo list must not be empty.
        String img = ((FeedMessage) message).getContent().getVideo();
        boolean isVideo = false;
        if (!TextUtils.isEmpty(img)) {
            isVideo = true;
            img = UploadResponse.buildUrl(((FeedMessage) message).getContent().getPhotos().get(0).getUrl());
        } else if (((FeedMessage) message).getContent().getPhotos().size() > 0) {
            img = UploadResponse.buildUrl(((FeedMessage) message).getContent().getPhotos().get(0).getUrl());
        } else {
            txt = ((FeedMessage) message).getContent().getContext(); //文字
        }
        // When no text came from the content, after either photo branch or with empty text, a
        // non-empty pic overrides the thumbnail through buildUrl and an empty pic falls back to
        // the title; a text-only post with empty text and no pic thus shows its title.
        if (TextUtils.isEmpty(txt)) {
            if (TextUtils.isEmpty(((FeedMessage) message).getContent().getPic())) { //如果不是图片
                txt = ((FeedMessage) message).getContent().getTitle();
            } else {
                img = UploadResponse.buildUrl(((FeedMessage) message).getContent().getPic());
            }
        }
        boolean isPraise;
        // DefaultFeedMessage rows get the comment label; any other FeedMessage gets the praise
        // label.
        if ((message instanceof DefaultFeedMessage)) {
            ((DefaultFeedMessage) message).getMessage();
            isPraise = false;
        } else {
            isPraise = true;
        }
        if (isPraise) {
            ((TextView) convertView.findViewById(R.id.icon_praise)).setText(LibApplication.getStringRes(R.string.give_you_praise));
        } else {
            ((TextView) convertView.findViewById(R.id.icon_praise)).setText(LibApplication.getStringRes(R.string.give_you_comment));
        }
        // gender is read from the post content; "1" picks the women default as avatar placeholder,
        // and any other value, null included, picks the men default.
        gender = ((FeedMessage) message).getContent().getGender();
        ImageView imgAvatar = (ImageView) convertView.findViewById(R.id.pic);
        if ("1".equals(gender)) { //女
            ImageLoader.showImage(imgAvatar, avatar, avatarSize, avatarSize, R.drawable.icon_women_default);
        } else {
            ImageLoader.showImage(imgAvatar, avatar, avatarSize, avatarSize, R.drawable.icon_man_default);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(((FeedMessage) message).getSender().getNickname());
        final ImageView imgState = (ImageView) convertView.findViewById(R.id.img_state);
        View imgVideo = convertView.findViewById(R.id.video_type);
        EmoticonTextView txtState = (EmoticonTextView) convertView.findViewById(R.id.txt_state);
        if (!TextUtils.isEmpty(img)) {
            imgVideo.setVisibility(isVideo ? View.VISIBLE : View.GONE);
            imgState.setVisibility(View.VISIBLE);
            // The loading placeholder colour is drawn fresh from ColorPalette each time the row
            // binds.
            ImageLoader.showImage(imgState, img, imageSize, imageSize, Color.parseColor(ColorPalette.nextColor()), true);
        } else {
            imgVideo.setVisibility(View.GONE);
            imgState.setVisibility(View.GONE);
            txtState.setText(txt);
        }
        // Unread rows (state 0) are gray; read rows are white.
        if (items.get(position).getState() == 0) {
            convertView.findViewById(R.id.msg_layout).setBackgroundResource(R.color.gray_photo_frame);
        } else {
            convertView.findViewById(R.id.msg_layout).setBackgroundResource(R.color.white);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // markRead is sent once per unread record; setting the state locally keeps a
                // repeat tap from reporting it again and lets the next bind draw the row white.
                if (record.getState() == 0) {
                    PraiseManager.markRead(true, record.getId());
                    record.setState(1);
                }
                blogId = ((FeedMessage) message).getContent().getBlogId();
                Intent intent = new Intent(mContext, NotificationsCommentActivity.class);
                // The blog id is passed under the "blog_id" key, and no launch flags are added
                // here.
                intent.putExtra("blog_id", blogId);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
}
