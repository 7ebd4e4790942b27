/*
 * Shows a list of recommended friends for the signed-in user and lets the user send a friend
 * request from any row. onResume calls loadRecommendFriends, which fetches the list for the
 * current uid and gives it to the adapter. The adapter calls onRequestFriend when a row's request
 * action is used. That path stores the target's profile, sends a message carrying the user's own
 * profile through the service, and switches the tapped row to a waiting state.
 */
package com.galrarel.android.hotchat.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.adapter.RecommendFriendAdapter;
import com.galrarel.android.hotchat.core.http.callback.RequestCallback;
import com.galrarel.android.hotchat.core.im.packet.friend.FriendRequestMessage;
import com.galrarel.android.hotchat.core.manager.AccountManager;
import com.galrarel.android.hotchat.core.manager.FriendRequestStore;
import com.galrarel.android.hotchat.core.model.RecommendFriend;
import com.galrarel.android.hotchat.core.request.RequestSender;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtil;

/**
 * 好友推荐列表
 */
public class RecommendFriendActivity extends BaseActivity implements View.OnClickListener
{

	private RecommendFriendAdapter adapter;

	/**
	 * 加载要推荐的好友列表
	 */
	private void loadRecommendFriends()
	{
		// The loading indicator is shown before the network check, so every exit path below,
		// including the offline return, has to dismiss it.
		ToastUtil.showLoading(RecommendFriendActivity.this, LibApplication.getResString(R.string.request_data), true, true);
		if (!NetworkUtil.isConnected())
		{
			ToastUtil.dismissLoading();
			ToastUtil.show(R.string.no_network);
			return;
		}

		// The callback is wrapped by addCallback, and both outcomes call removeCallback(this), so
		// a finished request leaves nothing registered.
		RequestSender.getRecommendFriends(AccountManager.getInstance().getUid()).execute(addCallback(new RequestCallback<RecommendFriend>()
		{
			@Override
			public void onSuccess(RecommendFriend res)
			{
				removeCallback(this);
				adapter.setData(res);
				ToastUtil.dismissLoading();
			}

			@Override
			public void onFailure(RecommendFriend res)
			{
				removeCallback(this);
				ToastUtil.show(R.string.request_data_fail);
				ToastUtil.dismissLoading();
			}
		}));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.recommend_back:
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_friend_list);
		adapter = new RecommendFriendAdapter(this, new RecommendFriendAdapter.OnItemActionListener()
		{
			@Override
			public void onRequestFriend(RecommendFriend.RecommendFriendItem item, String remark, View recvView)
			{
				String uid = item.getUid();
				String nickName = item.getNickname();
				String headUrl = item.getHeadUrl();
				String tips = item.getTips();
				String smallHeadUrl = item.getSmallHeadUrl();
				// The target's uid, both avatar URLs, nickname and tips are stored locally before
				// the request is sent.
				FriendRequestStore.save(uid, smallHeadUrl, headUrl, nickName, tips);
				String myHeadUrl = AccountManager.getInstance().getHeadUrl();
				String myNickname = AccountManager.getInstance().getNickname();
				String mySex = AccountManager.getInstance().getSex();
				String fromUid = AccountManager.getInstance().getUid();

				// The current uid fills both the first and the fourth constructor arguments, and
				// the sixth argument is null.
				FriendRequestMessage request = new FriendRequestMessage(fromUid, myHeadUrl, myNickname, fromUid, remark, null, mySex);

				getService().sendFriendRequest(uid, request);
				ToastUtil.show(R.string.already_sent_request);
				// Only the tapped row's views change: its accept control is hidden and the status
				// text shows the waiting message.
				recvView.findViewById(R.id.accept).setVisibility(View.GONE);
				recvView.findViewById(R.id.show_status).setVisibility(View.VISIBLE);
				((TextView) recvView.findViewById(R.id.show_status)).setText(LibApplication.getResString(R.string.wait_authorize));
			}
		});
		((ListView) findViewById(R.id.recommendList)).setAdapter(adapter);

		// 显示不存在好友的内容
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// The empty view is attached 1000 ms after creation, so no placeholder appears
				// during the first second while the list is still empty.
				View emptyView = findViewById(R.id.friends_recommend_view);
				((ListView) findViewById(R.id.recommendList)).setEmptyView(emptyView);
			}
		}, 1000);

		findViewById(R.id.recommend_back).setOnClickListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// This runs on every resume, so returning to the screen fetches the list again.
		loadRecommendFriends();
	}
}
