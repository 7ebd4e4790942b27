/*
 * Extends the photo grid with a selection mark per cell and a cap on how many photos can be
 * chosen. Each cell passes a third view, the mark, which bindItem syncs with the photo's selected
 * flag. The tap listener installed in the constructor toggles that flag, adds the photo to or
 * removes it from the selectedPhotos list, and notifies the selection listener. Use the two-list
 * setPhotos; until it supplies selectedPhotos, taps do nothing. existingCount counts selections
 * made elsewhere against maxSelectable.
 */
package com.galrarel.android.hotchat.activity.friendscircle.local_photo;

import android.content.Context;
import android.view.View;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.album.Photo;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.util.List;

public class SelectablePhotoAdapter extends PhotoGridAdapter {
    public SelectablePhotoAdapter(Context context, int imageSize, int max, int existing) {
        super(context, imageSize);
        this.maxSelectable = max;
        this.existingCount = existing;
        setClickListener(new OnPhotoClickListener() {
            @Override
            public void onPhotoClick(int position, Photo photo, View... views) {
                // selectedPhotos is null until setPhotos(photos, selectedPhotos) runs, so taps
                // before then are ignored.
                if (selectedPhotos == null || views == null) {
                    return;
                }
                // Index 2 is the selection mark that bindRow passes as the third view.
                final View checkBox = views[2];
                // Deselecting is always allowed. Selecting needs the photo absent from the list
                // and room under the cap. For example, with max 9 and existing 3, at most 6 photos
                // can be picked; on a seventh tap 6 + 3 < 9 fails and a toast is shown instead.
                if (photo.isSelected()) {
                    photo.setSelected(false);
                    selectedPhotos.remove(photo);
                } else if (!selectedPhotos.contains(photo)) {
                    if (selectedPhotos.size() + existingCount < maxSelectable) {
                        photo.setSelected(true);
                        selectedPhotos.add(photo);
                    } else {
                        ToastUtils.showToastText(LibApplication.getStringRes(R.string.out_of_range));
                    }
                }
                // The mark shows the final state, so a refused selection leaves it unselected.
                checkBox.setSelected(photo.isSelected());
                if (selectionListener != null) {
                    // The listener receives the adapter's own selectedPhotos list, the one given
                    // to setPhotos.
                    selectionListener.onSelectionChanged(selectedPhotos, position, photo, views);
                }
            }
        });
    }

    @Override
    protected GridViewHolder refreshVisibleItems() {
        return new SelectViewHolder();
    }

    private int maxSelectable;
    private int existingCount;

    @Override
    protected View inflateRow(GridViewHolder holder, int id) {
        // The id argument is ignored and this layout is always used. The base call fills the
        // shared fields before the three marks are looked up.
        View convertView = super.inflateRow(holder, R.layout.activity_local_photo_item);
        SelectViewHolder selectHolder = (SelectViewHolder) holder;
        selectHolder.leftSelect = convertView.findViewById(R.id.left_select);
        selectHolder.centerSelect = convertView.findViewById(R.id.center_select);
        selectHolder.rightSelect = convertView.findViewById(R.id.right_select);
        return convertView;
    }

    @Override
    protected void bindRow(int position, View convertView, GridViewHolder holder) {
        SelectViewHolder selectHolder = (SelectViewHolder) holder;
        // Uses the same index mapping as the base bindRow but adds each cell's mark as a third
        // view, so bindItem and the tap listener can reach it.
        bindItem(position * 3 + 2, selectHolder.frameLeft, selectHolder.leftImg, selectHolder.leftSelect);
        if (position * 3 + 3 < photos.size()) {
            setViewsVisibility(View.VISIBLE, selectHolder.frameCenter);
            bindItem(position * 3 + 3, selectHolder.frameCenter, selectHolder.centerImg, selectHolder.centerSelect);
        } else {
            setViewsVisibility(View.INVISIBLE, selectHolder.frameCenter);
        }
        if (position * 3 + 4 < photos.size()) {
            setViewsVisibility(View.VISIBLE, selectHolder.frameRight);
            bindItem(position * 3 + 4, selectHolder.frameRight, selectHolder.rightImg, selectHolder.rightSelect);

        } else {
            setViewsVisibility(View.INVISIBLE, selectHolder.frameRight);
        }
    }

    @Override
    protected void bindItem(int position, View... views) {
        super.bindItem(position, views);
        // Resets the mark on every bind, so a reused row does not keep the previous photo's state.
        views[2].setSelected(photos.get(position).isSelected());
    }

    private static class SelectViewHolder extends GridViewHolder {
        View leftSelect;
        View centerSelect;
        View rightSelect;
    }

    public interface OnSelectionChangeListener {
        void onSelectionChanged(List<Photo> selected, int position, Photo photo, View... views);
    }

    public void setSelectionListener(OnSelectionChangeListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Both lists are kept by reference. Taps add to and remove from selectedPhotos directly, so
     * the caller's list follows the selection.
     */
    public void setPhotos(List<Photo> photos, List<Photo> selectedPhotos) {
        this.photos = photos;
        this.selectedPhotos = selectedPhotos;
        notifyDataSetChanged();
    }

    private OnSelectionChangeListener selectionListener;

    public OnSelectionChangeListener getSelectionListener() {
        return selectionListener;
    }

    private List<Photo> selectedPhotos;
}
