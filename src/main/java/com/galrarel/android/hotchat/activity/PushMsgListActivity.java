/*
 * Shows praise records in two tabs, friends and news media, through one sticky-header list view
 * whose adapter is swapped between PushMsgAdapter and PushMediaMsgAdapter. currentTab (0 for
 * friends, 1 for media) records which adapter is showing and drives the clear button, the clear
 * confirmation and which adapter refreshUnreadState notifies. Records come from PraiseManager:
 * they are loaded in onCreate, reloaded on praise-comment events while this activity is on top,
 * and re-rendered in onResume, and onPause resets PraiseManager's count to zero.
 */
package com.galrarel.android.hotchat.activity;

import android.os.Bundle;
import android.view.View;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.adapter.PushMediaMsgAdapter;
import com.galrarel.android.hotchat.adapter.PushMsgAdapter;
import com.galrarel.android.hotchat.core.ActivityStack;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.event.Observer;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.widget.stickylistheaders.ExpandableStickyListHeadersListView;
import com.galrarel.android.hotchat.server.PraiseManager;
import com.galrarel.android.hotchat.widget.dialog.YesNoDialog;

import java.util.List;
import java.util.WeakHashMap;

/**
 * 点赞消息列表
 */
public class PushMsgListActivity extends BaseActivity implements View.OnClickListener,Observer {

	private PushMsgAdapter friendsAdapter; // 消息数据adapter
	private PushMediaMsgAdapter mediaAdapter; // 消息数据adapter
	private ExpandableStickyListHeadersListView listView;
	/**
	 * "0" selects the friends tab at start; any other value, including null when the extra is
	 * absent, selects the media tab.
	 */
	private String fromFlag="0";
	
	WeakHashMap<View, Integer> pendingViews = new WeakHashMap<View, Integer>();
	/**
	 * Passed to the list view in onCreate as its animation executor; it declares no members of its
	 * own.
	 */
	class DefaultAnimExecutor implements
			ExpandableStickyListHeadersListView.IAnimationExecutor {

	}
	
	

