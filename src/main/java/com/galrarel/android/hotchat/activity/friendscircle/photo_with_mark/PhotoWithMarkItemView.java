/*
 * One page of the photo pager: an image with a download progress display and a layer of tappable
 * marks sized to the image's on-screen area. onFinishInflate looks up the child views, so the view
 * must come from a layout before setData or any other method is used. setData stores the
 * PhotoInfo, loads the image and lays out the marks. The later actions read that stored PhotoInfo:
 * saving, collecting to the server, toggling marks and opening a mark. collectPhoto needs the
 * context to be a BaseActivity, because it registers and removes its request callback there.
 */
package com.galrarel.android.hotchat.activity.friendscircle.photo_with_mark;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.crop_photo.ProgressImageView;
import com.galrarel.android.hotchat.activity.friendscircle.image_effect.PhotoMark;
import com.galrarel.android.hotchat.activity.friendscircle.image_effect.ShowMarksView;
import com.galrarel.android.hotchat.activity.home_page.PictureWithLabelActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.model.News.AyaRecord;
import com.galrarel.android.hotchat.core.model.News.StoreListModel;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.BitmapUtils;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoWithMarkItemView extends FrameLayout implements ShowMarksView.OnMarkClickListener {
    private ProgressImageView progressImage;
    private ShowMarksView marksView;

    public PhotoWithMarkItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initSizes() {
        // The sizes are filled once, on first setData, from the screen width and usable height;
        // nonzero values are kept.
        if (viewWidth == 0) {
            viewWidth = ScreenUtils.getScreenWidth();
        }
        if (viewHeight == 0) {
            viewHeight = ScreenUtils.getUsableScreenHeight();
        }
    }

    private int viewWidth;
    private int viewHeight;

    // Drops the page's bitmap once the page leaves the screen.
    public void releaseImage(){
        progressImage.setImageDrawable(null);
    }    @Override
    public void onMarkClick(final PhotoMark mark) {
        Intent intent = new Intent(getContext(), PictureWithLabelActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("marks", mark.content);
        intent.putExtra("type", mark.type);
        getContext().startActivity(intent);
    }

    public void toggleMarks() {
        if(marksView.getVisibility()==View.VISIBLE){
            // INVISIBLE hides the marks but keeps their layout, so showing them again needs no
            // relayout.
            marksView.setVisibility(INVISIBLE);
        }
        else {
            marksView.setVisibility(VISIBLE);
        }
    }

    public void downloadImage() {
        // Saves the full image at the URL built from picUrl, not the thumbnail.
        ImageLoader.saveImage(UploadResponse.buildUrl(photoInfo.picUrl));
    }

    public void collectPhoto() {
        // Without a network only a toast is shown and no request is sent.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
        } else {
            // A null owner is sent as an empty string.
            String shareaya = photoInfo.ownerId == null ? "" : photoInfo.ownerId;
            String shareurl = photoInfo.picUrl;
            BitmapUtils.ImageSize imageSize = photoInfo.picSize;
            String iya = CurrentUserManager.getCurrentUser().getIyaNumber();
            String storeType = "3";
            // The picture size goes in as strings; the remaining media fields are empty.
            AyaRecord.MediaData gcData = new AyaRecord.MediaData(shareaya, shareurl, "", imageSize.getWidth() + "", imageSize.getHeight() + "", "", "");
            AyaRecord storeRecord = new AyaRecord(iya, storeType, gcData);
            // The callback is registered with the hosting activity and removed again in both the
            // success and failure paths.
            NewsApi.uploadStore(storeRecord).execute(((BaseActivity) getContext()).addCallback(new RequestCallback() {
                public void onStoreSuccess(StoreListModel response) {
                    ToastUtils.showToast(R.string.collect_succeed);
                    ((BaseActivity) getContext()).removeCallback(this);
                    ((BaseActivity) getContext()).findViewById(R.id.store).setSelected(true);
                }

                public void onStoreFailure(StoreListModel response) {
                    ToastUtils.showToast(R.string.collect_failure);
                    ((BaseActivity) getContext()).removeCallback(this);
                    ((BaseActivity) getContext()).findViewById(R.id.store).setSelected(false);
                }

                @Override
                public void onRequestFailure(BaseResponse response) {
                    // Generic failure and success responses are cast to StoreListModel and routed
                    // into the store handlers.
                    onStoreFailure((StoreListModel) response);
                }

                @Override
                public void onRequestSuccess(BaseResponse response) {
                    onStoreSuccess((StoreListModel) response);
                }
            }));


        }
    }

    public PhotoInfo getPhotoData() {
        return photoInfo;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressImage = (ProgressImageView) findViewById(R.id.img);
        progressImage.setProgressEnabled(true);
        marksView = (ShowMarksView) findViewById(R.id.marks);
    }

    public void setData(PhotoInfo info) {
        photoInfo = info;
        initSizes();
        String url = UploadResponse.buildUrl(info.picUrl);
        ImageLoader.displayImage(progressImage, url,
                2000, 2000,
                Color.BLACK,
                true, true, true, true,
                0, progressImage.getOnDownloadPicProgressChangedListener());
        // Fit the marks layer to the image's aspect ratio within the screen.
        float ratio = (float) info.picSize.getWidth() / info.picSize.getHeight();
        int width;
        int height;
        // Fits the marks layer inside the screen at the picture's ratio. On a 1080 x 1920 screen,
        // a 4000 x 3000 photo (ratio 1.333) gives 1920 x 1.333 = 2560, which is more than 1080, so
        // the layer is 1080 x 810. A 1000 x 3000 photo (ratio 0.333) gives 640, which is less than
        // 1080, so the layer is 640 x 1920.
        if (viewWidth < viewHeight * ratio) {
            width = viewWidth;
            height = (int) (viewWidth / ratio);
        } else {
            width = (int) (viewHeight * ratio);
            height = viewHeight;
        }
        marksView.setHopeWidth(width);
        marksView.setHopeHeight(height);
        marksView.showMarks(info.marks, this);
    }

    private PhotoInfo photoInfo;

    public void setImageClickListener(View.OnClickListener listener) {
        progressImage.setOnClickListener(listener);
    }

    /**
     * Data for one page. picSize is read by setData and collectPhoto; marks defaults to an empty
     * list. The pager uses mark's content to decide whether to show the text area.
     */
    public static class PhotoInfo {
        public String picId;
        public String ownerId;
        public String picUrl;
        public String thumbUrl;
        public BitmapUtils.ImageSize picSize;
        public List<PhotoMark> marks = new ArrayList<>();
        public PhotoMark mark;
    }


}
