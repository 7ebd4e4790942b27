/*
 * Lets the user apply a GPU filter to a photo draft, tune the filter's parameters and place marks
 * on it, then hands the draft to the blog editor. onCreate decodes the draft image and wires the
 * effect list, parameter panel and marks view to one shared GPU image view. Three tabs switch
 * which panel is visible under a sliding underline. Pressing next applies the marks and renders a
 * filtered copy only when the effect or its parameters differ from the saved ones and from the
 * defaults. When that is done it opens the editor and closes the photo picking and cropping
 * screens.
 */
package com.galrarel.android.hotchat.activity.friendscircle.image_effect;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.friendscircle.CutPhotoActivity;
import com.galrarel.android.hotchat.activity.friendscircle.LocalPhotoActivity;
import com.galrarel.android.hotchat.activity.friendscircle.edit_blog.BlogDraft;
import com.galrarel.android.hotchat.activity.friendscircle.edit_blog.BlogEditActivity;
import com.galrarel.android.hotchat.core.ActivityManager;
import com.galrarel.android.hotchat.core.image.ImageLoader;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.BitmapCache;
import com.galrarel.android.hotchat.lib.util.DensityUtil;
import com.galrarel.android.hotchat.lib.util.FileUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtil;
import com.galrarel.android.hotchat.lib.gpuimage.FixedAspectGPUImageView;
import com.galrarel.android.hotchat.lib.gpuimage.GPUImageEvents;

