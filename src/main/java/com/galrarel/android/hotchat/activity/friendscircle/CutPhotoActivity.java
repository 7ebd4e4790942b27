/*
 * Lets the user crop a photo to one of three frame heights and passes the crop on to the
 * image-effect screen. onCreate reads the "input_path" extra, decodes a screen-sized bitmap for
 * the crop view and records the source size in picInfo. The three type buttons set cropAreaHeight,
 * and selectCropType resizes the shadow frame and the crop view to that height. The next button
 * works only after a successful decode: it writes the crop as a JPEG and starts
 * ImageEffectActivity with a BlogDraft. onDestroy recycles the bitmap and deletes the input file
 * when it came from a capture.
 */
package com.galrarel.android.hotchat.activity.friendscircle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.crop_photo.CropImageView;
import com.galrarel.android.hotchat.activity.crop_photo.CutShadowView;
import com.galrarel.android.hotchat.activity.friendscircle.edit_blog.BlogDraft;
import com.galrarel.android.hotchat.activity.friendscircle.image_effect.ImageEffectActivity;
import com.galrarel.android.hotchat.core.cache.ImageLoader;
import com.galrarel.android.hotchat.lib.util.BitmapCache;
import com.galrarel.android.hotchat.lib.util.DensityUtil;
import com.galrarel.android.hotchat.lib.util.FileUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtil;

import java.io.FileOutputStream;
import java.io.IOException;

public class CutPhotoActivity extends BaseActivity implements View.OnClickListener
{
    private CutShadowView shadowView;
    private CropImageView cropImageView;
    private int titleHeight;
    private int bottomHeight;
    /**
     * Height in pixels of the crop frame; the frame's width is always the screen width.
     */
    private int cropAreaHeight;

    private int screenWidth;
    private Bitmap bitmap;
    /**
     * Size of the source image, used to map the fractional crop area back to source pixels. It is
     * null when decoding failed, and then the next button does nothing.
     */
    private BitmapCache.PicInfo picInfo;
    private String inputPath;

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.back:
            finish();
            break;
        case R.id.btn_next:
            if (picInfo != null)
            {
                saveCroppedPhoto();
            }
            break;
        case R.id.img_type1:
            // Full mode: the screen height minus the 47 dp title bar and the 160 dp bottom bar.
            cropAreaHeight = DensityUtil.getScreenHeight() - bottomHeight - titleHeight;
            selectCropType(v);
            break;
        case R.id.img_type2:
            // Square mode; on a 1080 px wide screen the frame is 1080 x 1080.
            cropAreaHeight = screenWidth;
            selectCropType(v);
            break;
        case R.id.img_type3:
            // 4:3 mode; on a 1080 px wide screen the height is 1080 * 3 / 4 = 810 px, and integer
            // division drops any remainder.
            cropAreaHeight = screenWidth * 3 / 4;
            selectCropType(v);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.cut_photo_activity);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.img_type1).setOnClickListener(this);
        findViewById(R.id.img_type2).setOnClickListener(this);
        findViewById(R.id.img_type3).setOnClickListener(this);
        findViewById(R.id.img_type1).setSelected(true);

        titleHeight = DensityUtil.dip2px(47);
        bottomHeight = DensityUtil.dip2px(160);
        screenWidth = DensityUtil.getScreenWidth();
        // Full mode is the starting mode, matching img_type1 being selected above.
        cropAreaHeight = DensityUtil.getScreenHeight() - bottomHeight - titleHeight;
        shadowView = (CutShadowView) findViewById(R.id.clip_box);
        shadowView.setArea(cropAreaHeight);
        cropImageView = (CropImageView) findViewById(R.id.cut_photo);
        cropImageView.setClipMode(true);
        cropImageView.setClipSize(screenWidth, cropAreaHeight);
        inputPath = getIntent().getStringExtra("input_path");
        // Decoding is bounded by the screen width and the crop height. A null result is reported
        // as not enough memory.
        BitmapCache.LoadedBitmap loadedBitmap = BitmapCache.decode(inputPath, screenWidth, cropAreaHeight, false, false);
        if (loadedBitmap != null)
        {
            picInfo = loadedBitmap.getPicInfo();
            bitmap = loadedBitmap.getBitmap();
            cropImageView.setImageBitmap(bitmap);
        }
        else
        {
            ToastUtil.show(R.string.memory_not_enough);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (bitmap != null)
            bitmap.recycle();
        // The input file is deleted only when the caller marked it as a captured picture, so
        // picked images stay on disk.
        boolean effective = getIntent().getBooleanExtra("is_capture_pic", false);
        if (effective)
        {
            FileUtil.deleteFile(inputPath);
        }
    }

    /*
     * 保存裁剪后的图片裁剪
     */
    private void saveCroppedPhoto()
    {
        String cut = ImageLoader.newImagePath();
        try
        {
            // If creating the file returns null, a second path is generated; FileOutputStream then
            // creates that file when it opens it.
            if (FileUtil.createNewFile(cut) == null)
                cut = ImageLoader.newImagePath();
            BlogDraft blog = new BlogDraft();
            
            int sourceWidth = picInfo.getWidth();
            int sourceHeight = picInfo.getHeight();
            RectF clipArea = cropImageView.getClipPicArea();
            // The clip area is given as fractions of the image, so each edge is scaled by the
            // source size. For example, a 2000 px wide source with left 0.1 and right 0.6 gives a
            // region from 200 to 1200 px.
            Rect path = new Rect((int) (sourceWidth * clipArea.left), (int) (sourceHeight * clipArea.top), (int) (sourceWidth * clipArea.right),
                (int) (sourceHeight * clipArea.bottom));
            
            Bitmap bm = null;
            // Continuing that example on a 1080 px screen, the width 1000 is below 1296, so the
            // region is decoded from the original file at full source resolution. Wider regions
            // use the view's own clipped bitmap instead.
            if (path.width() < screenWidth * 1.2f)
            {
                BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(inputPath, false);
                bm = decoder.decodeRegion(path, new BitmapFactory.Options());
                decoder.recycle();
            }
            else
            {
                bm = cropImageView.getClipBitmap();
            }
            
            FileOutputStream out = new FileOutputStream(cut);
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            bm.recycle();
            // The draft records the frame size in screen pixels, not the size of the saved bitmap.
            blog.path = cut;
            blog.width = screenWidth;
            blog.height = cropAreaHeight;
            Intent data = new Intent(this, ImageEffectActivity.class);
            data.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            data.putExtra("pic_data", blog);
            startActivity(data);
        }
        catch (IOException | OutOfMemoryError e)
        {
            // A failed write or an out-of-memory decode only shows an error toast, and the screen
            // stays open.
            e.printStackTrace();
            ToastUtil.show(R.string.occur_error);
        }
    }

    private void selectCropType(View v)
    {
        // Only one type button is selected at a time: the one that was just tapped.
        findViewById(R.id.img_type1).setSelected(false);
        findViewById(R.id.img_type2).setSelected(false);
        findViewById(R.id.img_type3).setSelected(false);
        v.setSelected(true);

        shadowView.setArea(cropAreaHeight);
        shadowView.invalidate();
        cropImageView.setClipSize(screenWidth, cropAreaHeight);
        cropImageView.resetImage();
    }
}
