/*
 * Builds a full-screen popup of chat actions from one layout, hides some of its rows according to
 * a type code, and forwards each button tap to an EmptyChatListener. The constructor inflates the
 * layout and makes this class the click handler of every button. It then hides rows and hands the
 * blacklist explanation TextView to the listener before setting the content view. onClick maps the
 * tapped view id to one listener callback. Only the view with id tv_null closes the popup itself,
 * so the listener decides whether the other actions dismiss it. EmptyChatListenerAdapter supplies
 * empty callbacks so a caller can override only some of them.
 */
package com.galrarel.android.hotchat.activity.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.widget.dialog.BasePopupWindow;

public class EmptyChatPopup extends BasePopupWindow implements View.OnClickListener{

	/**
	 * Receives every action; it must be non-null because the constructor calls
	 * bindBlacklistExplain on it unconditionally.
	 */
	private EmptyChatListener listener;
	
	/**
	 * emptyText is the tv_null view whose tap dismisses the popup; joinBlacklistExplain is handed
	 * to the listener so the caller can configure it.
	 */
	private TextView emptyText, joinBlacklistExplain;
	
	private Button clearRecordButton;
	private Button clearAllRecordButton;
	private Button cancelButton;
	private Button deleteFriendButton;
	private Button delAndExitButton;
	private Button clearStorageButton;
	
