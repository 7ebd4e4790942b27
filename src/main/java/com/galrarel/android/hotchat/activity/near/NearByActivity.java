/*
 * Shows nearby users sorted by distance from a single location fix, with an optional gender
 * filter. onCreate restores the filter saved through CommonAttribute and falls back to "show_all",
 * then initViews starts locating. When the fix arrives, onLocationChanged calls requestNearPeople,
 * and on success showNearPeople measures each user's distance, sorts the list, applies the filter
 * and fills the adapter. Picking a filter in NearByMorePopup stores the new key in genderFilter
 * and restarts locating, so the whole chain runs again. The filter is written back in onStop, and
 * tapping a row builds a UserInfo2 and opens that profile.
 */
package com.galrarel.android.hotchat.activity.near;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.adapter.NearPeopleAdapter;
import com.galrarel.android.hotchat.helper.FriendProfileOpener;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.ShakeApi;
import com.galrarel.android.hotchat.core.cache2.CommonAttribute;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.chat.db.ChatData;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.xmpp.message.friend.FriendMessage;
import com.galrarel.android.hotchat.core.model.NearPeopleRequest;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.model.UserListResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.TimeUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * 附近
 */
public class NearByActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AMapLocationListener {
    /**
     * 列表控件
     */
    private ListView nearList;
    /**
     * 用户列表适配器
     */
    private NearPeopleAdapter nearAdapter;

    /**
     * 定位类
     */
    private AMapLocationClient locationClient;

    /**
     * 性别筛选条件
     */
    private String genderFilter;

    /**
     * 初始化控件信息
     */
    private void initViews() {
        // 初始化用户列表数据
        nearList = (ListView) findViewById(R.id.lv_near_by);
        nearAdapter = new NearPeopleAdapter(this);
        nearList.setAdapter(nearAdapter);
        // 设置监听
        findViewById(R.id.near_by_back).setOnClickListener(this);
        findViewById(R.id.iv_near_by_more).setOnClickListener(this);
        // Locating is the first step: no list request is made until the location client reports a
        // fix to onLocationChanged.
        startLocation();
    }

    /**
     * Sends the list request with the current user's id and the given coordinates. The same
     * coordinates are captured by the callback, so distances are measured from the point the
     * server was queried with.
     */
    private void requestNearPeople(final double latitude, final double longitude) {
        ToastUtils.showProgressDialog(this, LibApplication.getStringRes(R.string.People_looking_near), true, true);
        // 请求网络数据信息
        ShakeApi.getShowList(new NearPeopleRequest(CurrentUserManager.getCurrentUser().getUserId(), latitude, longitude)).execute(
                addCallback(new RequestCallback() {

                    public void onNearPeopleLoaded(UserListResponse userList) {
                        nearList.setVisibility(View.VISIBLE);
                        findViewById(R.id.empty_near_view).setVisibility(View.GONE);
                        showNearPeople(userList, latitude, longitude);
                        // Unregisters this one-shot callback, which was registered through
                        // addCallback. The failure path does the same.
                        removeCallback(this);
                    }

                    // On failure the list is hidden, the empty view is shown and the progress
                    // dialog is dismissed here. On success, showNearPeople dismisses the dialog
                    // only after filtering.
                    public void onNearPeopleFailed(UserListResponse errorResponse) {
                        ToastUtils.showToast(R.string.failed_near_people);
                        ToastUtils.dismissProgressDialog();
                        nearList.setVisibility(View.GONE);
                        findViewById(R.id.empty_near_view).setVisibility(View.VISIBLE);
                        removeCallback(this);
                    }

                    @Override
                    public void onRequestFailure(BaseResponse errorResponse) {
                        // Both base callbacks cast the response to UserListResponse and hand it to
                        // the named handlers above.
                        onNearPeopleFailed((UserListResponse) errorResponse);
                    }

                    @Override
                    public void onRequestSuccess(BaseResponse response) {
                        onNearPeopleLoaded((UserListResponse) response);
                    }
                }));

    }

