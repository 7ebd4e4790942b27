/*
 * Edits the user's news channel list using two grids. Tapping a channel in the lower grid moves it
 * into the user's grid. In edit mode, tapping a user channel past the first three moves it back
 * down, and a snapshot image of the cell is animated across the window between the two positions.
 * Outside edit mode, or for the first three user channels, a tap stores the channel id in the
 * static selectedChannelId and closes the screen. Both lists are read from ChannelListStore in
 * onCreate, and onPause writes them back only when hasChannelChanged finds a difference from the
 * copy taken at load. The isMove and clickEnabled flags block item clicks while an animation runs
 * and after the back arrow is tapped.
 */
package com.galrarel.android.hotchat.activity.circleout;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.circleout.news_interrelat.ChannelListStore;
import com.galrarel.android.hotchat.adapter.OtherChannelAdapter;
import com.galrarel.android.hotchat.adapter.UserChannelAdapter;
import com.galrarel.android.hotchat.core.model.ChannelItem;
import com.galrarel.android.hotchat.widget.OtherChannelGridView;
import com.galrarel.android.hotchat.widget.myChannelGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻频道编辑页面
 *
 */
public class ChannelActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, UserChannelAdapter.ChannelAdapterListener {

    UserChannelAdapter userChannelAdapter;
    OtherChannelAdapter otherChannelAdapter;


    /**
     * Set true when the move animation starts and false when it ends; onItemClick ignores taps
     * while it is true, so a second move cannot start while a copy is still flying.
     */
    boolean isMove = false;

    /**
     * Static, so it keeps its value after this activity finishes; it is set to the tapped
     * channel's id on selection and reset to "023" when leaving through the back arrow or the back
     * key.
     */
    public static String selectedChannelId = "023"; // 当前选中的频道id，默认 023
    /**
     * Static flag set true when a channel is selected or when onPause saves changed lists; nothing
     * in this class sets it back to false.
     */
    public static boolean channelsChanged = false;


