/*
 * Lays out a flat list of photo entries as rows of three square thumbnails, each a third of the
 * screen width. setPhotos replaces the list and the owner's number, getCount turns the photo count
 * into a row count, and getView maps row r to photos 3r, 3r+1 and 3r+2. Tapping a thumbnail opens
 * PhotoPagerActivity with the whole list and the tapped index.
 */
package com.galrarel.android.hotchat.activity.home_page.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.friendscircle.photo_with_mark.PhotoPagerActivity;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.model.publicaccount.BrandProfile;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.ArrayList;
import java.util.List;

public class CirclePeopleAdapter extends ScrollAwareAdapter {
    /**
     * Kept as an ArrayList so the whole list can be put into the intent as one Serializable extra.
     */
    private ArrayList<BrandProfile.PhotoEntry> photos;
    private String userIyaNumber;

    public CirclePeopleAdapter(Context context) {
        super(context);
    }

    /**
     * Passes the full list with the tapped index and picture id, plus the owner and nickname of
     * that entry and the number given to setPhotos.
     */
    private void openPhoto(int i) {
        BrandProfile.PhotoEntry entry = photos.get(i);
        Intent intent = new Intent(context, PhotoPagerActivity.class);
        intent.putExtra("photo_list", photos);
        intent.putExtra("position", i);
        intent.putExtra("pic_id", entry.getPicId());
        intent.putExtra("mine_page_code", "circle_people_page");
        intent.putExtra("friends_or_media_flag", "3");
        intent.putExtra("owner", photos.get(i).getOwner());
        intent.putExtra("content", "");
        intent.putExtra("friend_iya_number", userIyaNumber);
        intent.putExtra("nick_name", photos.get(i).getUsrInfo().getNickname());
        context.startActivity(intent);
    }

    private void loadPhoto(ImageView imageView, BrandProfile.PhotoEntry data) {
        // Square thumbnail one third of the screen width, matching the three columns.
        int width = ScreenUtils.getScreenWidth() / 3;
        String url = UploadResponse.buildUrl(data.getUrl());
        ImageLoader.showImage(imageView, url, width, width, Color.parseColor("#EFEFF4"), true, 1);
    }


    /**
     * Returns the backing list itself, or null before setPhotos is called.
     */
    public List<BrandProfile.PhotoEntry> refreshVisibleItems() {
        return photos;
    }


    public void setPhotos(List<BrandProfile.PhotoEntry> photos, String friendIyaNumber) {
        userIyaNumber = friendIyaNumber;
        // Callers must pass an ArrayList, otherwise this cast throws ClassCastException.
        this.photos = (ArrayList<BrandProfile.PhotoEntry>) photos;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // Rounds up to whole rows: 6 photos give 2 rows, 7 give 2 + 1 = 3 rows.
        if (photos == null)
            return 0;
        if (photos.size() % 3 == 0)
            return photos.size() / 3;
        else
            return photos.size() / 3 + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.circle_people_list_item, null);
            holder.leftFrame = convertView.findViewById(R.id.frame_left);
            holder.centerFrame = convertView.findViewById(R.id.frame_center);
            holder.rightFrame = convertView.findViewById(R.id.frame_right);

            holder.leftImage = (ImageView) convertView.findViewById(R.id.left_img);
            holder.centerImage = (ImageView) convertView.findViewById(R.id.center_img);
            holder.rightImage = (ImageView) convertView.findViewById(R.id.right_img);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Row 2 covers photos 6, 7 and 8. The left slot always has a photo because getCount only
        // counts rows that start with one.
        final int position3 = position * 3;
        ImageView leftImage = (ImageView) convertView.findViewById(R.id.left_img);
        BrandProfile.PhotoEntry leftPhotoEntry = photos.get(position3);
        loadPhoto(leftImage, leftPhotoEntry);
        // Click listeners are set again on every bind, so a recycled row opens the index of its
        // current photos rather than its old ones.
        holder.leftFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhoto(position3);
            }
        });

        final int position3add1 = position * 3 + 1;
        if (position3add1 < photos.size()) {
            holder.centerFrame.setVisibility(View.VISIBLE);
            BrandProfile.PhotoEntry centerPhotoEntry = photos.get(position3add1);
            loadPhoto(holder.centerImage, centerPhotoEntry);

            holder.centerFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPhoto(position3add1);
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the empty slot's width, so a short last row still
            // lines up with the columns above.
            holder.centerFrame.setVisibility(View.INVISIBLE);
        }

        final int position3add2 = position * 3 + 2;
        if (position3add2 < photos.size()) {
            holder.rightFrame.setVisibility(View.VISIBLE);
            BrandProfile.PhotoEntry rightPhotoEntry = photos.get(position3add2);
            loadPhoto(holder.rightImage, rightPhotoEntry);

            holder.rightFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPhoto(position3add2);
                }
            });
        } else {
            holder.rightFrame.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private static class ViewHolder {
        View leftFrame;
        ImageView leftImage;

        View centerFrame;
        ImageView centerImage;

        View rightFrame;
        ImageView rightImage;
    }
}
