/*
 * Lets the user pick one friend from the cached friend list, with a search box that narrows the
 * list while the user types. onCreate copies the cached list into allFriends and leaves out any
 * ayas passed in the "filter_friend" extra. The text watcher then either restores allFriends or
 * calls filterFriends, which gives the adapter a list of matching friends. Tapping a row returns
 * that friend as the "select_friend" extra with RESULT_OK and closes the screen with the exit
 * animation.
 */
package com.galrarel.android.hotchat.activity.friendscircle;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.friendscircle.adapter.FriendsAdapter;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.FriendList;

import java.util.HashSet;

public class CirclePersonActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private FriendsAdapter friendsAdapter;
	/**
	 * Built once in onCreate, and every filter starts from it.
	 */
	private FriendList allFriends;
	
	/**
	 * An empty word shows every friend. Otherwise friends are matched by a case-sensitive
	 * substring of the display name. The result is a new list, so allFriends is never changed.
	 */
	private void filterFriends(String filterWord)
	{
	    // For example, with friends "Anna" and "anna", the word "ann" keeps only "anna". For an
	    // empty word the adapter receives allFriends itself.
	    FriendList list = new FriendList();
        if (TextUtils.isEmpty(filterWord))
        {
            list = allFriends;
        }
        else
        {
            list.getFriends().clear();
            for (FriendList.Friend user : allFriends.getFriends())
            {
                if (user.getDisplayName().contains(filterWord))
                {
                    list.getFriends().add(user);
                }
            }
        }
        
        friendsAdapter.setData(list);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_circle_person_back:
			finish();
			overridePendingTransition(0, R.anim.marks_exit);
			break;
		
		case R.id.content_clear:
		    ((EditText)findViewById(R.id.et_search_person)).setText("");
		    break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_person_activity);
		
        findViewById(R.id.tv_circle_person_back).setOnClickListener(this);
        findViewById(R.id.content_clear).setOnClickListener(this);
        // Ayas in "filter_friend" are left out of the list. A null set excludes nobody.
        HashSet<String> filterFriend = (HashSet<String>) getIntent().getSerializableExtra("filter_friend");
		
		// The cached list is not modified, because the friends that are kept are added to a new
		// FriendList.
		FriendList friendList = (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);
		allFriends = new FriendList();
		for (FriendList.Friend user : friendList.getFriends())
		{
		    if (filterFriend != null && filterFriend.contains(user.getAya()))
		    {
		        continue;
		    }
		    allFriends.getFriends().add(user);
		}
		
		friendsAdapter = new FriendsAdapter(this);
		friendsAdapter.setData(allFriends);
		ListView friendsList = (ListView) findViewById(R.id.list_circle_person);
		friendsList.setAdapter(friendsAdapter);
		friendsList.setOnItemClickListener(this);
		
		EditText searchEdit = (EditText) findViewById(R.id.et_search_person);
		searchEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // An empty query hides the clear button and shows allFriends. Otherwise the button
                // is shown and filtering runs on every change. Both branches call
                // notifyDataSetChanged.
                if (TextUtils.isEmpty(s.toString()))
                {
                    findViewById(R.id.content_clear).setVisibility(View.GONE);
                    friendsAdapter.setData(allFriends);
                    friendsAdapter.notifyDataSetChanged();
                }
                else
                {
                    findViewById(R.id.content_clear).setVisibility(View.VISIBLE);
                    filterFriends(s.toString());
                    friendsAdapter.notifyDataSetChanged();
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
	}

	/*
	 * 对返回键进行监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes with the same exit animation as the back button, and the key event is
		// still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			overridePendingTransition(0, R.anim.marks_exit);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	    // The item comes from the adapter's current data, so the position refers to the filtered
	    // list on screen.
	    FriendList.Friend selectedFriend = (FriendList.Friend) friendsAdapter.getItem(position);
	    Intent friends = new Intent();
        friends.putExtra("select_friend", selectedFriend);
        // The friend travels in the result intent, so FriendList.Friend must be Serializable or
        // Parcelable.
        setResult(RESULT_OK, friends);
        finish();
        overridePendingTransition(0, R.anim.marks_exit);
	}
}
