/*
 * Shows a list of menu entries built from integer menu type codes. getView inflates one row per
 * code, and bindMenuItem turns the code into an icon and a label.
 */
package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.List;

public class GlobalMenuAdapter extends ScrollAwareAdapter {

	protected List<Integer> menuTypes;
	
	public GlobalMenuAdapter(Context context, List<Integer> menuTypes) {
		super(context);
		this.menuTypes = menuTypes;
	}

	/**
	 * Codes 1, 2, 3, 4, 7 and 9 each get their own icon and text; any other code, such as 5 or 8,
	 * falls through to the group chat entry. When enabled is true the icon_* drawable is used, and
	 * when it is false the xml_more_menu_* drawable is used.
	 */
	protected void bindMenuItem(int menuType, ImageView imgView, TextView textView, boolean enabled) {
		switch (menuType) {
		case 1:
			imgView.setImageResource(enabled ? R.drawable.icon_richscan : R.drawable.xml_more_menu_richscan_bg);
			textView.setText(R.string.scan);
			break;

		case 2:
			imgView.setImageResource(enabled ? R.drawable.icon_add_friend : R.drawable.xml_more_menu_addfriend_bg);
			textView.setText(R.string.add_friend);
			break;

		case 3:
			imgView.setImageResource(enabled ? R.drawable.icon_share_photo : R.drawable.xml_more_menu_sharephoto_bg);
			textView.setText(R.string.share_pic);
			break;

		case 4:
			imgView.setImageResource(enabled ? R.drawable.icon_share_video : R.drawable.xml_more_menu_sharevideo_bg);
			textView.setText(R.string.share_video);
			break;

		case 7:
			imgView.setImageResource(enabled ? R.drawable.icon_nearby : R.drawable.xml_more_menu_nearby_bg);
			textView.setText(R.string.nearby);
			break;

		case 9:
			imgView.setImageResource(enabled ? R.drawable.icon_friends_map : R.drawable.xml_more_menu_friendsmap_bg);
			textView.setText(R.string.friends_map);
			break;
		
		default:
			imgView.setImageResource(enabled ? R.drawable.icon_group_chat : R.drawable.xml_more_menu_groupchat_bg);
			textView.setText(R.string.tv_start_group_chat);
			break;
		}
	}
	
	@Override
	public int getCount() {
		// menuTypes is used without a null check, so the constructor needs a non-null list. The
		// list is held by reference, so later changes to it show after a refresh.
		return menuTypes.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.global_menu_item, null);
		}
		
		int menuType = menuTypes.get(position);
		// getView always passes enabled as false, so these rows get the xml_more_menu_* drawables.
		bindMenuItem(menuType, (ImageView) convertView.findViewById(R.id.iv_img), (TextView) convertView.findViewById(R.id.tv_text), false);
		
		return convertView;
	}

}
