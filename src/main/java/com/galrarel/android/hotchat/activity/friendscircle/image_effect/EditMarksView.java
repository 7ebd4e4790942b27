/*
 * Lets the user place, drag and delete text marks over a picture shown inside this view. A single
 * tap opens a MarkMenu. Its choices start a friend picker (request 1000) or a location list
 * (request 1001), and the host passes the results back through handleResult, which creates a mark
 * at the tapped point. Marks are kept both in picture units (x, y) and in view coordinates
 * (absoluteX, absoluteY). setParentRect re-derives the picture units when the picture's rect or
 * scale changes, and drops marks that fall outside it. Tagged friends are tracked in
 * friendSelection, so the picker can filter them out and deleting a tag releases the friend.
 */
package com.galrarel.android.hotchat.activity.friendscircle.image_effect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.friendscircle.MarksActivity;
import com.galrarel.android.hotchat.activity.friendscircle.edit_blog.PicEditInfo;
import com.galrarel.android.hotchat.activity.friendscircle.photo_with_mark.FriendTagActivity;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.ClickThrottle;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.widget.dialog.PromptDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class EditMarksView extends ShowMarksView implements MarkMenu.MarkMenuListener
{
    /**
     * Rect of the displayed picture in this view's coordinates, set by setParentRect. It stays
     * null until then, and scaleMarkPosition does nothing while it is null.
     */
    private Rect contentRect;
    public List<ImageEffectItem> marks;
    private float downX;
    private float downY;
    private MarkMenu menu;
    private View markHintView;
    /**
     * Friends already tagged on this picture. Its aya values become the friend picker's filter,
     * and deleting or dropping a type "0" mark removes the matching entry.
     */
    private FriendList friendSelection;
    /**
     * Zone of the last computed point, written by updateTouchZone and copied into each new or
     * relaid mark.
     */
    private String touchZone;
    /**
     * View pixels per picture unit. For example, absoluteX = x * scale + contentRect.left.
     */
    private float scale;
    private int touchSlop;
    private long longPressTimeout;


    public EditMarksView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.friendSelection = new FriendList();
        this.marks = new ArrayList<ImageEffectItem>();
        this.scale = 1.0f;

        // The menu calls back onAddFriendTagClick or onLocationMarkClick on this view.
        this.menu = new MarkMenu(context, this);
        this.longPressTimeout = ViewConfiguration.getLongPressTimeout();
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // Zones "0".."2" are left, middle and right of the upper half, "3".."5" of the lower half
    private void updateTouchZone(float x, float y)
    {
        int splitY = getMeasuredHeight() / 2;
        // Example: for a 1000 by 800 view, splitY is 400 and splitX is 100. A point (50, 300) gets
        // "0", (500, 500) gets "4" and (950, 500) gets "5".
        int splitX = (int) (getMeasuredWidth() * 0.1f);
        if (y <= splitY)
        {
            if (x < splitX)
                this.touchZone = "0";
            else if (x > getMeasuredWidth() - splitX)
                this.touchZone = "2";
            else
                this.touchZone = "1";
        }
        else if (y > splitY)
        {
            if (x < splitX)
                this.touchZone = "3";
            else if (x > getMeasuredWidth() - splitX)
                this.touchZone = "5";
            else
                this.touchZone = "4";
        }
    }

    /**
     * Asks before deleting a mark. Only on confirm are the view, the item and any tagged friend
     * removed together, which frees that friend to be picked again.
     */
    private void confirmDelete(final View view, final ImageEffectItem item, final FriendList.Friend friend)
    {
        final PromptDialog dialog = new PromptDialog(getContext());
        dialog.setTitle(LibApplication.getStringRes(R.string.hint));
        dialog.setPrompt(LibApplication.getStringRes(R.string.confirm_delete_label));
        dialog.setListener(new PromptDialog.OnPromptListener()
        {
            @Override
            public void onConfirm()
            {
                dialog.dismiss();
                removeView(view);
                marks.remove(item);
                if (friend != null)
                    friendSelection.getFriends().remove(friend);
            }
        });
        dialog.show();
    }

    /**
     * Makes a mark draggable. A quick tap asks to delete it, a drag moves it inside this view, and
     * a long press vibrates and then ignores the rest of the gesture.
     */
    private void setupDragListener(final TextView view, final ImageEffectItem item, final FriendList.Friend friend)
    {
        view.setOnTouchListener(new View.OnTouchListener()
        {
            private boolean moved;
            private boolean pressed;
            private boolean longPressed;
            private float startMarginLeft;
            private float startMarginTop;
            private float downRawX;
            private float downRawY;
            private float startRawX;
            private float startRawY;
            // Fires after the system long-press timeout unless a later event cancels it. Clearing
            // pressed stops the following ACTION_UP from opening the delete prompt.
            private Handler longPressHandler = new Handler()
            {
                public void handleMessage(Message msg)
                {
                    longPressed = true;
                    pressed = false;
                    ((Vibrator) getContext().getSystemService("vibrator")).vibrate(25L);
                }
            };

            public boolean onTouch(View v, MotionEvent event)
            {
                float frawX = event.getRawX();
                float frawY = event.getRawY();

                switch (event.getAction())
                {
                    // Records the raw start point and the current margins, resets the gesture
                    // flags and schedules the long-press message, removing any message left from
                    // an earlier touch.
                    case MotionEvent.ACTION_DOWN:
                        this.downRawX = frawX;
                        this.downRawY = frawY;
                        this.startRawX = frawX;
                        this.startRawY = frawY;

                        FrameLayout.LayoutParams edittextLayoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                        this.startMarginLeft = edittextLayoutParams.leftMargin;
                        this.startMarginTop = edittextLayoutParams.topMargin;

                        this.moved = false;
                        this.pressed = true;
                        this.longPressed = false;
                        this.longPressHandler.removeMessages(0);
                        this.longPressHandler.sendEmptyMessageDelayed(0, longPressTimeout);
                        break;

                    // Covers move and any other non-down, non-up action. After a long press, these
                    // events are consumed without moving the mark.
                    default:
                        if (this.longPressed)
                            return true;

                        // Until the finger leaves the touch-slop square on either axis, nothing
                        // moves. Small jitter therefore still counts as a tap.
                        if (!this.moved)
                        {
                            if (!(Math.abs(frawX - this.startRawX) > touchSlop))
                            {
                                if (!(Math.abs(frawY - this.startRawY) > touchSlop))
                                    break;
                            }
                        }

                        this.moved = true;

                        // The delta is measured from the previous event rather than from the
                        // start, because downRawX and downRawY are advanced on each move.
                        float dx = frawX - this.downRawX;
                        float dy = frawY - this.downRawY;
                        this.downRawX = frawX;
                        this.downRawY = frawY;

                        // Clamps keep the mark inside this view. For example, with leftMargin 5
                        // and dx -12, dx becomes -5. Right and bottom use the view's current
                        // laid-out edges against getWidth and getHeight.
                        if (this.startMarginLeft + dx < 0.0F)
                            dx = -this.startMarginLeft;

                        if (v.getRight() + dx > getWidth())
                            dx = (getWidth() - v.getRight());

                        if (this.startMarginTop + dy < 0.0F)
                            dy = -this.startMarginTop;

                        if (v.getBottom() + dy > getHeight())
                            dy = (getHeight() - v.getBottom());

                        this.startMarginLeft += dx;
                        this.startMarginTop += dy;

                        // The picture-unit position gets the same pixel delta, and
                        // scaleMarkPosition then recomputes absoluteX and absoluteY from it.
                        item.x += dx;
                        item.y += dy;

                        scaleMarkPosition(item);

                        FrameLayout.LayoutParams markLayoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                        markLayoutParams.leftMargin = (int) this.startMarginLeft;
                        markLayoutParams.topMargin = (int) this.startMarginTop;
                        v.requestLayout();

                        // Any real movement cancels the tap, so lifting after a drag does not ask
                        // to delete.
                        if (this.pressed)
                        {
                            this.pressed = false;
                        }

                        // Each movement cancels the pending long press, so a drag can no longer
                        // turn into one.
                        this.longPressHandler.removeMessages(0);
                        break;

                    case MotionEvent.ACTION_UP:
                        // pressed is still true only when the finger neither moved past the slop
                        // nor held past the long-press timeout.
                        if (this.pressed)
                        {
                            confirmDelete(v, item, friend);
                        }

                        this.longPressHandler.removeMessages(0);
                        break;
                }

                return true;
            }
        });
    }

    /**
     * Creates the mark view through the inherited createMarkView, adds it as a child and wires the
     * drag and delete handling with the friend that deletion should release.
     */
    private void addMarkView(ImageEffectItem item, FriendList.Friend friend)
    {
        TextView view = createMarkView(item.text, item.zone, item.x, item.y);
        addView(view);
        setupDragListener(view, item, friend);
    }

    /**
     * Builds a mark at the point and zone of the tap that opened the menu. It fills absoluteX and
     * absoluteY, when a content rect exists, before storing the mark and showing its view.
     */
    private void addMark(String hintStr, String title, FriendList.Friend friend)
    {
        ImageEffectItem item = new ImageEffectItem();
        item.type = hintStr;
        if (friend != null)
            item.friendAya = friend.getAya();

        item.text = title;
        item.zone = touchZone;
        item.x = downX;
        item.y = downY;
        scaleMarkPosition(item);
        marks.add(item);
        addMarkView(item, friend);
    }

    private boolean isTypeTwo(ImageEffectItem item)
    {
        return "2".equals(item.type);
    }

    /**
     * Recomputes the zone from the mark's picture-unit position before re-adding its view. For
     * type "0" marks, the friend is found by matching the mark text against each tagged friend's
     * display name.
     */
    private void refreshMark(ImageEffectItem item)
    {
        updateTouchZone(item.x, item.y);
        item.zone = touchZone;
        if (("0".equals(item.type)) && (friendSelection.getFriends().size() > 0))
        {
            FriendList.Friend friend = null;
            for (FriendList.Friend f : friendSelection.getFriends())
            {
                if ((item.text == null) || (!item.text.equals(f.getDisplayName())))
                    continue;

                friend = f;
                break;
            }

            addMarkView(item, friend);
        }
        else
        {
            addMarkView(item, null);
        }
    }

    /**
     * Example: x = 100, scale = 0.5 and contentRect.left = 20 give absoluteX = 70. Without a rect
     * or with a non-positive scale, the absolute position is left unchanged.
     */
    private void scaleMarkPosition(ImageEffectItem markRef)
    {
        if ((this.contentRect != null) && (this.scale > 0.0F))
        {
            markRef.absoluteX = (markRef.x * this.scale + this.contentRect.left);
            markRef.absoluteY = (markRef.y * this.scale + this.contentRect.top);
        }
    }

    // Drops marks that fall outside the new content rect and re-adds the rest at the new scale
    private void relayoutMarks()
    {
        // All mark views are cleared first. Only marks that survive below get a view again, and
        // type "2" marks stay in the list without one.
        removeAllViews();

        // Walking backwards keeps the indices of unvisited marks stable when a mark is removed
        // from the list.
        int i = marks.size() - 1;
        while (i >= 0)
        {
            ImageEffectItem item = marks.get(i);
            if (!isTypeTwo(item))
            {
                // contentRect must be non-null here whenever a mark other than type "2" exists. A
                // mark whose stored view position lies outside the new rect is dropped.
                if (!this.contentRect.contains((int) item.absoluteX, (int) item.absoluteY))
                {
                    marks.remove(item);
                    int friendCount = friendSelection.getFriends().size();
                    // Dropping a friend tag also removes the first tagged friend whose display
                    // name equals the mark text.
                    if (("0".equals(item.type)) && (friendCount > 0))
                    {
                        for (int j = 0; j < friendCount; j++)
                        {
                            if ((item.text == null) || (!item.text.equals(friendSelection.getFriends().get(j).getDisplayName())))
                                continue;

                            friendSelection.getFriends().remove(j);
                            break;
                        }
                    }
                }
                else
                {
                    // The view position is held fixed and the picture units are re-derived. For
                    // example, absoluteX 70 with a new left of 10 and a new scale of 2 gives x =
                    // 30.
                    item.x = ((item.absoluteX - this.contentRect.left) / this.scale);
                    item.y = ((item.absoluteY - this.contentRect.top) / this.scale);
                    refreshMark(item);
                }

            }

            i--;
        }
    }

    /**
     * Stores each mark's x and y as fractions of this view's size. For example, x 150 in a
     * 600-wide view gives 0.25. Before layout the width is 0, which makes the ratios infinite or
     * NaN.
     */
    public void saveMarkRatios()
    {
        float totalWidth = getWidth();
        float totalHeight = getHeight();
        for (ImageEffectItem item : marks)
        {
            if (isTypeTwo(item))
                continue;

            item.xRatio = (item.x / totalWidth);
            item.yRatio = (item.y / totalHeight);
        }
    }

    /**
     * Expects the request codes used by onAddFriendTagClick and onLocationMarkClick. Any other
     * code is ignored.
     */
    void handleResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            // The friend is recorded as tagged before the mark is added, so a later picker call
            // filters this friend out.
            case 1000:
                FriendList.Friend selectedFriend = (FriendList.Friend) data.getSerializableExtra("select_friend");
                friendSelection.getFriends().add(selectedFriend);
                addMark("0", selectedFriend.getDisplayName(), selectedFriend);
                break;

            case 1001:
                addMark("1", data.getStringExtra("marks_name"), null);
                break;
        }
    }

    /**
     * Setting the rect and scale immediately relays out every mark against them.
     */
    public void setParentRect(Rect parentRect, float scale)
    {
        this.contentRect = parentRect;
        this.scale = scale;
        relayoutMarks();
    }

    public void dismissMenu()
    {
        if (this.menu.isShowing())
            this.menu.dismiss();
    }


    @Override
    public void onAddFriendTagClick()
    {
        this.menu.dismiss();
        Intent intent = new Intent(getContext(), FriendTagActivity.class);

        // The filter extra is attached only when at least one friend is already tagged. It holds
        // their aya values.
        if (this.friendSelection.getFriends().size() > 0)
        {
            HashSet filterFriend = new HashSet();
            for (FriendList.Friend friend : this.friendSelection.getFriends())
                filterFriend.add(friend.getAya());

            intent.putExtra("filter_friend", filterFriend);
        }

        ((Activity) getContext()).startActivityForResult(intent, 1000);
        ((Activity) getContext()).overridePendingTransition(R.anim.marks_enter,0);
        
    }

    @Override
    public void onLocationMarkClick()
    {
        this.menu.dismiss();
        Intent intent = new Intent(getContext(), MarksActivity.class);
        ((Activity) getContext()).startActivityForResult(intent, 1001);
        ((Activity) getContext()).overridePendingTransition(R.anim.marks_enter,0);
       
    }

    public Rect getParentRect()
    {
        return this.contentRect;
    }

    /**
     * Opens the mark menu on a single-finger down, and only while the hint view is visible and the
     * tap is not throttled. Returning false leaves the rest of the gesture to other handlers.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if ((event.getPointerCount() == 1) && (this.markHintView.getVisibility() == View.VISIBLE) && (!ClickThrottle.isRapidClick()))
                {
                    // Once there are more than 30 child views, a tap shows a prompt instead of the
                    // menu.
                    if (getChildCount() > 30)
                        ToastUtils.showToast(R.string.marks_prompt);
                    
                    else
                    {
                        // The tap position is kept for addMark, which runs only after the picker
                        // returns through handleResult.
                        this.downX = event.getX();
                        this.downY = event.getY();
                        updateTouchZone(this.downX, this.downY);
                        this.menu.showAtLocation(this, Gravity.CENTER, 0, 0);
                    }
                    
                }
                break;

            default:
                break;
        }
        
        return false;
    }

    public void setEditMarkHintView(View view)
    {
        this.markHintView = view;
    }

    /**
     * Shares the marks list of info, so later adds, drags and deletions change that PicEditInfo
     * directly. Friends are resolved from the cached friend list by aya, and type "2" marks get no
     * view.
     */
    public void setPicData(PicEditInfo info)
    {
        this.marks = info.marks;
        FriendList friendlist = (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);
        for (ImageEffectItem item : this.marks)
        {
            if (isTypeTwo(item))
                continue;

            FriendList.Friend tag = null;
            if (item.friendAya != null)
            {
                tag = friendlist.getFriendsByAya().get(item.friendAya);
                if (tag != null)
                    this.friendSelection.getFriends().add(tag);
            }

            addMarkView(item, tag);
        }
    }
}
