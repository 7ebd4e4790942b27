/*
 * Lays out a picture list as rows of three thumbnails and opens a pager on the tapped picture.
 * getCount turns the picture count into a row count. getView maps each row position to three list
 * indexes, loads each thumbnail through loadThumbnail and hides cells past the end of the list.
 * Each cell's click hands its index to openPhotoPager.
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
import com.galrarel.android.hotchat.core.model.publicaccount.UserProfile.AlbumInfo.PictureItem;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends ScrollAwareAdapter {

  private ArrayList<PictureItem> photos;

  public PhotoGridAdapter(Context context) {
    super(context);
  }

  /**
   * Sends the whole list and the tapped index to PhotoPagerActivity, together with the tapped
   * picture's id, owner and nickname.
   */
  private void openPhotoPager(int position) {
    PictureItem pic = photos.get(position);
    Intent intent = new Intent(context, PhotoPagerActivity.class);
    intent.putExtra("photo_list", photos);
    intent.putExtra("position", position);
    intent.putExtra("pic_id", pic.getPicId());
    intent.putExtra("mine_page_code", "CIRCLE_PEOPLE_PAGE");
    intent.putExtra("friends_or_media_flag", "4");
    intent.putExtra("owner", pic.getOwner());
    intent.putExtra("content", "");
    intent.putExtra("nick_name", pic.getUsrInfo().getNickname());
    context.startActivity(intent);
  }

  private void loadThumbnail(ImageView imageView, PictureItem pic) {
    String url = UploadResponse.buildUrl(pic.getUrl());
    // Thumbnails are requested square at one third of the screen width, with a fixed placeholder
    // color.
    int imageWidth = ScreenUtils.getScreenWidth() / 3;
    ImageLoader
        .showImage(imageView, url, imageWidth, imageWidth, Color.parseColor("#EFEFF4"), true, 1);
  }

  public void setPhotos(List<PictureItem> photos) {
    // The caller must pass an ArrayList, or the cast throws. The stored list is later put into the
    // Intent whole.
    this.photos = (ArrayList<PictureItem>) photos;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    // Rounds up: 7 pictures give 7 / 3 = 2 full rows plus one row for the remainder, so 3 rows. A
    // missing list gives 0.
    int base = 0;
    if (photos != null) {
      base = photos.size() / 3;
      if (photos.size() % 3 != 0) {
        base++;
      }
    }
    return base;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    PhotoHolder holder;
    if (convertView == null) {
      holder = new PhotoHolder();
      convertView = View
          .inflate(context, R.layout.circle_people_list_item, null);
      holder.leftFrame = convertView.findViewById(R.id.frame_left);
      holder.centerFrame = convertView.findViewById(R.id.frame_center);
      holder.rightFrame = convertView.findViewById(R.id.frame_right);

      holder.leftImage = ((ImageView) convertView.findViewById(R.id.left_img));
      holder.centerImage = ((ImageView) convertView.findViewById(R.id.center_img));
      holder.rightImage = ((ImageView) convertView.findViewById(R.id.right_img));

      convertView.setTag(holder);
    } else {
      holder = (PhotoHolder) convertView.getTag();
    }
    // The left cell always has a picture, because a row index below the rounded-up count keeps
    // position * 3 under the list size.
    final int leftIndex = position * 3;
    loadThumbnail(holder.leftImage, photos.get(leftIndex));
    // Listeners are set on every bind because recycled rows still hold indexes from earlier
    // positions.
    holder.leftFrame.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openPhotoPager(leftIndex);
      }
    });

    final int centerIndex = position * 3 + 1;
    if (centerIndex < photos.size()) {
      holder.centerFrame.setVisibility(View.VISIBLE);
      loadThumbnail(holder.centerImage, photos.get(centerIndex));
      holder.centerFrame.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          openPhotoPager(centerIndex);
        }
      });
    } else {
      // INVISIBLE rather than GONE keeps the empty cell's space. So the last row of 7 pictures,
      // which holds index 6 only, still shows its picture in the left column.
      holder.centerFrame.setVisibility(View.INVISIBLE);
    }


    final int rightIndex = position * 3 + 2;
    if (rightIndex < photos.size()) {
      holder.rightFrame.setVisibility(View.VISIBLE);
      loadThumbnail(holder.rightImage, photos.get(rightIndex));
      holder.rightFrame.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          openPhotoPager(rightIndex);
        }
      });
    } else {
      holder.rightFrame.setVisibility(View.INVISIBLE);
    }

    return convertView;
  }

  private static class PhotoHolder {

    View leftFrame, centerFrame, rightFrame;
    ImageView leftImage, centerImage, rightImage;
  }
}
