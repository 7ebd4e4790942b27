/*
 * Shows a list of photos as a grid of three-photo rows, skipping the first two photos, and reports
 * cell taps to an optional listener. getView creates a row holder through refreshVisibleItems,
 * fills it in inflateRow and keeps it in the view's tag; on reuse the holder is read back from the
 * tag. bindRow then maps the row position onto three photo indices, and bindItem sets the tap
 * handler and loads the image for each cell. setPhotos must be called before rows are bound,
 * because bindRow and bindItem read the photos list directly. Subclasses change the holder type,
 * the layout and the per-cell binding through these protected hooks.
 */
package com.galrarel.android.hotchat.activity.friendscircle.local_photo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.lib.album.Photo;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.List;

public class PhotoGridAdapter extends ScrollAwareAdapter {
    protected List<Photo> photos;
    protected int itemSize;

    public PhotoGridAdapter(Context context, int imageSize) {
        super(context);
        this.itemSize = imageSize;
        // An imageSize of 0 means the size comes from the screen: a third of the screen width,
        // capped at 300. For example, width 1080 gives 360, capped to 300; width 720 gives 240.
        if (itemSize == 0) {
            int size = ScreenUtils.getScreenWidth() / 3;
            this.itemSize = size > 300 ? 300 : size;
        }
    }

    /**
     * Fills the holder's three frame and three image fields from the layout given by id. The
     * inflated row has no parent.
     */
    protected View inflateRow(GridViewHolder holder, int id) {
        View convertView = View.inflate(context, id, null);
        holder.frameLeft = convertView.findViewById(R.id.frame_left);
        holder.frameCenter = convertView.findViewById(R.id.frame_center);
        holder.frameRight = convertView.findViewById(R.id.frame_right);
        holder.leftImg = (ImageView) convertView.findViewById(R.id.left_img);
        holder.centerImg = (ImageView) convertView.findViewById(R.id.center_img);
        holder.rightImg = (ImageView) convertView.findViewById(R.id.right_img);
        return convertView;
    }

    /**
     * Factory for the row holder. Subclasses return their own holder subtype, which their
     * inflateRow and bindRow then cast back to.
     */
    protected GridViewHolder refreshVisibleItems() {
        return new GridViewHolder();
    }

    // The first two photos are not shown in the grid; each row holds three.
    protected void bindRow(int position, View convertView, GridViewHolder holder) {
        // The left cell is bound without a bounds check because getCount only counts rows whose
        // first index is in range. For example, with 7 photos row 0 binds indices 2, 3 and 4. Row
        // 1 binds 5 and 6 and hides the right cell, because 7 < 7 fails.
        bindItem(position * 3 + 2, holder.frameLeft, holder.leftImg);
        if (position * 3 + 3 < photos.size()) {
            setViewsVisibility(View.VISIBLE, holder.frameCenter);
            bindItem(position * 3 + 3, holder.frameCenter, holder.centerImg);
        } else {
            // INVISIBLE rather than GONE keeps the empty cell's space, so the filled cells stay in
            // their columns.
            setViewsVisibility(View.INVISIBLE, holder.frameCenter);
        }
        if (position * 3 + 4 < photos.size()) {
            setViewsVisibility(View.VISIBLE, holder.frameRight);
            bindItem(position * 3 + 4, holder.frameRight, holder.rightImg);
        } else {
            setViewsVisibility(View.INVISIBLE, holder.frameRight);
        }
    }

    /**
     * views[0] is the frame that takes the tap and views[1] the image; any further views ride
     * along to the listener. The tap handler is replaced on every bind, so a reused row reports
     * the photo it was last bound to.
     */
    protected void bindItem(final int position, final View... views) {
        views[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onPhotoClick(position, photos.get(position), views);
                }
            }
        });
        ImageLoader.displayImage(views[1], photos.get(position).getPath(),
                itemSize, itemSize, -1052684, true,
                true, true, 1);
    }

    protected static class GridViewHolder {
        protected View frameLeft;
        protected View frameCenter;
        protected View frameRight;
        protected ImageView leftImg;
        protected ImageView centerImg;
        protected ImageView rightImg;
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(int position, Photo photo, View... views);
    }

    /**
     * When this is null, taps on cells are ignored.
     */
    private OnPhotoClickListener clickListener;

    public void setClickListener(OnPhotoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Keeps the caller's list reference and redraws the grid.
     */
    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    protected void setViewsVisibility(int visibility, View... views) {
        if (views != null) {
            for (View view : views) {
                view.setVisibility(visibility);
            }
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        // Rows = ceiling((size - 2) / 3). For example, 10 photos give 8 / 3 = 2 with remainder 2,
        // so 3 rows. Two or fewer photos, or no list, give 0 rows.
        if (photos != null && photos.size() > 2) {
            count = (photos.size() - 2) / 3;
            if ((photos.size() - 2) % 3 != 0) {
                count++;
            }
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        // A null convertView means a new row; otherwise the holder saved in the tag is reused and
        // only rebinding happens.
        if (convertView == null ) {
            holder = refreshVisibleItems();
            convertView = inflateRow(holder, R.layout.local_photo_item);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }
        bindRow(position, convertView, holder);
        return convertView;
    }
}
