/*
 * Shows the media attached to a blog draft as a grid of up to three cells. Each entry in items is
 * a BlogDraft photo, an EditVideoItem video, or a plain Object that acts as the trailing add
 * button. The owner changes the list through addItem and setItem, and the view reports add-button
 * and menu state back through a ViewStateListener. That listener must be set before the first add
 * or delete, because it is called without a null check. The inner GridAdapter picks a binder for
 * each entry type: photos open ImageEffectActivity for editing, the add cell opens
 * LocalPhotoActivity, and delete buttons ask for confirmation before removing the files and the
 * entry.
 */
package com.galrarel.android.hotchat.activity.friendscircle.edit_blog;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.friendscircle.LocalPhotoActivity;
import com.galrarel.android.hotchat.activity.friendscircle.image_effect.ImageEffectActivity;
import com.galrarel.android.hotchat.core.image.ImageLoader;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.DensityUtil;
import com.galrarel.android.hotchat.lib.util.FileUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtil;
import com.galrarel.android.hotchat.lib.widget.BaseGridAdapter;
import com.galrarel.android.hotchat.widget.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class EditPhotoOrVideoView extends GridView {

    /**
     * Mixed list: photos keep the add placeholder as their last entry, while a video is appended
     * at the end with no placeholder of its own.
     */
    private List<Object> items = new ArrayList<Object>();
    /**
     * Thumbnail edge of 75 dp, converted to pixels once when the view is created.
     */
    private int thumbSize = DensityUtil.dpToPx(75.0F);
    private GridAdapter gridAdapter;

    public EditPhotoOrVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridAdapter = new GridAdapter(context);
        setAdapter(gridAdapter);
    }

    /**
     * Replaces a photo in place, for example with an edited draft, at the same index that
     * bindPhotoItem passes to ImageEffectActivity as "index".
     */
    void setItem(int index, BlogDraft item) {
        items.set(index, item);
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Every add disables the menu first; the listener's refreshState runs only after the list has
     * changed.
     */
    void addItem(Object item) {
        viewStateListener.setMenuEnabled(false);
        if (item instanceof EditVideoItem) {
            items.add(item);
            viewStateListener.setAddVisible(false);
        } else {
            // p counts the placeholder too: from [A,+] (p=2) adding B gives [A,B,+] and the add
            // cell stays, while from [A,B,+] (p=3) adding C gives [A,B,C,+] and hides the add
            // cell.
            int p = items.size();
            // The first photo creates the list together with its placeholder, so later photos can
            // always be inserted just before the last entry.
            if (p == 0) {
                items.add(item);
                items.add(new Object());
            } else {
                items.add(p - 1, item);
                if (p == 3) {
                    viewStateListener.setAddVisible(false);
                }
            }
        }
        viewStateListener.refreshState();
        setVisibility(View.VISIBLE);
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the live list, placeholder included, so callers see and share every later change.
     */
    List<Object> getData() {
        return items;
    }

    void setOnRequestViewStateListener(ViewStateListener listener) {
        this.viewStateListener = listener;
    }

    private ViewStateListener viewStateListener;

    /**
     * Callbacks through which the grid tells its host to show or hide the add control, enable or
     * disable the menu, and refresh any state that depends on the list.
     */
    public interface ViewStateListener {

        void setAddVisible(boolean visible);

        void setMenuEnabled(boolean canSelectCover);

        void refreshState();
    }

    private class GridAdapter extends BaseGridAdapter {

        public GridAdapter(Context context) {
            super(context);
        }

        /**
         * The runnable runs only on confirm; cancelling closes the dialog and changes nothing.
         */
        private void showConfirmDialog(final int msgRes, final Runnable runnable) {
            ConfirmDialog dialog = new ConfirmDialog(EditPhotoOrVideoView.this.getContext());
            dialog.setMessage(LibApplication.getString(msgRes));
            dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm(ConfirmDialog dialog) {
                    runnable.run();
                }

                @Override
                public void onCancel(ConfirmDialog dialog) {

                }
            });
            dialog.show();
        }

        @Override
        public int getCount() {
            // Caps the grid at three cells, so with [A,B,C,+] the placeholder at index 3 is never
            // bound and no add cell shows.
            int size = items.size();
            return size > 3 ? 3 : size;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Rows are recycled, so each binder below sets the image, visibility and click
            // listeners again instead of relying on the inflated defaults.
            if (convertView == null) {
                convertView = View.inflate(EditPhotoOrVideoView.this.getContext(), R.layout.layout_edit_photo_view, null);
            }
            Object item = items.get(i);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.photo_or_video_or_add);
            ImageView deleteIV = (ImageView) convertView.findViewById(R.id.photo_delete);
            TextView tvEdit = (TextView) convertView.findViewById(R.id.tv_edit);
            if (item instanceof BlogDraft) {
                bindPhotoItem(imageView, deleteIV, tvEdit, (BlogDraft) item, i);
            } else if (item instanceof EditVideoItem) {
                bindVideoItem(imageView, deleteIV, tvEdit, (EditVideoItem) item);
            } else {
                // Any entry that is neither a photo nor a video, here the plain placeholder
                // Object, is drawn as the add button with its edit label and delete icon hidden.
                bindAddButton(imageView, deleteIV, tvEdit);
            }

            return convertView;
        }

        private void bindAddButton(ImageView imageView, ImageView deleteIV, TextView tvEdit) {
            imageView.setImageResource(R.drawable.xml_add_photo_shape);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // SINGLE_TOP reuses a LocalPhotoActivity already on top of the task instead of
                    // stacking a second one.
                    GridAdapter.this.context.startActivity(new Intent(GridAdapter.this.context, LocalPhotoActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }
            });
            tvEdit.setVisibility(View.INVISIBLE);
            deleteIV.setVisibility(View.INVISIBLE);
        }

        private void bindPhotoItem(ImageView imageView, ImageView deleteIV, TextView tvEdit, final BlogDraft item, final int i) {
            ImageLoader.displayThumbnail(imageView, item.getImagePath(), thumbSize, thumbSize);
            // Editing is refused for a draft that has a remote URL and whose local source file no
            // longer exists; otherwise the draft and its grid index go to ImageEffectActivity.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 已上传且本地文件不存在时，不支持编辑
                    if (item.remoteUrl != null && !FileUtil.exists(item.sourcePath)) {
                        ToastUtil.showToast(R.string.uploaded_disable_edit);
                    } else {
                        Intent intent = new Intent(context, ImageEffectActivity.class);
                        intent.putExtra("pic_data", item);
                        intent.putExtra("index", i);
                        context.startActivity(intent);
                    }
                }
            });
            tvEdit.setVisibility(View.VISIBLE);
            deleteIV.setVisibility(View.VISIBLE);
            deleteIV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Both local files are deleted before the entry leaves items.
                            FileUtil.deleteFile(item.sourcePath);
                            FileUtil.deleteFile(item.cachePath);
                            items.remove(item);
                            // With the photo gone the add cell shows again; if only the
                            // placeholder remains, as when A is deleted from [A,+], the list is
                            // emptied, the menu re-enabled and the grid hidden, as before the
                            // first add.
                            viewStateListener.setAddVisible(true);
                            // 只剩添加按钮时清空列表
                            if (items.size() == 1) {
                                items.clear();
                                viewStateListener.setMenuEnabled(true);
                                EditPhotoOrVideoView.this.setVisibility(View.GONE);
                            }
                            viewStateListener.refreshState();
                            notifyDataSetChanged();
                        }
                    };
                    showConfirmDialog(R.string.delete_photo, runnable);
                }
            });
        }

        private void bindVideoItem(ImageView imageView, ImageView deleteIV, TextView tvEdit, final EditVideoItem item) {
            ImageLoader.displayThumbnail(imageView, item.coverPath, thumbSize, thumbSize);
            // Clears any listener that a recycled photo row left on this ImageView, so tapping a
            // video does nothing.
            imageView.setOnClickListener(null);
            tvEdit.setVisibility(View.INVISIBLE);
            deleteIV.setVisibility(View.VISIBLE);
            deleteIV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Deleting the video shows the add cell, enables the menu and hides
                            // the grid, while only the video entry itself is removed from items.
                            FileUtil.deleteFile(item.videoPath);
                            FileUtil.deleteFile(item.coverPath);
                            items.remove(item);
                            viewStateListener.setAddVisible(true);
                            viewStateListener.setMenuEnabled(true);
                            viewStateListener.refreshState();
                            notifyDataSetChanged();
                            EditPhotoOrVideoView.this.setVisibility(View.GONE);
                        }
                    };

                    showConfirmDialog(R.string.delete_video, runnable);

                }
            });
        }
    }

}
