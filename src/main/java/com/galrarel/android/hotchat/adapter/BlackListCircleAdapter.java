/*
 * Shows a grid of contacts on one block list, chosen by flag, followed by an add tile and, when at
 * least one contact is present, a remove tile. The add tile opens AddCircleBlackListActivity for
 * the same flag, and the remove tile or a long press on a contact toggles inEditMode, which
 * reveals the delete badges. In edit mode, tapping a contact or its badge sends a delete request
 * through UserSelectApi, and the entry leaves the list only once the request succeeds. The context
 * must be a BaseActivity, because request callbacks are registered on it through a cast.
 */
package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.setting.AddCircleBlackListActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.api.UserSelectApi;
import com.galrarel.android.hotchat.core.cache3.ContactListLoader;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.model.ContactListResponse.ContactItem;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;
import com.galrarel.android.hotchat.helper.FriendProfileOpener;

import java.util.ArrayList;
import java.util.List;

public class BlackListCircleAdapter extends ScrollAwareAdapter {

	/**
	 * Raw list that mixes ContactItem entries with the two marker objects; markers are recognised
	 * by identity, not by equals.
	 */
	private List items = new ArrayList();

	// Placeholder items for the "add" and "remove" tiles at the end of the list
	private final Object addMarker = new Object();

	private final Object removeMarker = new Object();

	/**
	 * Compared against "0", "1" and "2" and forwarded both as the request type and as the extra
	 * for the add activity.
	 */
	private String flag;

	public BlackListCircleAdapter(Context context, String flag) {
		super(context);
		this.flag = flag;
	}

	/**
	 * When true, contact tiles show their delete badge and a tap removes the contact instead of
	 * opening its profile.
	 */
	private boolean inEditMode;