	/**
	 * 0 while the friends adapter is showing and 1 while the media adapter is showing; every
	 * listView.setAdapter call is paired with an update of this field.
	 */
	private int currentTab=0;

	
	/**
	 * Shows each tab's unread badge when any of its records has state 0, then notifies the current
	 * tab's adapter and shows the clear button only when that adapter has items.
	 */
	private void refreshUnreadState(){
		List<PraiseManager.PraiseRecord> friendsPraises =PraiseManager.getFriendsPraises();
		List<PraiseManager.PraiseRecord> newsPraises =PraiseManager.getNewsPraises();
		// Each record with a non-zero state sets the badge GONE until one with state 0 sets it
		// VISIBLE and stops the loop; for example states [1, 0, 1] end VISIBLE and [1, 1] end
		// GONE, while an empty list leaves the badge as it was.
		for (PraiseManager.PraiseRecord praiseRecord : friendsPraises) {
			if(praiseRecord.getState()==0){
				findViewById(R.id.push_friends_unread_count).setVisibility(View.VISIBLE);
				break;
			}
			
			findViewById(R.id.push_friends_unread_count).setVisibility(View.GONE);
		}
		for (PraiseManager.PraiseRecord praiseRecord : newsPraises) {
			if(praiseRecord.getState()==0){
				findViewById(R.id.push_media_unread_count).setVisibility(View.VISIBLE);
				break;
			}
			
			findViewById(R.id.push_media_unread_count).setVisibility(View.GONE);
		}
	
		
		if(currentTab==0){
			friendsAdapter.notifyDataSetChanged();
			if(friendsAdapter.getCount()==0){
				findViewById(R.id.clear).setVisibility(View.GONE);
			}else{
				findViewById(R.id.clear).setVisibility(View.VISIBLE);
			}
		}else{
			mediaAdapter.notifyDataSetChanged();
			if(mediaAdapter.getCount()==0){
				findViewById(R.id.clear).setVisibility(View.GONE);
			}else{
				findViewById(R.id.clear).setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onEvent(EventType eventType,Object arg) {
		ActivityStack activityStack = ActivityStack.getInstance();
		// Events are handled only while this activity is at the top of ActivityStack and the event
		// is a praise-comment update; both adapters are reloaded even though only one is shown.
		if (activityStack.isCurrentActivity(this) && EventType.ISSUE_PRAISE_COMMENT.equals(eventType)){
			friendsAdapter.setItems(PraiseManager.getFriendsPraises());
			mediaAdapter.setItems(PraiseManager.getNewsPraises());
			refreshUnreadState();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.clear:
			// Clearing acts on the tab shown when the user confirms, because onConfirm reads
			// currentTab at that moment.
			final YesNoDialog confirmDlg = new YesNoDialog(this);
			confirmDlg.setTitle(LibApplication.getStringRes(R.string.clear_confirmation));
			confirmDlg.setListener(new YesNoDialog.OnYesNoListener() {
				
				@Override
				public void onConfirm(YesNoDialog dialog) {
					if(currentTab==0){
						// INVISIBLE keeps the badge's space in the layout, unlike the GONE used by
						// refreshUnreadState.
						findViewById(R.id.push_friends_unread_count).setVisibility(View.INVISIBLE);
						// true is passed for the friends tab and false for the media tab.
						PraiseManager.clearPraiseTarget(true);
						friendsAdapter.refreshVisibleItems();
						findViewById(R.id.clear).setVisibility(View.GONE);
					}else{
						findViewById(R.id.push_media_unread_count).setVisibility(View.INVISIBLE);
						PraiseManager.clearPraiseTarget(false);
						mediaAdapter.refreshVisibleItems();
						findViewById(R.id.clear).setVisibility(View.GONE);
					}
					dialog.dismiss();
				}
				
				@Override
				public void onCancel(YesNoDialog dialog) {
					dialog.dismiss();
				}
			});
			confirmDlg.show();
			break;
			
		case R.id.push_friends_layout:
			// The clear button is sized to the tab being switched to before its adapter is swapped
			// in.
			if(friendsAdapter.getCount()==0){
				findViewById(R.id.clear).setVisibility(View.GONE);
			}else{
				findViewById(R.id.clear).setVisibility(View.VISIBLE);
			}
			currentTab=0;
			setPushStatues(v);
			listView.setAdapter(friendsAdapter);
			break;
		case R.id.push_media_layout:
			if(mediaAdapter.getCount()==0){
				findViewById(R.id.clear).setVisibility(View.GONE);
			}else{
				findViewById(R.id.clear).setVisibility(View.VISIBLE);
			}
			currentTab=1;
			setPushStatues(v);
			listView.setAdapter(mediaAdapter);
			break;
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.push_msg_list);
        
        
        /**
         * 1:新闻；
          0：朋友圈；
         * 
         */
        fromFlag=getIntent().getStringExtra("push_msg_from_flag");
        
        
        // Both lists are read once here and given to their adapters below.
        List<PraiseManager.PraiseRecord> friendsPraises = PraiseManager.getFriendsPraises();
        List<PraiseManager.PraiseRecord> newsPraises = PraiseManager.getNewsPraises();

		listView = (ExpandableStickyListHeadersListView) findViewById(R.id.msg_list);

		listView.setDividerHeight(0);
		listView.setAnimExecutor(new DefaultAnimExecutor());

		friendsAdapter = new PushMsgAdapter(this);
		mediaAdapter = new PushMediaMsgAdapter(this);
		
        EventBus.getInstance().subscribe(EventType.ISSUE_PRAISE_COMMENT, this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.clear).setOnClickListener(this);
        findViewById(R.id.push_friends_layout).setOnClickListener(this);
        // Friends starts selected; setPushStatues below clears both tabs and reselects the one
        // chosen by fromFlag.
        findViewById(R.id.push_friends_layout).setSelected(true);
        findViewById(R.id.push_media_layout).setOnClickListener(this);
		
        friendsAdapter.setItems(friendsPraises);
        mediaAdapter.setItems(newsPraises);
        
        if("0".equals(fromFlag)){
			currentTab=0;
			listView.setAdapter(friendsAdapter);
			setPushStatues(findViewById(R.id.push_friends_layout));
		}else{
			currentTab=1;
			listView.setAdapter(mediaAdapter);
			setPushStatues(findViewById(R.id.push_media_layout));
		}
        // This check reads the friends count; onResume, which runs after onCreate, recomputes the
        // clear button for whichever tab is current.
        if(friendsAdapter.getCount()==0){
			findViewById(R.id.clear).setVisibility(View.GONE);
		}else{
			findViewById(R.id.clear).setVisibility(View.VISIBLE);
		}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unsubscribe(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Resets PraiseManager's counter each time the screen leaves the foreground.
        PraiseManager.setCount(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-renders the badges and the current list on every return, which also updates the clear
        // button set in onCreate.
        refreshUnreadState();
    }

    /**
     * Deselects both tab layouts and then selects the given view, so exactly one tab appears
     * selected when the view is one of the two.
     */
    public void setPushStatues(View view){
    	findViewById(R.id.push_friends_layout).setSelected(false);
    	findViewById(R.id.push_media_layout).setSelected(false);
		view.setSelected(true);

	}
}