    /**
     * 显示用户列表信息
     *
     * @param userList 用户列表相应信息
     */
    private void showNearPeople(final UserListResponse userList, double latitude, double longitude) {
        // 计算每个用户与当前位置的距离，取整数部分
        for (int i = 0; i < userList.getUsers().size(); i++) {
            // The distance is turned into a string and cut at the last dot to keep whole metres;
            // for example, 1234.56 becomes "1234" and is stored as position 1234. The coordinate
            // array entries [0] and [1] are passed in the same order as the current latitude and
            // longitude.
            String user = Double.toString(TimeUtils.distanceMeters(latitude, longitude, Double.valueOf(
                    userList.getUsers().get(i).getCoordinates()[0]).doubleValue(), Double.valueOf(
                    userList.getUsers().get(i).getCoordinates()[1]).doubleValue()));
            user = user.substring(0, user.lastIndexOf("."));
            userList.getUsers().get(i).setPosition(Integer.parseInt(user));
        }
        // Sorts ascending by the truncated distance by subtracting positions, so the nearest user
        // comes first. For example, 300 and 1200 give -900, which puts the 300 m user ahead.
        Collections.sort(userList.getUsers(), new Comparator<UserListResponse.UserItem>() {
            private int comparePosition(UserListResponse.UserItem u1, UserListResponse.UserItem u2) {
                return u1.getPosition() - u2.getPosition();
            }

            @Override
            public int compare(UserListResponse.UserItem object1, UserListResponse.UserItem object2) {
                return comparePosition(object1, object2);
            }
        });

        // 只看男生时移除女生
        if (genderFilter.equals("show_male")) {
            // Removal goes through the iterator because removing from the list inside a for-each
            // loop would throw ConcurrentModificationException. Entries whose gender is "1" or the
            // localized girl label are dropped.
            for (final Iterator<UserListResponse.UserItem> iterator = userList.getUsers().iterator(); iterator.hasNext(); ) {
                final UserListResponse.UserItem user = iterator.next();
                if (user.getGender().equals("1")
                        || user.getGender().equals(LibApplication.getStringRes(R.string.girl))) {
                    iterator.remove();
                }
            }

        }

        // 只看女生时移除男生
        if (genderFilter.equals("show_female")) {
            for (final Iterator<UserListResponse.UserItem> iterator = userList.getUsers().iterator(); iterator.hasNext(); ) {
                final UserListResponse.UserItem user = iterator.next();
                // Mirrors the male filter by dropping entries whose gender is "2" or the localized
                // man label. With "show_all", neither loop runs and every user is kept.
                if (user.getGender().equals("2") || user.getGender().equals(LibApplication.getStringRes(R.string.man))) {
                    iterator.remove();
                }
            }
        }
        // Closes the dialog opened by requestNearPeople only now, after sorting and filtering are
        // done.
        ToastUtils.dismissProgressDialog();
        nearAdapter.setUsers(userList.getUsers());
        // Row clicks are wired only once data has arrived, so taps on an empty list before the
        // first load do nothing.
        nearList.setOnItemClickListener(this);
    }

    /**
     * Shows a progress dialog and replaces any existing client with a new one set for a single
     * high-accuracy fix. This way, repeated calls from the filter menu never leave two clients
     * reporting.
     */
    private void startLocation() {
        ToastUtils.showProgressDialog(this, LibApplication.getStringRes(R.string.making_your_location), true, true);
        stopLocation();
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationListener(this);
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setOnceLocation(true);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * Stops and destroys the client and nulls the field, so a later call, including the one from
     * onDestroy, does nothing when no client exists.
     */
    private void stopLocation() {
        if (null != locationClient) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回按钮
            case R.id.near_by_back:
                finish();
                break;
            // 菜单按钮
            case R.id.iv_near_by_more:
                // 初始化更多比较弹出式菜单
                NearByMorePopup moreMenuPopup = new NearByMorePopup(this, new NearByMorePopup.MoreMenuListener() {

                    @Override
                    public void onFemaleSelected() {
                        // Each filter choice only stores its key and restarts locating. The key is
                        // read in showNearPeople when the new result arrives.
                        genderFilter = "show_female";
                        startLocation();
                    }

                    @Override
                    public void onMaleSelected() {
                        genderFilter = "show_male";
                        startLocation();
                    }

                    @Override
                    public void onAllSelected() {
                        genderFilter = "show_all";
                        startLocation();
                    }

                    @Override
                    public void onCallSelected() {
                        // FLAG_ACTIVITY_SINGLE_TOP reuses the greeting list if it is already on
                        // top of the stack instead of stacking another copy.
                        startActivity(new Intent(NearByActivity.this, NearByGreetListActivity.class).addFlags(
                                Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    }

                    @Override
                    public void onExistSelected() {
                        finish();
                    }
                });

                // The popup is anchored to the activity's content view; the popup itself sets its
                // size to the full display.
                moreMenuPopup.showFullWidthDropDown(this.getContentView());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved filter key comes back through CommonAttribute.loadAvatarUrl. A null result,
        // meaning nothing has been saved yet, falls back to showing everyone.
        genderFilter = CommonAttribute.loadAvatarUrl();
        if (genderFilter == null) {
            genderFilter = "show_all";
        }
        setContentView(R.layout.near_by_activity);
        // initViews must come after setContentView because it looks up views in the inflated
        // layout.
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Releases the location client before the activity is torn down.
        stopLocation();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Builds a temporary UserInfo2 from the tapped item. Its sort key is the receiver id of an
        // existing FriendMessage session for this jid in the unknown-user chat data, or the
        // current user's id when there is no session.
        UserListResponse.UserItem item = (UserListResponse.UserItem) nearAdapter.getItem(position);
        if (item != null) {
            UserInfo2 tempUser = new UserInfo2(7, item.getJid(), item.getAya());
            tempUser.setNickName(item.getNickName());
            tempUser.setGender(item.getPhoto());
            ChatMessage session = ChatData.getUnknownUserInstance().getSession(item.getJid());
            if (session != null) {
                tempUser.setSortKey(((FriendMessage) session.getMessage()).getReceiverId());
            } else {
                tempUser.setSortKey(CurrentUserManager.getCurrentUser().getUserId());
            }

            tempUser.setPhoto(item.getGender());
            tempUser.setNote(item.getSignature());
            FriendProfileOpener.openFriendProfile(tempUser, new FriendProfileOpener.ContextFriendCallback(this));
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null location is ignored, so no request is sent for that callback.
        if (amapLocation != null) {
            requestNearPeople(amapLocation.getLatitude(), amapLocation.getLongitude());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves the current filter on every stop so that the next onCreate restores it.
        CommonAttribute.saveAvatarUrl(genderFilter);
    }

}
