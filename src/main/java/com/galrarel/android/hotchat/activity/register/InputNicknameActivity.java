/*
 * Registration step that collects a nickname and, optionally, a profile photo. Next is enabled
 * only while the name field is non-empty; on Next the name goes into RegisterData and
 * InputBirthdayActivity opens. Tapping the photo offers to capture or pick a picture. The cropped
 * result arrives in onPictureCropped, is shown, and is uploaded by UploadTask, and the upload's
 * md5 is stored through RegisterData.setVerifyCode. The back buttons, the system back key and a
 * completed slide gesture close the screen.
 */
package com.galrarel.android.hotchat.activity.register;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.upload.UploadListener;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.core.upload.UploadTask;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.LoginRegisterHeightChangeLinearLayout;
import com.galrarel.android.hotchat.lib.widget.SildingFinishLayout;
import com.galrarel.android.hotchat.widget.dialog.choice.ChoiceDialog;
import com.galrarel.android.hotchat.widget.dialog.choice.ItemSelectListener;

public class InputNicknameActivity extends BaseActivity implements View.OnClickListener {


    private LoginRegisterHeightChangeLinearLayout nickInputLayout;
    private SildingFinishLayout slidingLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_nickname);

        findViewById(R.id.photo).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.btn_last).setOnClickListener(this);
        findViewById(R.id.name_clear).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // Next starts disabled; the TextWatcher enables it, and turns its text white, once the
        // field holds text.
        findViewById(R.id.btn_next).setEnabled(false);

        nickInputLayout = (LoginRegisterHeightChangeLinearLayout) findViewById(R.id.input_nick);
        nickInputLayout.setHeightChangeListener(new LoginRegisterHeightChangeLinearLayout.HeightChangeListener() {
            @Override
            public void onHeightIncreased() {

            }

            @Override
            public void onHeightDecreased() {

            }
        });
        slidingLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
        slidingLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSlidingFinishListener() {

            @Override
            public void onSlidingFinish() {
                InputNicknameActivity.this.finish();
            }
        });
        slidingLayout.setTouchView(findViewById(R.id.nickLayout));
        ((EditText) findViewById(R.id.info_et_input_name)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check here is on the untrimmed text, so a name of only spaces enables Next;
                // onClick then trims it and refuses it.
                if (TextUtils.isEmpty(s.toString())) {
                    findViewById(R.id.name_clear).setVisibility(View.GONE);
                    findViewById(R.id.btn_next).setEnabled(false);
                    ((Button) findViewById(R.id.btn_next)).setTextColor(getResources().getColor(R.color.register_default_gray));
                } else {
                    findViewById(R.id.name_clear).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_next).setEnabled(true);
                    ((Button) findViewById(R.id.btn_next)).setTextColor(getResources().getColor(R.color.white));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onPictureCropped(String pathName) {
        // When the picture came from the camera, the original capture file is deleted, since only
        // the cropped file at pathName is used from here on.
        if (capturePic) {
            FileUtils.deleteFile(capturedFile);
        }
        ((ImageView) findViewById(R.id.photo)).setImageBitmap(BitmapFactory.decodeFile(pathName));
        // The cropped image is shown before the upload starts, so it appears even if the upload
        // later fails.
        uploadHead(pathName);
    }

    private void uploadHead(final String pathName) {
        // The callbacks drive a progress dialog with a maximum of 100: onStart opens it,
        // onProgress updates it, and success or failure closes it.
        UploadTask task = new UploadTask(pathName, new UploadListener() {
            @Override
            public void onProgress(int percentage) {
                ToastUtils.setProgressDialogProgress(percentage);
            }

            @Override
            public void onStart() {
                ToastUtils.showProgressDialogResMax(InputNicknameActivity.this, R.string.upload_head_portrait, 100, false, false);
            }

            @Override
            public void onSuccess(UploadResponse response) {
                // The cropped file at pathName is deleted on both success and failure, so it never
                // outlives its upload.
                FileUtils.deletePath(pathName);
                ToastUtils.dismissProgressDialog();
                // The md5 from the upload response is stored with setVerifyCode.
                // AuthCodeActivity.register later sends RegisterData.getVerifyCode() as one of the
                // registration fields.
                String url = response.getInfo().getMd5();
                RegisterData.setVerifyCode(url);
            }

            @Override
            public void onFailure(UploadResponse response) {
                FileUtils.deletePath(pathName);
                ToastUtils.dismissProgressDialog();
                // On failure the preview stays on screen, but no md5 is stored.
                ToastUtils.showToast(R.string.upload_fail);
            }
        });
        task.execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // The trimmed text decides whether the name is empty, but the untrimmed text is
                // what gets stored, so leading and trailing spaces are kept.
                String nickName = ((EditText) findViewById(R.id.info_et_input_name)).getText().toString().trim();
                if (TextUtils.isEmpty(nickName)) {
                    ToastUtils.showToast(R.string.name_not_null);
                } else {
                    RegisterData.setNickname(((EditText) findViewById(R.id.info_et_input_name)).getText().toString());
                    startActivity(new Intent(this, InputBirthdayActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
                }
                break;
            case R.id.btn_last:
                this.finish();
                break;
            case R.id.name_clear:
                ((EditText) findViewById(R.id.info_et_input_name)).setText("");
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.photo:
                // Positions 0 and 1 match the order of the text ids set below: capture first, pick
                // second.
                ChoiceDialog dialog = new ChoiceDialog<Object>(this, new ItemSelectListener<Object>() {
                    @Override
                    public void onItemSelected(Dialog dialog, PopupWindow window, int position,
                                               String text, String data, long id, Object extra) {
                        switch (position) {
                            case 0:
                                capturePicture();
                                break;
                            case 1:
                                pickPicture();
                                break;
                            default:
                                break;
                        }
                    }
                });
                dialog.setTitleRes(R.string.picture_choose);
                dialog.getListController().setTextIds(new int[]{R.string.capture_pic, R.string.pick_pic});
                dialog.show();
                break;
        }
    }

}
