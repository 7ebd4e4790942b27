/*
 * Feeds a grid or list with the pictures of a single BrandProfile. setAlbum swaps the profile and
 * refreshes. getView binds each position to a recycled row, keeping the row's ImageView in an
 * ImageHolder tag, then loads a square thumbnail one third of the screen wide.
 */
package com.galrarel.android.hotchat.activity.home_page.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.model.publicaccount.BrandProfile;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.ColorPalette;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

public class AlbumAdapter extends ScrollAwareAdapter {

  private BrandProfile album;

  public AlbumAdapter(Context context) {
    super(context);
  }

  public void setAlbum(BrandProfile album) {
    // The check compares references, so passing the same instance after changing its pictures does
    // not trigger a refresh.
    if (album!=this.album) {
      this.album = album;
      notifyDataSetChanged();
    }
  }

  @Override
  public int getCount() {
    return album == null ? 0 : album.getPics().size();
  }

  @Override
  public Object getItem(int position) {
    return album == null ? 0 : album.getPics().get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ImageHolder holder;
    if (convertView == null) {
      holder = new ImageHolder();
      convertView = View.inflate(context, R.layout.activity_photoalbum, null);
      holder.photo = (ImageView) convertView.findViewById(R.id.iv_photo_show);
      convertView.setTag(holder);
    } else {
      holder = (ImageHolder) convertView.getTag();
    }
    // Thumbnails are requested square, so on a 1080-pixel-wide screen each one is 360 by 360. The
    // placeholder color is drawn anew from ColorPalette on every bind.
    int imageWidth = ScreenUtils.getScreenWidth() / 3;
    ImageLoader
        .showImage(holder.photo, UploadResponse.buildUrl(album.getPics().get(position).getUrl()),
            imageWidth, imageWidth, Color.parseColor(ColorPalette.nextColor()),
            true);
    return convertView;
  }


  final class ImageHolder {

    ImageView photo;
  }

}