public class ImageEffectActivity extends BaseActivity implements View.OnClickListener,GPUImageEvents.SaveCallback{
    private FixedAspectGPUImageView gpuImageView;
    private SelectImageEffectView effectView;
    private EffectParameterView parameterView;
    private View marksHintView;
    private EditMarksView marksView;
    /**
     * Draft received in the "pic_data" extra; its effect index, parameters and effect image path
     * are updated here, and it is passed on to the editor.
     */
    private BlogDraft picData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        picData = (BlogDraft) getIntent().getSerializableExtra("pic_data");
        // Decodes at the draft's own width and height; a null result is treated as out of memory,
        // and the activity finishes before any view is set, so every view field stays null.
        final BitmapCache.LoadedBitmap bitmap = BitmapCache.decode(picData.imagePath,picData.width,picData.height);
        if (bitmap == null) {
            ToastUtil.show(R.string.memory_not_enough);
            finish();
            return;
        }
        setContentView(R.layout.layout_image_effect);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.select_effect).setOnClickListener(this);
        findViewById(R.id.select_effect).setSelected(true);
        findViewById(R.id.set_parameter).setOnClickListener(this);
        findViewById(R.id.add_marks).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        gpuImageView = (FixedAspectGPUImageView) findViewById(R.id.gpu_image);
        effectView = (SelectImageEffectView) findViewById(R.id.image_effect);
        parameterView = (EffectParameterView) findViewById(R.id.image_effect_parameter);
        // effectView is initialised first because parameterView and gpuImageView both take its
        // current filter.
        effectView.init(picData,gpuImageView,parameterView);
        parameterView.init(effectView.getCurrentFilter(),picData);
        // Image, target size and filter all go to the same view that the parameter panel later
        // adjusts and that saveImage renders from.
        gpuImageView.setImage(bitmap.getBitmap());
        gpuImageView.setHopeWidth(picData.width);
        gpuImageView.setHopeHeight(picData.height);
        gpuImageView.setFilter(effectView.getCurrentFilter());
        parameterView.setGpuImageAndSeekBar(gpuImageView);
        // The parameter panel and the marks hint start hidden because the effect tab is the one
        // selected at start.
        parameterView.setVisibility(View.INVISIBLE);
        marksHintView = findViewById(R.id.edit_photo_marks_hint);
        marksHintView.setVisibility(View.INVISIBLE);
        marksView = (EditMarksView) findViewById(R.id.edit_marks);
        marksView.setHopeWidth(picData.width);
        marksView.setHopeHeight(picData.height);
        marksView.setEditMarkHintView(marksHintView);
        marksView.setPicData(picData);
        // The underline is one third of the screen wide and 4 dp high, one slot per tab.
        findViewById(R.id.bottom_line).setLayoutParams(
                new LinearLayout.LayoutParams(DensityUtil.getScreenWidth() / 3, DensityUtil.dip2px(4.0F)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null when onCreate finished early after a failed decode.
        if (gpuImageView != null) {
            gpuImageView.requestRender();
        }
    }

    /**
     * Moves the tab underline to slot index by setting its left margin, then animates a slide from
     * the old spot: on a 1080 pixel screen, going from tab 0 to tab 2 sets the margin to 720 and
     * starts the animation at offset -720, so it appears to slide right into place. Nothing
     * happens when it is already there.
     */
    private void moveBottomLine(int index){
        int screenWidth = DensityUtil.getScreenWidth();
        int to = screenWidth / 3 * index;
        View bottomLine = findViewById(R.id.bottom_line);
        LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) bottomLine.getLayoutParams();
        if(lp.leftMargin != to){
            int moveFrom = lp.leftMargin - to;
            lp.leftMargin = to;
            bottomLine.setLayoutParams(lp);
            TranslateAnimation ta = new TranslateAnimation(moveFrom, 0, 0, 0);
            ta.setDuration(200);
            ta.setFillAfter(true);
            bottomLine.startAnimation(ta);
        }
    }

    /**
     * Marks only the given tab as selected and shows only the given content; all three panels are
     * hidden first, so exactly one of them ends up visible.
     */
    private void selectTab(View tab,View content){
        findViewById(R.id.select_effect).setSelected(false);
        findViewById(R.id.set_parameter).setSelected(false);
        findViewById(R.id.add_marks).setSelected(false);
        tab.setSelected(true);
        effectView.setVisibility(View.INVISIBLE);
        parameterView.setVisibility(View.INVISIBLE);
        marksHintView.setVisibility(View.INVISIBLE);
        content.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results reach marksView; cancelled ones are dropped.
        if(resultCode == Activity.RESULT_OK){
            marksView.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.select_effect:
                moveBottomLine(0);
                selectTab(v,effectView);
                // Leaving for the effect or parameter tab ends any mark being edited.
                marksView.exitEditMode();
                break;
            case R.id.set_parameter:
                moveBottomLine(1);
                selectTab(v,parameterView);
                marksView.exitEditMode();
                break;
            case R.id.add_marks:
                moveBottomLine(2);
                selectTab(v,marksHintView);
                break;
            case R.id.btn_next:
                // Blocks further taps so that one press starts one save.
                findViewById(R.id.btn_next).setClickable(false);
                goNext();
                break;
            default:
                break;
        }
    }

    private void goNext(){
        // Marks are applied before the image is checked or rendered.
        marksView.applyMarks();
        if(picData.effectImagePath == null){
            processPicture();
        }else{
            // Reuse the saved image only if the effect and its parameters are unchanged
            if(picData.effectIndex != effectView.getCurrentSelect()
                    || !parameterView.isParameterUnchanged(picData.effectParameter)){
                // The stale render is deleted and cleared so that processPicture writes a fresh
                // file.
                FileUtil.deleteFile(picData.effectImagePath);
                picData.effectImagePath = null;
                processPicture();
            }else{
                openBlogEdit();
            }
        }
    }


    /**
     * Records the current effect and parameters in the draft. A new image is rendered only when
     * the effect is not index 0 or the parameters are not default. For example, index 0 with
     * default parameters skips saving, leaves effectImagePath null and opens the editor at once.
     * Otherwise saveImage writes to a fresh path and reports back through onSaveComplete while a
     * progress dialog shows.
     */
    private void processPicture(){
        picData.effectIndex = effectView.getCurrentSelect();
        picData.effectParameter = parameterView.getEffectParameter();
        if(effectView.getCurrentSelect() != 0 || !parameterView.isDefault()){
            picData.effectImagePath = ImageLoader.newImagePath();
            gpuImageView.saveImage(picData.effectImagePath,this);
            ToastUtil.showProgress(this, LibApplication.getResString(R.string.save_pic_please_wait), true, true);
        }else{
            openBlogEdit();
        }
    }

    /**
     * Passes the draft and the caller's "index" extra, or -1 when it is absent, to the editor.
     * CLEAR_TOP with SINGLE_TOP brings an existing editor instance forward instead of stacking a
     * new one. Every open cropping or local photo activity tracked by ActivityManager is finished
     * along with this one.
     */
    private void openBlogEdit(){
        Intent intent = new Intent(this,BlogEditActivity.class);
        intent.putExtra("pic_data", picData);
        intent.putExtra("index", getIntent().getIntExtra("index", -1));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        for(Activity ac : ActivityManager.getInstance().getActivities()){
            if(ac instanceof CutPhotoActivity || ac instanceof LocalPhotoActivity){
                ac.finish();
            }
        }
        finish();
    }



    @Override
    public void onSaveComplete(Uri uri){
        ToastUtil.dismissProgress();
        openBlogEdit();
    }
}
