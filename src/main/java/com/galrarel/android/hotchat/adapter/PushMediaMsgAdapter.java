/*
 * Binds praise and comment notifications about articles into a list grouped under sticky date
 * headers. setItems stores the records and, when the list is non-empty, derives the index of each
 * day's first row and that day's label; getHeaderId, getPositionForSection, getSectionForPosition
 * and getSections read those two arrays. getView shows the sender, a thumbnail or text preview and
 * an unread background, and a tap marks the record read before opening CommentMediaActivity for
 * the article's blog. Each record's target is cast to ArticleMessage, so a record holding another
 * message type throws ClassCastException.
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
import com.galrarel.android.hotchat.activity.circleout.CommentMediaActivity;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.notice.ArticleMessage;
import com.galrarel.android.hotchat.core.message.notice.ArticleNoticeMessage;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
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

public class PushMediaMsgAdapter extends ScrollAwareAdapter implements SectionIndexer, StickyListHeadersAdapter {

    private Context mContext;
    private List<PraiseRecord> items;
    private LayoutInflater inflater;
    private int avatarSize;
    private int imageSize;
    /**
     * Index of the first row of each day, ascending; set by setItems only for a non-empty list.
     */
    private int[] sectionPositions;
    /**
     * Formatted date for each entry of sectionPositions, at the same index.
     */
    private String[] sectionLabels;
    private String blogId = "";
    private String userId;

    public PushMediaMsgAdapter(Context context) {
        mContext = context;
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        avatarSize = ScreenUtils.dpToPx(42.0F);
        imageSize = ScreenUtils.dpToPx(56.0F);
    }

    //计算分段的位置
    private int[] computeSectionPositions() {
        // Rows must already be grouped by day: a new section starts each time the formatted date
        // differs from the previous row's, so dates A,A,B,B,B,C give {0,2,5}, while A,B,A gives
        // three sections.
        ArrayList<Integer> positions = new ArrayList<Integer>();
        String prev = DateUtils.formatDate(((ArticleMessage) items.get(0).getTarget()).getTimestamp());
        positions.add(0);
        for (int c = 1; c < items.size(); c++) {
            if (!DateUtils.formatDate(((ArticleMessage) items.get(c).getTarget()).getTimestamp()).equals(prev)) {
                prev = DateUtils.formatDate(((ArticleMessage) items.get(c).getTarget()).getTimestamp());
                positions.add(c);
            }
        }
        int[] p = new int[positions.size()];
        for (int i = 0; i < positions.size(); i++) {
            p[i] = positions.get(i);
        }
        return p;
    }

    /**
     * 功能：分段
     */
    private String[] computeSectionLabels() {
        String[] labels = new String[sectionPositions.length];
        for (int i = 0; i < sectionPositions.length; i++) {
            // Each label is the date of its section's first row; for {0,2,5} these are the dates
            // of rows 0, 2 and 5.
            labels[i] = DateUtils.formatDate(((ArticleMessage) items.get(sectionPositions[i]).getTarget()).getTimestamp());
        }
        return labels;
    }

    @Override
    public long getHeaderId(int position) {
        // Returns the row's index when StringUtils.contains finds it among sectionPositions and 0
        // otherwise, so with {0,2,5} rows 2 and 5 get ids 2 and 5 and every other row gets 0.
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
        // The header text is recomputed from this row's timestamp rather than taken from
        // sectionLabels; a date equal to yesterday's or today's formatted date shows the localized
        // word instead.
        String date = DateUtils.formatDate(((ArticleMessage) items.get(position).getTarget()).getTimestamp());
        if (DateUtils.getYesterdayDate().equals(date)) {
            ((TextView) convertView.findViewById(R.id.push_head_text)).setText(LibApplication.getStringRes(R.string.yesterday));
        } else if (DateUtils.getTodayDate().equals(date)) {
            ((TextView) convertView.findViewById(R.id.push_head_text)).setText(LibApplication.getStringRes(R.string.today));
        } else {
            ((TextView) convertView.findViewById(R.id.push_head_text)).setText(date);
        }
        return convertView;
    }

    /**
     * 功能：删除
     */
    public void refreshVisibleItems() {
        // Clears the same list object that was passed to setItems, so the caller's list is emptied
        // too; the section arrays are not recomputed.
        items.clear();
        notifyDataSetChanged();
    }

    public void setItems(List<PraiseRecord> records) {
        // Kept by reference, not copied. An empty list skips section computation,
        // because computeSectionPositions reads the first item.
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

    /**
     * Get the position for section.
     */
    @Override
    public int getPositionForSection(int section) {
        // sectionPositions is null until a non-empty setItems call, so this method needs one
        // first.
        if (sectionPositions.length == 0) {
            return 0;
        }

        // Out-of-range sections are clamped: with {0,2,5}, section 7 returns 5 and section -1
        // returns 0.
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
        // Finds the first section start greater than position and returns the section before it:
        // with {0,2,5}, position 3 stops at 5 and returns 1, position 6 falls through to 2, and a
        // negative position returns -1.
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
        String avatar = UploadResponse.buildUrl(((ArticleMessage) message).getSender().getPhoto());
        String nickname = ((ArticleMessage) message).getSender().getNickname();
        // The video field is only tested for emptiness; a video row uses its first photo's URL as
        // the thumbnail, so such a row needs at least one photo.
        String img = ((ArticleMessage) message).getContent().getVideo();
        String txt = "";
        boolean isVideo = false;
        if (!TextUtils.isEmpty(img)) {
            isVideo = true;
            img = UploadResponse.buildUrl(((ArticleMessage) message).getContent().getPhotos().get(0).getUrl());
        } else if (((ArticleMessage) message).getContent().getPhotos().size() > 0) {
            img = UploadResponse.buildUrl(((ArticleMessage) message).getContent().getPhotos().get(0).getUrl());
        } else {
            txt = ((ArticleMessage) message).getContent().getContext(); //文字
        }
        // txt is still empty after either photo branch or when the text is empty; then a non-empty
        // pic replaces the thumbnail with its download URL, otherwise the title becomes the text.
        // A post with photos and a pic shows the pic, one with neither shows its title.
        if (TextUtils.isEmpty(txt)) {
            if (TextUtils.isEmpty(((ArticleMessage) message).getContent().getPic())) { //如果不是图片
                txt = ((ArticleMessage) message).getContent().getTitle();
            } else {
                img = UploadResponse.buildDownloadUrl(((ArticleMessage) message).getContent().getPic());
            }
        }
        boolean isPraise;
        // Notice messages are labelled as comments and every other ArticleMessage as a praise.
        if ((message instanceof ArticleNoticeMessage)) {
            ((ArticleNoticeMessage) message).getMessage();
            isPraise = false;
        } else {
            isPraise = true;
        }
        if (isPraise) {
            ((TextView) convertView.findViewById(R.id.icon_praise)).setText(LibApplication.getStringRes(R.string.give_you_praise));
        } else {
            ((TextView) convertView.findViewById(R.id.icon_praise)).setText(LibApplication.getStringRes(R.string.give_you_comment));
        }
        userId = ((ArticleMessage) message).getSender().getAya();
        ImageView imgAvatar = (ImageView) convertView.findViewById(R.id.pic);
        // The avatar placeholder is the same default drawable for every sender.
        ImageLoader.showImage(imgAvatar, avatar, avatarSize, avatarSize, R.drawable.icon_women_default);
        ((TextView) convertView.findViewById(R.id.name)).setText(nickname);
        ImageView imgState = (ImageView) convertView.findViewById(R.id.img_state);
        View imgVideo = convertView.findViewById(R.id.video_type);
        TextView txtState = (TextView) convertView.findViewById(R.id.txt_state);
        if (!TextUtils.isEmpty(img)) {
            imgVideo.setVisibility(isVideo ? View.VISIBLE : View.GONE);
            imgState.setVisibility(View.VISIBLE);
            ImageLoader.showImage(imgState, img, imageSize, imageSize, Color.parseColor(ColorPalette.nextColor()), true);
            txtState.setVisibility(View.GONE);
        } else {
            imgVideo.setVisibility(View.GONE);
            imgState.setVisibility(View.GONE);
            txtState.setVisibility(View.VISIBLE);
            txtState.setText(txt);
        }
        // State 0 marks an unread record, drawn on a gray background; any other state is drawn
        // white.
        if (items.get(position).getState() == 0) {
            convertView.findViewById(R.id.msg_layout).setBackgroundResource(R.color.gray_photo_frame);
        } else {
            convertView.findViewById(R.id.msg_layout).setBackgroundResource(R.color.white);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an unread record is reported to PraiseManager, and its state is set to 1
                // locally so a later bind of this row draws it white without another report.
                if (record.getState() == 0) {
                    PraiseManager.markRead(false, record.getId());
                    record.setState(1);
                }
                blogId = ((ArticleMessage) message).getContent().getBlogId();
                Intent intent = new Intent(mContext, CommentMediaActivity.class);
                intent.putExtra("blogid", blogId);
                // If CommentMediaActivity is already in the task, the activities above it are
                // closed and that instance receives the intent through onNewIntent instead of a
                // new copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
}
