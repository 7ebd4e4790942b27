/*
 * Feeds a grid with one 30 dp avatar for each PersonInfo in a list supplied through setMembers. It
 * reports zero items until a list has been set.
 */
package com.galrarel.android.hotchat.activity.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.adapter.PersonInfo;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.List;

public class MemberGridAdapter extends ScrollAwareAdapter{

	private List<PersonInfo> members;
	
	public MemberGridAdapter(Context context) {
		super(context);
	}
	
	/**
	 * Stores the reference as given and notifies no observers, so a caller that changes the
	 * members must refresh the attached view itself.
	 */
	public void setMembers(List<PersonInfo> members){
		this.members = members;
	}
	@Override
	public int getCount() {
		int count = 0;
		if (members != null){
			count = members.size();
		}
		return count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates item_member_show only when no recycled view is passed in; a reused row keeps
		// its layout and only gets a new image.
		if (convertView == null){
			convertView = View.inflate(context, R.layout.item_member_show, null);
		}
		
		PersonInfo info = members.get(position);
		int size = ScreenUtils.dpToPx(30.0F);
		// isSelected picks the placeholder: the women default icon when true, the man default icon
		// otherwise.
		ImageLoader.showImage(convertView.findViewById(R.id.head_photo), info.getIcon(), size, size, info.isSelected()?R.drawable.icon_women_default:R.drawable.icon_man_default);
		
		return convertView;
	}

}
