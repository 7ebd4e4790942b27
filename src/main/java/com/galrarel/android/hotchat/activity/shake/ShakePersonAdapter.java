/*
 * Backs the shake result list with the users of one UserListResponse, binding each row's avatar,
 * gender icon, nickname and signature. setPersons swaps the data and refreshes only when a
 * different object is passed, so changes made inside the same list object need
 * notifyDataSetChanged to appear. A null list makes the adapter report zero rows.
 */
package com.galrarel.android.hotchat.activity.shake;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.model.UserListResponse;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

public class ShakePersonAdapter extends ScrollAwareAdapter {
    private UserListResponse persons;
    /**
     * Avatar edge in pixels, computed once from 37 dp and used for both the width and the height
     * of every row's photo.
     */
    private int avatarSize = ScreenUtils.dpToPx(37.0F);

    public void setPersons(UserListResponse persons){
        if(persons != this.persons){
            this.persons = persons;
            notifyDataSetChanged();
        }
    }
    public ShakePersonAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return persons  == null? 0 : persons.getUsers().size();
    }

    @Override
    public Object getItem(int position) {
        return persons == null? null : persons.getUsers().get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reached only when getCount is above zero, so persons is not null here. A recycled row
        // gets every field overwritten, which keeps a reused view from showing the previous user.
        UserListResponse.UserItem person = persons.getUsers().get(position);
        if(convertView == null){
            convertView = View.inflate(context, R.layout.item_near_by, null);
        }

        String photoUrl = UploadResponse.buildUrl(person.getPhoto());
        if("1".equals(person.getGender())){
            ImageLoader.showImage(convertView.findViewById(R.id.iv_near_by_photo), photoUrl, avatarSize, avatarSize, R.drawable.icon_women_default);
        }else{
            ImageLoader.showImage(convertView.findViewById(R.id.iv_near_by_photo), photoUrl, avatarSize, avatarSize, R.drawable.icon_man_default);
        }

        ImageView sex = (ImageView) convertView.findViewById(R.id.iv_near_by_sex);
        sex.setImageResource("1".equals(person.getGender()) ? R.drawable.icon_women : R.drawable.icon_men);

        TextView name = (TextView) convertView.findViewById(R.id.tv_near_by_name);
        name.setText(person.getNickName());

        TextView signature = (TextView) convertView.findViewById(R.id.tv_near_by_signature);
        signature.setText(person.getSignature());

        return convertView;
    }
}
