/*
 * Finds the comments title, the two review text views, the comment list and the new-review row
 * after inflation, and keeps them in fields. setHotCommentData takes the hot review entries for
 * this view.
 */
package com.galrarel.android.hotchat.activity.circleout.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.model.News.NewsContentsResultModel;

import java.util.List;

/**
 * news下面的热门评论及查看评论动态的view
 */
public class NewsHotCommentView extends LinearLayout {
    private ListView commentListView;
    private TextView commentsTitle;
    private TextView reviewCommentsText;
    private TextView reviewNumberText;
    private RelativeLayout newReviewLayout;//查看新评论

    public NewsHotCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs once the XML children are attached, so findViewById can resolve them; each cast
     * requires that view in the layout to be of the cast type.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        commentsTitle = (TextView) findViewById(R.id.tv_news_comments);
        reviewCommentsText = (TextView) findViewById(R.id.news_review_comments);
        reviewNumberText = (TextView) findViewById(R.id.new_review_number);
        commentListView = (ListView) findViewById(R.id.lv_news_comment);
        newReviewLayout = (RelativeLayout) findViewById(R.id.rel_new_review);
    }

    public void setHotCommentData(List<NewsContentsResultModel.ReviewEntry> hotReviewEntries) {
    }
}
