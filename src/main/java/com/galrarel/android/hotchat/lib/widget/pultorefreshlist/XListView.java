/*
 * Pull-to-refresh and load-more ListView with the same header, footer and Scroller mechanics as
 * MListView, but built on the platform ListView and AbsListView.OnScrollListener. It differs in
 * three ways. A drag only opens a closed header when refresh is enabled and the move exceeds
 * ScreenUtils.dpToPx(7). The load check runs independently of the header check on each move. A
 * release at the list end only springs the footer padding back, without starting a load.
 */
package com.galrarel.android.hotchat.lib.widget.pultorefreshlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;

public class XListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Milliseconds for both the header and the footer spring-back animations.
     */
    private static final int SCROLL_DURATION = 180;

    // 记录触摸位置
    private float lastTouchY = -1;

    // 是否能够执行刷新操作
    private boolean pullRefreshEnabled = true;

    // 是否能够执行加载更多操作
    private boolean pullLoadEnabled;

    // 当前状态是否为刷新状态
    private boolean refreshing = false;

    // 当前状态是否为加载更多状态
    private boolean loadingMore;

    // 是否已添加脚部view
    private boolean footerAdded = false;

    // 头部标题view
    private XListViewHeader header;

    // 脚部标题view
    private XListViewFooter footer;

    // 监听滑动操作
    private OnScrollListener scrollListener;

    // 监听刷新操作
    private XRefreshListener listener;

    // 刷新或加载回退时调用
    private Scroller scroller;

    // 刷新区间标准
    private int pullThreshold;

    // 控制滑动过程中对加载更多的响应
    private Boolean touchDown = false;

    /**
     * Count from the latest onScroll; comparing getLastVisiblePosition() with totalItemCount - 1
     * detects that the list end is on screen.
     */
    private int totalItemCount;

    // 判断回弹的是头部还是脚部
    private int scrollTarget;

    /**
     * Kept because ListView's getAdapter() returns a wrapping adapter once header or footer views
     * exist; getMyAdapter returns this one as passed.
     */
    private ListAdapter adapter;

    // 设置回调
    public interface XScrollCallback extends OnScrollListener {

        public void onScrollUpdate(View view);
    }

    /**
     * 刷新回调
     *
     */
    public interface XRefreshListener extends MListView.RefreshListener {

        @Override
        public void onRefresh();

        @Override
        public void onLoadMore();
    }

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (this.scrollTarget == 0) {
                header.setVisiableHeight(scroller.getCurrY());
            } else {
                footer.setPaddingBottom(scroller.getCurrY());
            }

            postInvalidate();

            notifyScrollListener();
        }

        super.computeScroll();
    }

    /**
     * touchDown is set here because dispatchTouchEvent sees every gesture start, including downs
     * that a child consumes before onTouchEvent runs; it re-arms the one drag-triggered load per
     * gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    public ListAdapter getMyAdapter() {
        return adapter;
    }

    /**
     * addHeaderView runs at construction, before any setAdapter. Registering this view with super
     * routes scroll events through onScroll and onScrollStateChanged, which forward to the
     * caller's listener.
     */
    private void init(Context context) {
        this.scroller = new Scroller(context, new DecelerateInterpolator());
        super.setOnScrollListener(this);

        header = (XListViewHeader) View.inflate(context, R.layout.xlistview_header,
                null);
        addHeaderView(header);

        footer = (XListViewFooter) View.inflate(context, R.layout.xlistview_footer,
                null);
        footer.hide();

        pullThreshold = ScreenUtils.dpToPx(40);
    }

    private void moveHeader(float deltaY) {
        header.setVisiableHeight((int) deltaY + header.getVisiableHeight());

        if (pullRefreshEnabled && !refreshing) {
            if (header.getVisiableHeight() > pullThreshold) {
                header.setState(XListViewHeader.STATE_READY);
            } else {
                header.setState(XListViewHeader.STATE_NORMAL);
            }
        }

        setSelection(0);
    }

    private void notifyScrollListener() {
        if (scrollListener instanceof XScrollCallback) {
            ((XScrollCallback) scrollListener).onScrollUpdate(this);
        }
    }

    private void resetHeaderHeight() {
        int height = header.getVisiableHeight();

        if (height == 0 || (refreshing && height <= pullThreshold))
            return;

        int target = 0;

        if (refreshing && height > pullThreshold) {
            target = pullThreshold;
        }

        scrollTarget = 0;

        scroller.startScroll(0, height, 0, target - height, SCROLL_DURATION);

        invalidate();
    }

    private void resetFooterPadding() {
        int padding = footer.getPaddingBottomSize();

        if (padding > 0) {
            scrollTarget = 1;

            scroller.startScroll(0, padding, 0, -padding, SCROLL_DURATION);

            invalidate();
        }
    }

    private void startLoadMore() {
        loadingMore = true;
        footer.setState(XListViewFooter.STATE_LOADING);

        if (listener != null)
            listener.onLoadMore();
    }

    /**
     * 完成刷新
     */
    public void stopRefresh() {
        // Cleared first so resetHeaderHeight picks a target of zero and does not skip a header at
        // or below pullThreshold.
        if (refreshing) {
            refreshing = false;

            resetHeaderHeight();
        }

    }

    /**
     * 完成加载
     */
    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;

            footer.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    /**
     * Stores the count for the end-of-list checks, then forwards to the caller's listener, which
     * setOnScrollListener kept instead of handing to super.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisiableItem,
                         int visiableItemCount, int totalItemCount) {
        this.totalItemCount = totalItemCount;

        if (scrollListener != null)
            scrollListener.onScroll(view, firstVisiableItem, visiableItemCount,
                    totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null)
            scrollListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // -1 means no reference point, as after a release or when ACTION_DOWN went elsewhere;
        // taking the current raw Y makes the first delta zero instead of a jump.
        if (lastTouchY == -1)
            lastTouchY = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getRawY();
                touchDown = true;
                break;

            case MotionEvent.ACTION_MOVE:
                final float deltaY = event.getRawY() - lastTouchY;
                lastTouchY = event.getRawY();

                // The dpToPx(7) minimum applies only while the header is closed, so small downward
                // jitters at the top do not open it; once the header is open, every move resizes
                // it.
                if (pullRefreshEnabled && getFirstVisiblePosition() == 0
                        && (header.getVisiableHeight() > 0 || deltaY > ScreenUtils.dpToPx(7))) {
                    moveHeader(deltaY / 1.8f);

                    notifyScrollListener();
                }

                // This is a separate if, not an else branch, so on a short list with both ends
                // visible, one move can resize the header and also start a load when the finger
                // rises more than 30px.
                if (pullLoadEnabled
                        && getLastVisiblePosition() == totalItemCount - 1
                        && (footer.getPaddingBottomSize() > 0 || deltaY < 0)
                        && touchDown && !loadingMore) {
                    if (-deltaY > 30) {
                        touchDown = false;

                        startLoadMore();
                    }
                }
                break;

            default:
                lastTouchY = -1;

                // Releasing at the top with refresh enabled and the header past pullThreshold
                // starts a refresh; the header then springs back either way, to pullThreshold if
                // refreshing and otherwise to zero.
                if (getFirstVisiblePosition() == 0) {
                    if (pullRefreshEnabled
                            && header.getVisiableHeight() > pullThreshold) {
                        refreshing = true;

                        header.setState(XListViewHeader.STATE_REFRESHING);

                        if (listener != null)
                            listener.onRefresh();
                    }

                    resetHeaderHeight();
                } else if (getLastVisiblePosition() == totalItemCount - 1) {
                    // At the list end a release only animates the footer padding back; loads come
                    // from the drag check above or from a footer click.
                    resetFooterPadding();
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // addFooterView is called once, before super.setAdapter, so the footer is part of the
        // adapter that ListView wraps.
        if (!footerAdded) {
            footerAdded = true;

            addFooterView(footer);
        }

        this.adapter = adapter;

        super.setAdapter(adapter);
    }

    /**
     * Overrides the platform method so the caller's listener lands in a field, leaving this view
     * as the ListView's own listener.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * 设定当前列表是否可以加载
     *
     * @param enable
     */
    public void setPullLoadEnable(boolean enable) {
        // Enabling resets loadingMore, shows the footer with the normal hint and makes a click
        // start a load; disabling collapses the footer and removes the click handler.
        pullLoadEnabled = enable;

        if (!pullLoadEnabled) {
            footer.hide();
            footer.setOnClickListener(null);
        } else {
            loadingMore = false;
            footer.show();
            footer.setState(XListViewFooter.STATE_NORMAL);

            footer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    /**
     * 设定当前列表是否能够刷新
     *
     * @param enable
     */
    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
    }

    /**
     * 设定刷新事件
     *
     * @param refreshListener
     */
    public void setXListViewListener(XRefreshListener refreshListener) {
        listener = refreshListener;
    }

}