    private myChannelGridView userChannelGrid;
    private OtherChannelGridView otherChannelGrid;
    private List<ChannelItem> otherChannels = new ArrayList<>();
    private List<ChannelItem> userChannels = new ArrayList<>();
    /**
     * Cleared when the back arrow is tapped, so taps that arrive while the activity is finishing
     * are ignored; onResume sets it true again.
     */
    private boolean clickEnabled = true;//点击是否有效

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        bindViews();
        loadChannels();
    }

    ImageView backButton;

    /**
     * Must run before loadChannels, which sets adapters on the grids found here; the save button
     * and the back arrow are both handled by onClick.
     */
    private void bindViews() {
        userChannelGrid = (myChannelGridView) findViewById(R.id.userGridView);
        otherChannelGrid = (OtherChannelGridView) findViewById(R.id.otherGridView);
        backButton = (ImageView) findViewById(R.id.iv_channel_back);

        findViewById(R.id.channel_save).setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * The user list as it was loaded; hasChannelChanged compares the current list against this
     * baseline.
     */
    public List<ChannelItem> initialUserChannels;

    private void loadChannels() {
        userChannels = ChannelListStore.getUserChannels();
        otherChannels = ChannelListStore.getOtherChannels();

        // A new ArrayList is built so that later edits to userChannels do not also change the
        // baseline.
        initialUserChannels = new ArrayList<>(userChannels);

        userChannelAdapter = new UserChannelAdapter(this, userChannels);
        userChannelAdapter.setListener(this);
        userChannelGrid.setAdapter(userChannelAdapter);

        otherChannelAdapter = new OtherChannelAdapter(this, otherChannels);
        otherChannelGrid.setAdapter(otherChannelAdapter);

        // Both grids share one listener; onItemClick tells them apart by parent.getId().
        otherChannelGrid.setOnItemClickListener(this);
        userChannelGrid.setOnItemClickListener(this);
    }


    /**
     * Adds a full-screen LinearLayout to the window's decor view as an overlay, so the animated
     * copy can travel across both grids without being clipped by either one.
     */
    private ViewGroup createOverlayLayout() {
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();

        LinearLayout animLayout = new LinearLayout(this);
        animLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rootView.addView(animLayout);

        return animLayout;
    }

    /**
     * destroyDrawingCache first forces a fresh cache to be built. The cache is then copied into a
     * new Bitmap, so the image stays usable after the cache is disabled and the grid cell changes.
     */
    private ImageView snapshotView(View view) {
        // 获得View的缓存视图
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        ImageView snapshot = new ImageView(this);
        snapshot.setImageBitmap(cache);

        return snapshot;
    }

    /**
     * Adds the view to the overlay and places it with left and top margins equal to position, in
     * pixels. The view's params are replaced with LinearLayout params after it is added.
     */
    private View addViewAtPosition(ViewGroup parent, View view, int[] position) {
        int offsetX = position[0];
        int offsetY = position[1];
        parent.addView(view);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = offsetX;
        layoutParams.topMargin = offsetY;
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * 创建移动动画
     */
    private void animateItemMove(final View moveView, final int[] startLocation, final int[] endLocation, final ChannelItem moveChannel,
                                 final GridView clickGridView) {

        // The snapshot's own window location sets its margins in the overlay; the translation
        // below then moves it between the start and end window coordinates.
        int[] initLocation = new int[2];
        moveView.getLocationInWindow(initLocation);
        final ViewGroup animLayout = createOverlayLayout();
        final View viewHolder = addViewAtPosition(animLayout, moveView, initLocation);

        // TranslateAnimation takes fromX, toX, fromY, toY. For example, start (40, 300) and end
        // (200, 900) slide the copy from offset (40, 300) to offset (200, 900) over 300 ms.
        TranslateAnimation animation = new TranslateAnimation(startLocation[0], endLocation[0], startLocation[1], endLocation[1]);
        animation.setDuration(300L);
        AnimationSet animSet = new AnimationSet(true);
        // The copy is not held at its end position, because onAnimationEnd removes it and reveals
        // the real cell instead.
        animSet.setFillAfter(false);
        animSet.addAnimation(animation);
        viewHolder.startAnimation(animSet);

        animSet.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                isMove = true;
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                animLayout.removeView(viewHolder);
                // clickGridView is the grid the item left. If it came from the user grid, it
                // landed in the other grid, so that adapter's hidden last item is shown.
                if (clickGridView instanceof myChannelGridView) {
                    otherChannelAdapter.setLastItemVisible(true);
                    otherChannelAdapter.notifyDataSetChanged();
                } else {
                    userChannelAdapter.setLastItemVisible(true);
                    userChannelAdapter.notifyDataSetChanged();
                }
                isMove = false;
            }
        });
    }


    /**
     * 判断我的频道是否有变动
     */
    private boolean hasChannelChanged() {
        // With baseline [A,B,C], a current list of [A,B] makes the first clause true and [A,B,C,D]
        // makes the second true. A list of [A,B,D] contains neither list, so the third clause is
        // true. A reordered list with the same channels, such as [B,A,C], makes all three clauses
        // false.
        return (initialUserChannels.containsAll(userChannels) && userChannels.size() != initialUserChannels.size()) ||
                (userChannels.containsAll(initialUserChannels) && userChannels.size() != initialUserChannels.size()) ||
                (!initialUserChannels.containsAll(userChannels) && !userChannels.containsAll(initialUserChannels));
    }

    /**
     * 编辑状态切换回调
     */
    @Override
    public void setEditMode(boolean editMode) {
        // Called back by UserChannelAdapter. In edit mode the save button appears and the label
        // switches to the drag prompt; otherwise the button is set INVISIBLE, so it keeps its
        // layout space.
        if (editMode) {
            findViewById(R.id.channel_save).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.change_txt)).setText(R.string.drag_sorting);
        } else {
            findViewById(R.id.channel_save).setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.change_txt)).setText(R.string.change_column);
        }


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Resets the selection to the default and blocks further item clicks before finishing;
            // any list edits are still saved in onPause.
            case R.id.iv_channel_back:

                selectedChannelId = "023";
                clickEnabled = false;
                finish();
                break;

            case R.id.channel_save:
                // Only leaves edit mode on the adapter; the lists themselves are written in
                // onPause.
                userChannelAdapter.setEditing(false);
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {

        if (isMove || !clickEnabled) {
            return;
        }

        switch (parent.getId()) {
            case R.id.userGridView:

                // 前三个频道或非编辑状态下，点击即选中该频道
                if (position == 0 || position == 1 || position == 2 || !userChannelAdapter.isEditing()) {
                    ChannelItem channel = ((UserChannelAdapter) parent.getAdapter()).getItemAt(position);
                    // The id is left in the static field after finish, and channelsChanged is
                    // raised; onPause still runs and saves any list edits.
                    selectedChannelId = channel.getId();
                    channelsChanged = true;
                    finish();

                } else {
                    // The snapshot is taken before removeSelectedItem changes the grid's contents,
                    // while the view still shows the tapped channel.
                    final ImageView moveImage = snapshotView(view);
                    if (moveImage == null) {
                        return;
                    }

                    TextView itemTextView = (TextView) view.findViewById(R.id.tv_other_channel_item);
                    final int[] startLocation = new int[2];
                    // The animation starts from the cell's text view, not from the cell's top-left
                    // corner.
                    itemTextView.getLocationInWindow(startLocation);

                    final ChannelItem channel = ((UserChannelAdapter) parent.getAdapter()).getItemAt(position);//获取点击的频道内容
                    // The other grid's last item is hidden before addItem appends the channel. The
                    // real cell therefore stays invisible until the flying copy arrives and
                    // onAnimationEnd reveals it.
                    otherChannelAdapter.setLastItemVisible(false);

                    // The position is recorded before removeSelectedItem is called, and the
                    // channel is then appended to the other adapter.
                    userChannelAdapter.setSelectedPosition(position);
                    userChannelAdapter.removeSelectedItem();
                    otherChannelAdapter.addItem(channel);

                    // Waits 50 ms so the other grid has laid out the appended channel before its
                    // last visible child is measured as the end point. If that child is missing,
                    // the moved channel is shown in the other grid without animation.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int[] endLocation = new int[2];
                                // 获取终点的坐标
                                otherChannelGrid.getChildAt(otherChannelGrid.getLastVisiblePosition()).getLocationInWindow(
                                        endLocation);
                                animateItemMove(moveImage, startLocation, endLocation, channel, userChannelGrid);
                            } catch (Exception localException) {
                                otherChannelAdapter.setLastItemVisible(true);
                                otherChannelAdapter.notifyDataSetChanged();
                            }
                        }
                    }, 50L);
                }

                break;
            case R.id.otherGridView:
                // Mirrors the user-grid move in the other direction with a 10 ms delay. There is
                // no edit-mode check here, so a tap in the lower grid always moves the channel up.
                final ImageView moveImageView = snapshotView(view);
                if (moveImageView != null) {
                    TextView newTextView = (TextView) view.findViewById(R.id.tv_other_channel_item);
                    final int[] startLocation = new int[2];
                    newTextView.getLocationInWindow(startLocation);
                    final ChannelItem channel = ((OtherChannelAdapter) parent.getAdapter()).getItemAt(position);
                    // Hides the user grid's last item until the copy lands, the same way the
                    // user-grid branch does for the other grid.
                    userChannelAdapter.setLastItemVisible(false);
                    otherChannelAdapter.setSelectedPosition(position);
                    otherChannelAdapter.removeSelectedItem(); // 点击OtherGridView之后，将该选项删除
                    userChannelAdapter.addItem(channel);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int[] endLocation = new int[2];
                                // 获取终点的坐标
                                userChannelGrid.getChildAt(userChannelGrid.getLastVisiblePosition()).getLocationInWindow(
                                        endLocation);
                                animateItemMove(moveImageView, startLocation, endLocation, channel, otherChannelGrid);
                            } catch (Exception localException) {
                                // If the end point cannot be measured, the appended channel is
                                // revealed without animation.
                                userChannelAdapter.setLastItemVisible(true);
                                userChannelAdapter.notifyDataSetChanged();
                            }
                        }
                    }, 10L);
                }


                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Resets the selection and finishes, returning true so super does not also handle the key.
        // Unlike the back arrow, this path does not clear clickEnabled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            selectedChannelId = "023";
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, not only when finishing. Both lists are taken from the adapters'
        // current contents and saved together, and channelsChanged is raised.
        if (hasChannelChanged()) {
            channelsChanged = true;
            ChannelListStore.saveUserChannels(userChannelAdapter.getChannelList());
            ChannelListStore.saveOtherChannels(otherChannelAdapter.getItems());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables item clicks that the back arrow may have disabled.
        clickEnabled = true;
    }


}
