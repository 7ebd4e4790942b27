/*
 * Lets the user browse device photos by folder and open one for cropping, with a live camera
 * preview in the list header for taking a new picture. onCreate sizes the thumbnails and calls
 * initViews, which starts an asynchronous LocalPhotoLoader whose result arrives in
 * onFoldersLoaded. That callback picks the folder remembered from the last visit, or else the
 * first one. A folder change comes back through onFolderSelected from the popup that opens when
 * the title is tapped, and both paths end in refreshHeader, which fills the two header slots and
 * the list adapter from selectedPhotos. onDestroy saves the current folder's name for the next
 * launch, and onPause/onResume stop and restart the camera preview.
 */
package com.galrarel.android.hotchat.activity.friendscircle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.friendscircle.adapter.PhotoFolderAdapter;
import com.galrarel.android.hotchat.activity.friendscircle.ui.FolderPopupWindow;
import com.galrarel.android.hotchat.core.storage.SelectedPhotoStore;
import com.galrarel.android.hotchat.core.image.ImageLoader;
import com.galrarel.android.hotchat.lib.photo.LocalPhoto;
import com.galrarel.android.hotchat.lib.photo.LocalPhotoLoader;
import com.galrarel.android.hotchat.lib.photo.PhotoFolder;
import com.galrarel.android.hotchat.lib.photo.PhotoLoadCallback;
import com.galrarel.android.hotchat.lib.util.ColorUtil;
import com.galrarel.android.hotchat.lib.util.DensityUtil;
import com.galrarel.android.hotchat.lib.util.StringUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtil;
import com.galrarel.android.hotchat.lib.widget.CameraPreviewView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择本地发布的图片
 */
public class LocalPhotoActivity extends BaseActivity implements View.OnClickListener, FolderPopupWindow.FolderSelectListener, PhotoLoadCallback {

    /**
     * Side length in pixels for header thumbnails: a third of the screen width, capped at 300 in
     * onCreate, so a 720-pixel screen gives 240 and a 1080-pixel screen gives 300 instead of 360.
     */
    private int thumbSize;

    /**
     * Holds the current folder's photo list, replaced by the folder's own list object rather than
     * filled; the header's two slots show its entries 0 and 1.
     */
    private List<LocalPhoto> selectedPhotos = new ArrayList<LocalPhoto>();

    /**
     * Stays null until onFoldersLoaded receives a non-empty result; the title click checks it so
     * the folder popup cannot open before loading finishes.
     */
    private List<PhotoFolder> folderList;

    private View headerView;

    private PhotoFolderAdapter photoAdapter;
    /**
     * Folder on screen now; onDestroy saves its name, and the next load matches that name against
     * the loaded folders.
     */
    private PhotoFolder currentFolder;

    private void initViews() {
        findViewById(R.id.layout_back).setOnClickListener(this);
        findViewById(R.id.local_photo_title).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.local_photo_grid);

        // Inflated without a parent and added as a list header, so the camera view and both
        // thumbnail slots scroll with the photo list; later code reaches them through headerView.
        headerView = LayoutInflater.from(this).inflate(R.layout.local_photo_head_item, null);
        listView.addHeaderView(headerView);
        headerView.findViewById(R.id.camera_view).setOnClickListener(this);
        headerView.findViewById(R.id.center_img).setOnClickListener(this);
        headerView.findViewById(R.id.right_img).setOnClickListener(this);

        photoAdapter = new PhotoFolderAdapter(this);
        listView.setAdapter(photoAdapter);