	/**
	 * Removes the item found at the bind-time position when the request is sent, and only after
	 * the server reports success.
	 * The callback is unregistered on both success and failure.
	 */
	private void removeFromBlackList(String aya, String type, String flag,
			final int position) {
		String uid = CurrentUserManager.getCurrentUser().getAya();
		final Object target = items.get(position);
		UserSelectApi.updateSelect(uid, aya, type, flag).execute(
				((BaseActivity) context).addCallback(new RequestCallback<BaseResponse>() {

					@Override
					public void onRequestSuccess(BaseResponse result) {
						items.remove(target);
						// 删除所有的数据后，需要把图标删除掉，并且退出编辑状态
						if (items.size() == 2) {
							inEditMode = false;
							items.remove(removeMarker);
						}

						notifyDataSetChanged();

						((BaseActivity) context).removeCallback(this);
					}

					@Override
					public void onRequestFailure(BaseResponse result) {
						((BaseActivity) context).removeCallback(this);
					}
				}));
	}

	
	/**
	 * With two contacts the list ends as contact, contact, add, remove; with none it holds only
	 * add, since the size check then sees just the add marker.
	 */
	public void setItems(List<ContactItem> items) {
		if (this.items != items) {
			for (ContactItem item : items) {
				this.items.add(item);
			}
			this.items.add(addMarker);
			if (this.items.size() > 1) {
				this.items.add(removeMarker);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? 0 : items.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reused views keep their old visibility, so the badge state is set on every bind, and the
		// marker branches hide it again.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_black_list_circle, null);
		}
		// 判断是否是在编辑状态
		if (inEditMode) {
			convertView.findViewById(R.id.iv_delete).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.iv_delete).setVisibility(View.GONE);
		}

		final Object item = items.get(position);
		if (item == addMarker) {
			((ImageView) convertView.findViewById(R.id.iv_head_photo))
					.setImageResource(R.drawable.avatar_dotline_add_bg);
			convertView.findViewById(R.id.tv_name).setVisibility(View.GONE);
			convertView.findViewById(R.id.iv_delete).setVisibility(View.GONE);
		} else if (item == removeMarker) {
			((ImageView) convertView.findViewById(R.id.iv_head_photo))
					.setImageResource(R.drawable.avatar_dotline_minus_bg);
			convertView.findViewById(R.id.tv_name).setVisibility(View.GONE);
			convertView.findViewById(R.id.iv_delete).setVisibility(View.GONE);
		} else if (item instanceof ContactItem) {

			String displayName = null;
			// A saved friend's display name takes priority over the nickname carried by the
			// contact item.
			FriendList.Friend friend = FriendManager
					.findFriendByJid(((ContactItem) item).getJid());
			if (friend != null) {
				displayName = friend.getDisplayName();
			} else {
				displayName = ((ContactItem) item).getNickname();
			}
			convertView.findViewById(R.id.tv_name).setVisibility(View.VISIBLE);
			((TextView) convertView.findViewById(R.id.tv_name))
					.setText(displayName);

			// The avatar is drawn 40dp square; the default drawable passed to ImageLoader depends
			// on getSex, with "1" selecting the women icon.
			String url = UploadResponse
					.buildUrl(((ContactItem) item).getPhoto());
			ImageLoader.showImage(
					convertView.findViewById(R.id.iv_head_photo),
					url,
					ScreenUtils.dpToPx(40.0F),
					ScreenUtils.dpToPx(40.0F),
					"1".equals(((ContactItem) item).getSex()) ? R.drawable.icon_women_default
							: R.drawable.icon_man_default);

		}

		// Listeners are attached again on each bind and capture this bind's item and position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item == addMarker) {
					context.startActivity(new Intent(context,
							AddCircleBlackListActivity.class).putExtra("flag",
							flag));
				} else if (item instanceof ContactItem) {
					if (inEditMode) {
						// Only flags "0", "1" and "2" send a request, each passed on unchanged as
						// the type; any other flag sends nothing.
						if (flag.equals("2")) {
							removeFromBlackList(
									((ContactItem) item).getAccount(), "2", "del",
									position);
						} else if (flag.equals("1")) {
							removeFromBlackList(
									((ContactItem) item).getAccount(), "1", "del",
									position);
						} else if (flag.equals("0")) {
							removeFromBlackList(
									((ContactItem) item).getAccount(), "0", "del",
									position);
						}
						// The contact list reload is requested right away, for any flag, without
						// waiting for the delete request to finish.
						ContactListLoader.fetchContactList("0", null);
					} else {
						// Outside edit mode the profile is opened from the contact's account
						// alone, with a null second argument.
						UserInfo2 friend = new UserInfo2(3, null,
								((ContactItem) item).getAccount());
						FriendProfileOpener.openFriendProfile(friend,
								new FriendProfileOpener.ContextFriendCallback(context));
					}
				} else if (item == removeMarker) {
					// Each tap on the remove tile flips edit mode, and the redraw shows or hides
					// every badge at once.
					if (inEditMode) {
						inEditMode = false;
					} else {
						inEditMode = true;
					}
					notifyDataSetChanged();
				}
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Long-pressing a contact enters edit mode and consumes the event; marker tiles
				// ignore it.
				if (item == addMarker || item == removeMarker) {
					return false;
				} else {
					inEditMode = true;
					notifyDataSetChanged();
					return true;
				}
			}
		});
		// The cast to ContactItem relies on the badge being visible only on contact tiles, since
		// both marker branches hide it.
		convertView.findViewById(R.id.iv_delete).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (flag.equals("2")) {
							removeFromBlackList(((ContactItem) item)
									.getAccount(), "2", "del", position);
						} else if (flag.equals("1")) {
							removeFromBlackList(((ContactItem) item)
									.getAccount(), "1", "del", position);
						} else if (flag.equals("0")) {
							removeFromBlackList(((ContactItem) item)
									.getAccount(), "0", "del", position);
						}
						ContactListLoader.fetchContactList("0", null);
					}
				});
		return convertView;
	}

}