	/**
	 * type selects which rows stay visible and must be non-null, since each branch calls
	 * type.equals on it; a value other than "1" to "7" matches no branch and leaves every row
	 * visible.
	 */
	public EmptyChatPopup(Context context, EmptyChatListener l, String type){
		this.listener = l;
		
		View container = LayoutInflater.from(context).inflate(R.layout.empty_chat_popup, null);
		
		emptyText = (TextView) container.findViewById(R.id.tv_null);
		clearRecordButton = (Button) container.findViewById(R.id.empty_chat_record);
		clearAllRecordButton = (Button) container.findViewById(R.id.empty_All_chat_record);
		cancelButton = (Button) container.findViewById(R.id.cancel);
		deleteFriendButton = (Button) container.findViewById(R.id.delete_friend);
		delAndExitButton = (Button) container.findViewById(R.id.del_and_exit);
		clearStorageButton = (Button) container.findViewById(R.id.clear_storage_sapace);
		joinBlacklistExplain = (TextView) container.findViewById(R.id.join_blacklist_explain);
		
		clearRecordButton.setOnClickListener(this);
		clearAllRecordButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		deleteFriendButton.setOnClickListener(this);
		delAndExitButton.setOnClickListener(this);
		clearStorageButton.setOnClickListener(this);
		// The ensure_join_blacklist view is not kept in a field, so its click handler is set
		// through a one-off lookup.
		container.findViewById(R.id.ensure_join_blacklist).setOnClickListener(this);
		emptyText.setOnClickListener(this);

		// Each branch only sets views to GONE, and cancel and tv_null appear in no branch, so they
		// stay visible for every type; for example type "1" leaves delete_friend with
		// remove_explain, while type "2" leaves the blacklist row with its explanation.
		if (type.equals("1")) {
			container.findViewById(R.id.empty_chat_record).setVisibility(View.GONE);
			container.findViewById(R.id.clear_storage_sapace).setVisibility(View.GONE);
			container.findViewById(R.id.ensure_join_blacklist).setVisibility(View.GONE);
			container.findViewById(R.id.join_blacklist_explain).setVisibility(View.GONE);
			container.findViewById(R.id.empty_All_chat_record).setVisibility(View.GONE);
			container.findViewById(R.id.empty_all_chat_record_explain).setVisibility(View.GONE);
			container.findViewById(R.id.log_out).setVisibility(View.GONE);
			container.findViewById(R.id.log_out_explain).setVisibility(View.GONE);
			container.findViewById(R.id.del_and_exit).setVisibility(View.GONE);
			container.findViewById(R.id.chat_group_set).setVisibility(View.GONE);
		}else if (type.equals("2")) {
			container.findViewById(R.id.empty_chat_record).setVisibility(View.GONE);
			container.findViewById(R.id.clear_storage_sapace).setVisibility(View.GONE);
			container.findViewById(R.id.remove_explain).setVisibility(View.GONE);
			container.findViewById(R.id.delete_friend).setVisibility(View.GONE);
			container.findViewById(R.id.empty_All_chat_record).setVisibility(View.GONE);
			container.findViewById(R.id.empty_all_chat_record_explain).setVisibility(View.GONE);
			container.findViewById(R.id.log_out).setVisibility(View.GONE);
			container.findViewById(R.id.log_out_explain).setVisibility(View.GONE);
			container.findViewById(R.id.del_and_exit).setVisibility(View.GONE);
			container.findViewById(R.id.chat_group_set).setVisibility(View.GONE);
		}else if (type.equals("3")) {
			container.findViewById(R.id.clear_storage_sapace).setVisibility(View.GONE);
			container.findViewById(R.id.remove_explain).setVisibility(View.GONE);
			container.findViewById(R.id.join_blacklist_explain).setVisibility(View.GONE);
			container.findViewById(R.id.delete_friend).setVisibility(View.GONE);
			container.findViewById(R.id.ensure_join_blacklist).setVisibility(View.GONE);
			container.findViewById(R.id.empty_All_chat_record).setVisibility(View.GONE);
			container.findViewById(R.id.empty_all_chat_record_explain).setVisibility(View.GONE);
			container.findViewById(R.id.log_out).setVisibility(View.GONE);
			container.findViewById(R.id.log_out_explain).setVisibility(View.GONE);
			container.findViewById(R.id.del_and_exit).setVisibility(View.GONE);
			container.findViewById(R.id.chat_group_set).setVisibility(View.GONE);

		}else if (type.equals("4")) {
			// Type "4" keeps empty_All_chat_record together with its explanation.
			container.findViewById(R.id.clear_storage_sapace).setVisibility(View.GONE);
			container.findViewById(R.id.empty_chat_record).setVisibility(View.GONE);
			container.findViewById(R.id.remove_explain).setVisibility(View.GONE);
			container.findViewById(R.id.join_blacklist_explain).setVisibility(View.GONE);
			container.findViewById(R.id.delete_friend).setVisibility(View.GONE);
			container.findViewById(R.id.ensure_join_blacklist).setVisibility(View.GONE);
			container.findViewById(R.id.log_out).setVisibility(View.GONE);
			container.findViewById(R.id.log_out_explain).setVisibility(View.GONE);
			container.findViewById(R.id.del_and_exit).setVisibility(View.GONE);
			container.findViewById(R.id.chat_group_set).setVisibility(View.GONE);
		}else if (type.equals("5")) {
			container.findViewById(R.id.clear_storage_sapace).setVisibility(View.GONE);
			container.findViewById(R.id.empty_chat_record).setVisibility(View.GONE);
			container.findViewById(R.id.remove_explain).setVisibility(View.GONE);
			container.findViewById(R.id.join_blacklist_explain).setVisibility(View.GONE);
			container.findViewById(R.id.delete_friend).setVisibility(View.GONE);
			container.findViewById(R.id.ensure_join_blacklist).setVisibility(View.GONE);
			container.findViewById(R.id.empty_All_chat_record).setVisibility(View.GONE);
			container.findViewById(R.id.empty_all_chat_record_explain).setVisibility(View.GONE);
			container.findViewById(R.id.log_out).setVisibility(View.GONE);
			container.findViewById(R.id.log_out_explain).setVisibility(View.GONE);
			container.findViewById(R.id.del_and_exit).setVisibility(View.GONE);
			container.findViewById(R.id.chat_group_set).setVisibility(View.GONE);
		}else if (type.equals("6")) {
			container.findViewById(R.id.clear_storage_sapace).setVisibility(View.GONE);
			container.findViewById(R.id.empty_chat_record).setVisibility(View.GONE);
			container.findViewById(R.id.remove_explain).setVisibility(View.GONE);
			container.findViewById(R.id.join_blacklist_explain).setVisibility(View.GONE);
			container.findViewById(R.id.delete_friend).setVisibility(View.GONE);
			container.findViewById(R.id.ensure_join_blacklist).setVisibility(View.GONE);
			container.findViewById(R.id.empty_All_chat_record).setVisibility(View.GONE);
			container.findViewById(R.id.empty_all_chat_record_explain).setVisibility(View.GONE);
			container.findViewById(R.id.log_out).setVisibility(View.GONE);
			container.findViewById(R.id.log_out_explain).setVisibility(View.GONE);
		}else if (type.equals("7")) {
			container.findViewById(R.id.empty_chat_record).setVisibility(View.GONE);
			container.findViewById(R.id.remove_explain).setVisibility(View.GONE);
			container.findViewById(R.id.join_blacklist_explain).setVisibility(View.GONE);
			container.findViewById(R.id.delete_friend).setVisibility(View.GONE);
			container.findViewById(R.id.ensure_join_blacklist).setVisibility(View.GONE);
			container.findViewById(R.id.empty_chat_record).setVisibility(View.GONE);
			container.findViewById(R.id.del_and_exit).setVisibility(View.GONE);
			container.findViewById(R.id.chat_group_set).setVisibility(View.GONE);
			container.findViewById(R.id.empty_All_chat_record).setVisibility(View.GONE);
			container.findViewById(R.id.empty_all_chat_record_explain).setVisibility(View.GONE);
			container.findViewById(R.id.log_out).setVisibility(View.GONE);
			container.findViewById(R.id.log_out_explain).setVisibility(View.GONE);
		}

		// Called after the visibility pass and before setContentView, so the listener gets the
		// TextView in its final state: hidden for types "1" and "3" to "7", visible for "2" and
		// any other type.
		listener.bindBlacklistExplain(joinBlacklistExplain);
		setContentView(container);

		// MATCH_PARENT for both sizes makes the popup cover its whole parent area instead of
		// wrapping its content.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	@Override
	public void onClick(View v) {
		// Every case except tv_null only notifies the listener and leaves the popup open, so the
		// listener must dismiss it when that is wanted.
		switch (v.getId()) {
		case R.id.empty_chat_record:
			listener.onClearRecord();
			break;
		case R.id.empty_All_chat_record:
			listener.onClearAllRecords();
			break;
		case R.id.cancel:
			listener.onCancel();
			break;
		case R.id.delete_friend:
			listener.onDeleteFriend();
			break;
		case R.id.del_and_exit:
			listener.onDeleteAndExit();
			break;
		case R.id.clear_storage_sapace:
			listener.onClearStorage();
			break;
		case R.id.ensure_join_blacklist:
			listener.onJoinBlacklist();
			break;
		// This case has no break and falls into default, which only breaks, so its whole effect is
		// dismiss().
		case R.id.tv_null:
			dismiss();	
		default:
			break;
		}
	}
	
	/**
	 * One callback per action button, plus bindBlacklistExplain, which the constructor calls
	 * exactly once with the blacklist explanation view.
	 */
	public interface EmptyChatListener{
		public void onJoinBlacklist();
		public void onDeleteAndExit();
		public void onClearAllRecords();
		public void onCancel();
		public void onDeleteFriend();
		public void onClearRecord();
		public void onClearStorage();
		public void bindBlacklistExplain(TextView blacklistExplain);
	}
	
	/**
	 * Implements every callback as a no-op, so a caller can subclass it and override only the
	 * actions its popup type shows.
	 */
	public static class EmptyChatListenerAdapter implements EmptyChatListener{

		@Override
		public void onJoinBlacklist(){
			
		}
		
		@Override
		public void onClearAllRecords(){
			
		}
		
		@Override
		public void onCancel() {
		}

		@Override
		public void onDeleteFriend() {
		}

		@Override
		public void onClearRecord() {
		}

		@Override
		public void onDeleteAndExit() {
			
		}

		@Override
		public void onClearStorage() {
			
		}

		@Override
		public void bindBlacklistExplain(TextView blacklistExplain) {
			
		}

	}

	
}