        // The progress dialog stays up until the loader calls back into onFoldersLoaded, which
        // dismisses it first.
        ToastUtil.showProgressDialog(this, "正在查找图片，请稍后", true, true);
        LocalPhotoLoader loader = new LocalPhotoLoader(this);
        loader.setCallback(this);
        loader.load();
    }

    private void refreshHeader() {
        // With no photos both slots are hidden and the adapter keeps whatever it showed before.
        if (selectedPhotos.size() == 0) {
            headerView.findViewById(R.id.center_img).setVisibility(View.GONE);
            headerView.findViewById(R.id.right_img).setVisibility(View.GONE);
        } else if (selectedPhotos.size() >= 2) {
            headerView.findViewById(R.id.center_img).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.right_img).setVisibility(View.VISIBLE);
            ImageLoader.displayImage(headerView.findViewById(R.id.center_img), selectedPhotos.get(0).getPath(), thumbSize, thumbSize, Color.parseColor(ColorUtil.getDefaultColor()), true);
            ImageLoader.displayImage(headerView.findViewById(R.id.right_img), selectedPhotos.get(1).getPath(), thumbSize, thumbSize, Color.parseColor(ColorUtil.getDefaultColor()), true);
            photoAdapter.setPhotos(selectedPhotos);
        } else if (selectedPhotos.size() == 1) {
            headerView.findViewById(R.id.center_img).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.right_img).setVisibility(View.GONE);
            ImageLoader.displayImage(headerView.findViewById(R.id.center_img), selectedPhotos.get(0).getPath(), thumbSize, thumbSize, Color.parseColor(ColorUtil.getDefaultColor()), true);
            photoAdapter.setPhotos(selectedPhotos);
        }
    }

    /**
     * Flips the title arrow up while the popup is open; the dismiss listener flips it back down.
     */
    private void showFolderPopup() {
        ((ImageView) findViewById(R.id.photo_pop)).setImageResource(R.drawable.all_photo_up);
        FolderPopupWindow popup = new FolderPopupWindow(this, folderList, this);
        popup.showAsDropDown(findViewById(R.id.layout_title));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ((ImageView) findViewById(R.id.photo_pop)).setImageResource(R.drawable.all_photo_down);
            }
        });
    }

    @Override
    public void onFolderSelected(int position, PhotoFolder photoFolder) {
        ((TextView) findViewById(R.id.local_photo_title)).setText(photoFolder.getName());
        // The adapter and selectedPhotos get the same folder list, so refreshHeader sets the
        // adapter to it again when that list is non-empty.
        photoAdapter.setPhotos(photoFolder.getPhotos());
        selectedPhotos = photoFolder.getPhotos();
        currentFolder = photoFolder;
        // 更新图片选择器的数据
        refreshHeader();
    }

    @Override
    public void onFoldersLoaded(List<PhotoFolder> photoFolders) {
        ToastUtil.dismissProgressDialog();
        // A null or empty result still runs refreshHeader, which hides both slots because
        // selectedPhotos is still the empty list created with the activity; folderList stays null,
        // so tapping the title does nothing.
        if (photoFolders == null || photoFolders.size() == 0) {
            refreshHeader();
            return;
        }
        boolean hasLastSelected = false;
        // The first folder whose name equals the saved one wins; the isEmpty check skips the
        // search when no name was saved.
        String lastSelectedTitle = SelectedPhotoStore.getLastFolderName();

        if (!StringUtil.isEmpty(lastSelectedTitle)) {
            for (PhotoFolder photoFolder : photoFolders) {
                if (TextUtils.equals(lastSelectedTitle, photoFolder.getName())) {
                    selectedPhotos = photoFolder.getPhotos();
                    currentFolder = photoFolder;
                    hasLastSelected = true;
                    break;
                }
            }
        }
        // Falls back to the first folder when no name was saved or no loaded folder has that name.
        if (!hasLastSelected) {
            selectedPhotos = photoFolders.get(0).getPhotos();
            currentFolder = photoFolders.get(0);
        }
        folderList = photoFolders;
        ((TextView) findViewById(R.id.local_photo_title)).setText(currentFolder.getName());
        // 更新图片选择器的数据
        refreshHeader();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;

            case R.id.center_img:
            	Intent intent1 = new Intent(this, CutPhotoActivity.class);
            	// The center slot always shows entry 0, so its click passes that photo's path to
            	// CutPhotoActivity under "input_path"; the right slot does the same with entry 1.
            	intent1.putExtra("input_path", selectedPhotos.get(0).getPath());
        		startActivity(intent1);
                break;
            case R.id.right_img:
            	Intent intent2 = new Intent(this, CutPhotoActivity.class);
            	intent2.putExtra("input_path", selectedPhotos.get(1).getPath());
        		startActivity(intent2);
                break;
            case R.id.local_photo_title:
                if (folderList != null)
                    showFolderPopup();
                break;
            case R.id.camera_view:
                // Sets the inherited flag before starting capture with the "friend_news" tag; this
                // is the last case, so it needs no break.
                mIsShareFriendsNewCut = true;
                capturePicture("friend_news");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_photo_activity);
        // Computed before initViews so that refreshHeader, which runs only after loading, has a
        // size to load thumbnails at.
        thumbSize = DensityUtil.getScreenWidth() / 3;
        if (thumbSize > 300) {
            thumbSize = 300;
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when loading returned no folders, in which case the previously saved name is left
        // unchanged.
        if (currentFolder != null) {
            SelectedPhotoStore.setLastFolderName(currentFolder.getName());
        }
    }

    /**
     * The camera preview runs only while the activity is in the foreground: it is stopped here and
     * restarted in onResume, which also starts it on first display.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ((CameraPreviewView) headerView.findViewById(R.id.camera_view)).stopPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((CameraPreviewView) headerView.findViewById(R.id.camera_view)).startPreview();
    }

}
