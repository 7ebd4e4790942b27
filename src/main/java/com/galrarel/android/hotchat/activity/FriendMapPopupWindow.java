/*
 * Full-screen popup that lists friend positions fetched from the server for the current user and a
 * given latitude and longitude. The constructor builds the list with a header row holding a back
 * button and a count label, attaches the adapter, then starts the request. The success callback
 * fills the adapter and the count label. Clicks on the back button or the empty area, and taps on
 * friend rows, are passed to the listener, which decides what happens next.
 */
package com.galrarel.android.hotchat.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.adapter.CirclePersonAdapter;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.ShakeApi;
import com.galrarel.android.hotchat.core.model.NearPeopleRequest;
import com.galrarel.android.hotchat.core.model.NearbyResponse;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.widget.dialog.BasePopupWindow;

public class FriendMapPopupWindow extends BasePopupWindow implements View.OnClickListener,
        AdapterView.OnItemClickListener{

    /**
     * Must be a BaseActivity: the request code casts it to add and remove its callback.
     */
    private Context context;
    private ListView listView;
    private CirclePersonAdapter adapter;
    private OnFriendSelectedListener listener;
    private TextView locationText;

    public interface OnFriendSelectedListener{
        void onFriendSelected(NearbyResponse.NearbyUser user);
        void onDismiss();
    }

    public FriendMapPopupWindow(Context context, OnFriendSelectedListener listener, double latitude, double longitude){
        this.context = context;
        this.listener = listener;

        View contentView = View.inflate(context, R.layout.friend_map_list, null);
        contentView.findViewById(R.id.view_null).setOnClickListener(this);
        listView = (ListView) contentView.findViewById(R.id.friend_map_list);

        // The header is added before setAdapter, which older ListView versions require, so it sits
        // above the friend rows and shifts every row position by the header count.
        View headerView = View.inflate(context, R.layout.friend_map_item, null);
        headerView.findViewById(R.id.back).setOnClickListener(this);
        locationText = (TextView)headerView.findViewById(R.id.tv_friend_location);
        listView.addHeaderView(headerView);

        adapter = new CirclePersonAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        loadFriendLocations(latitude, longitude);
    }

    private void loadFriendLocations(double latitude, double longitude) {
        // Without a network only a toast is shown; the list stays empty and the label text is not
        // set.
        if(!NetworkUtil.isNetworkAvailable()){
            ToastUtils.showToast(R.string.no_network);
            return;
        }

        NearPeopleRequest peopleRequest = new NearPeopleRequest(CurrentUserManager.getCurrentUser().getUserId(), latitude, longitude);
        // The callback is registered through the activity's addCallback and passed to execute;
        // each outcome first calls removeCallback on itself.
        ShakeApi.getFriendPosition(peopleRequest).execute(((BaseActivity) context).addCallback(new RequestCallback() {
            public void handleSuccess(NearbyResponse response) {
                ((BaseActivity) context).removeCallback(this);

                adapter.setData(response);
                // The label is the social_location text, then the number of users in the body and
                // a closing parenthesis; for 3 users it ends in "3)".
                locationText.setText(LibApplication.getStringRes(R.string.social_location) + response.getBody().size() + ")");
            }

            public void handleFailure(NearbyResponse response) {
                ((BaseActivity) context).removeCallback(this);

                ToastUtils.showToast(R.string.get_friend_info_fail);
            }

            // Both request hooks cast the base response to NearbyResponse and route to the typed
            // handlers above.
            @Override
            public void onRequestFailure(BaseResponse response) {
                handleFailure((NearbyResponse) response);
            }

            @Override
            public void onRequestSuccess(BaseResponse response) {
                handleSuccess((NearbyResponse) response);
            }
        }));
    }

    /**
     * The back button and the empty area both only forward to onDismiss.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                listener.onDismiss();
                break;
            case R.id.view_null:
                listener.onDismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the header rows; with one header, tapping the first friend gives 1 - 1 =
        // 0, and tapping the header gives -1, which is ignored.
        position = position - listView.getHeaderViewsCount();
        if(position >= 0) {
            NearbyResponse.NearbyUser user = (NearbyResponse.NearbyUser) adapter.getItem(position);
            listener.onFriendSelected(user);
        }
    }
}
