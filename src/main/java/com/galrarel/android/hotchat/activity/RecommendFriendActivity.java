package com.galrarel.android.hotchat.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.adapter.RecommendFriendAdapter;
import com.galrarel.android.hotchat.core.http.callback.RequestCallback;
import com.galrarel.android.hotchat.core.message.extra.Type121Message;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.UnknownUserCache;
import com.galrarel.android.hotchat.core.model.RecommendFriend;
import com.galrarel.android.hotchat.core.request.RequestSender;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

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
		// The loading dialog opens before the network check, so the offline branch has to dismiss
		// it before returning.
		ToastUtils.showProgressDialog(RecommendFriendActivity.this, LibApplication.getStringRes(R.string.request_data), true, true);
		if (!NetworkUtil.isNetworkAvailable())
		{
			ToastUtils.dismissProgressDialog();
			ToastUtils.showToast(R.string.no_network);
			return;
		}

		// The callback is registered through addCallback and removes itself in both outcomes. Both
		// outcomes also dismiss the loading dialog.
		RequestSender.getRecommendFriends(CurrentUserManager.getCurrentUser().getUserId()).execute(addCallback(new RequestCallback<RecommendFriend>()
		{
			@Override
			public void onSuccess(RecommendFriend res)
			{
				removeCallback(this);
				adapter.setData(res);
				ToastUtils.dismissProgressDialog();
			}

			@Override
			public void onFailure(RecommendFriend res)
			{
				removeCallback(this);
				ToastUtils.showToast(R.string.request_data_fail);
				ToastUtils.dismissProgressDialog();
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
				// The target's details are stored locally before the request is sent.
				UnknownUserCache.cacheUnknownUser(uid, uid, nickName, headUrl, null);
				String myHeadUrl = CurrentUserManager.getCurrentUser().getHeadPortrait();
				String myNickname = CurrentUserManager.getCurrentUser().getNickname();
				String mySex = CurrentUserManager.getCurrentUser().getSex();
				String fromUid = CurrentUserManager.getCurrentUser().getUserId();

				Type121Message request = new Type121Message(fromUid, myHeadUrl, myNickname, fromUid, remark, null, mySex);

				getService().sendMessage(uid, request, null);
				ToastUtils.showToast(R.string.already_sent_request);
				// The row switches to the waiting state as soon as the request is handed to the
				// service, without waiting for any reply.
				recvView.findViewById(R.id.accept).setVisibility(View.GONE);
				recvView.findViewById(R.id.show_status).setVisibility(View.VISIBLE);
				((TextView) recvView.findViewById(R.id.show_status)).setText(LibApplication.getStringRes(R.string.wait_authorize));
			}
		});
		((ListView) findViewById(R.id.recommendList)).setAdapter(adapter);

		// 显示不存在好友的内容
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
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
		// The list is reloaded on every resume, not only on first creation.
		loadRecommendFriends();
	}
}
