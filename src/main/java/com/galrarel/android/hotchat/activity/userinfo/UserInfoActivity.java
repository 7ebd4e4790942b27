/*
 * Shows the signed-in user's profile and lets the user change the avatar, name, sex, region,
 * signature and birthday. On creation it draws the cached user from CurrentUserManager and also
 * fetches fresh details from the server. A successful fetch merges any differing fields into the
 * cached user and redraws the screen. Region and birthday changes are sent through
 * AccountApi2.updateItem in this class; name, sex and signature come back from child activities
 * and only update the labels here. The avatar is uploaded with UploadTask before its server value
 * is stored. Each request callback is registered with addCallback and removes itself with
 * removeCallback when it finishes.
 */
package com.galrarel.android.hotchat.activity.userinfo;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.ImageShowActivity;
import com.galrarel.android.hotchat.activity.area.CityCodeActivity;
import com.galrarel.android.hotchat.activity.qrcode.MyCodeCardActivity;
import com.galrarel.android.hotchat.helper.ProvinceHelper;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.AccountApi2;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.UserDetailResult;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.core.upload.UploadListener;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.core.upload.UploadTask;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.widget.dialog.NonStoppingDatePickerDialog;
import com.galrarel.android.hotchat.widget.dialog.choice.ChoiceDialog;
import com.galrarel.android.hotchat.widget.dialog.choice.ItemSelectListener;

import java.util.Calendar;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These fields hold the birthday that seeds the date picker, with a 1-based month. They are
     * set only from an 8-character birthday or a picked date, and stay 0 until then.
     */
    int birthYear;
    int birthMonth;
    int birthDay;

    /**
     * Holds the times of the two most recent click checks, oldest first, in uptime milliseconds.
     */
    long[] clickTimes = new long[2];

    /**
     * Pads a one- or two-digit string to two characters: "7" becomes "07" and "12" stays "12". Any
     * other length, including "", returns null, and a null argument throws.
     */
    public static String getTwo(String str) {
        String s = null;
        if (str.length() == 1) {
            s = "0" + str;
        }
        if (str.length() == 2) {
            s = str;
        }
        return s;
    }

    /**
     * Turns yyyyMMdd or yyyyMM into a localized label by putting the year, month and day resource
     * strings after each part. For example, "19900715" becomes "1990", year, "07", month, "15",
     * day. Any other length gives "", and null throws.
     */
    private String getBirthdat(String birt) {
        String birthday = "";
        if (birt.length() == 8) {
            String a = birt.substring(0, 4) + LibApplication.getStringRes(R.string.year)
                    + birt.substring(4, 6) + LibApplication.getStringRes(R.string.month)
                    + birt.substring(6, 8) + LibApplication.getStringRes(R.string.day);
            birthday = a;
        } else if (birt.length() == 6) {
            String a = birt.substring(0, 4) + LibApplication.getStringRes(R.string.year)
                    + birt.substring(4, 6) + LibApplication.getStringRes(R.string.month);
            birthday = a;
        } else {
            birthday = "";
        }
        return birthday;
    }

    /**
     * 更新区域
     */
    private void updateRegion(final String region) {
        // Sends the new region code to the server. The label was already changed in
        // onActivityResult, so a failure shows only a toast and leaves the new name on screen.
        AccountApi2.updateItem(CurrentUserManager.getCurrentUser().getPhone(), "region", region,
                CurrentUserManager.getCurrentUser().getToken()).execute(addCallback(new RequestCallback<BaseResponse>() {
            @Override
            public void onRequestFailure(BaseResponse error) {
                removeCallback(this);
                ToastUtils.showToast(R.string.modify_fail);
            }

            @Override
            public void onRequestSuccess(BaseResponse result) {
                removeCallback(this);
                ToastUtils.showToast(R.string.modify_success);
                UserInfo userinfo = CurrentUserManager.getCurrentUser();
                // The cached user is changed, stored and upserted only when the code differs from
                // the one it already holds.
                if (!TextUtils.equals(region, userinfo.getRegion())) {
                    userinfo.setRegion(region);
                    CurrentUserManager.setCurrentUser(userinfo);
                    CurrentUserManager.upsertUser(userinfo);
                }
            }
        }));
    }

    private void uploadAvatar(final String filePath) {
        // A progress dialog from 0 to 100 tracks the upload. It stays open through the follow-up
        // updateItem request and is closed in that request's callbacks or in onFailure.
        UploadTask uploadTask = new UploadTask(filePath, new UploadListener() {
            @Override
            public void onStart() {
                ToastUtils.showProgressDialogMax(UserInfoActivity.this,
                        LibApplication.getStringRes(R.string.upload_head_portrait), 100, false, false);
            }

            @Override
            public void onProgress(int progress) {
                ToastUtils.setProgressDialogProgress(progress);
            }

            @Override
            public void onSuccess(UploadResponse response) {
                // The md5 from the upload response becomes the photo value sent to the server. The
                // cropped local file is deleted unless ImageLoader.isImageCached(url, filePath)
                // returns true.
                final String url = response.getInfo().getMd5();
                if (!ImageLoader.isImageCached(url, filePath)) {
                    FileUtils.deletePath(filePath);
                }

                // upload to server
                AccountApi2.updateItem(CurrentUserManager.getCurrentUser().getPhone(), "photo", url,
                        CurrentUserManager.getCurrentUser().getToken())
                        .execute(UserInfoActivity.this.addCallback(new RequestCallback<BaseResponse>() {
                    @Override
                    public void onRequestFailure(BaseResponse error) {
                        removeCallback(this);
                        ToastUtils.dismissProgressDialog();
                        ToastUtils.showToast(R.string.upload_fail);
                    }

                    @Override
                    public void onRequestSuccess(BaseResponse result) {
                        removeCallback(this);
                        ToastUtils.dismissProgressDialog();
                        ToastUtils.showToast(R.string.upload_success);
                        // The user is stored only when the photo value changed, but the view is
                        // redrawn after every successful update.
                        boolean modified = false;
                        UserInfo user = CurrentUserManager.getCurrentUser();
                        if (!TextUtils.equals(url, user.getPhoto())) {
                            modified = true;
                            user.setPhoto(url);
                        }
                        if (modified) {
                            CurrentUserManager.setCurrentUser(user);
                            CurrentUserManager.upsertUser(user);
                        }
                        refreshView();
                    }
                }));
            }

            @Override
            public void onFailure(UploadResponse response) {
                // On upload failure the local file is always deleted and no server update is made.
                FileUtils.deletePath(filePath);
                ToastUtils.dismissProgressDialog();
                ToastUtils.showToast(R.string.upload_fail);
            }
        });

        uploadTask.execute();
    }

    /**
     * Sends the birthday as an 8-digit yyyyMMdd string. The picker has already set the label
     * before the reply arrives.
     */
    private void updateBirthday(final String birthday) {
        AccountApi2.updateItem(CurrentUserManager.getCurrentUser().getPhone(), "dob", birthday,
                CurrentUserManager.getCurrentUser().getToken()).execute(addCallback(new RequestCallback<BaseResponse>() {
            @Override
            public void onRequestFailure(BaseResponse error) {
                removeCallback(this);
                ToastUtils.showToast(R.string.modify_fail);

            }

            @Override
            public void onRequestSuccess(BaseResponse result) {
                removeCallback(this);
                UserInfo userinfo = CurrentUserManager.getCurrentUser();
                // An empty birthday does not overwrite the cached value. Unlike updateRegion, the
                // user is stored and upserted on every success, even when nothing changed.
                if (!TextUtils.isEmpty(birthday)) {
                    userinfo.setBirthday(birthday);
                }
                CurrentUserManager.setCurrentUser(userinfo);
                CurrentUserManager.upsertUser(userinfo);
                ToastUtils.showToast(R.string.modify_success);
            }
        }));
    }

    /**
     * UI刷新
     */
    private void refreshView() {
        // 设置头像
        ImageView headImage = (ImageView) findViewById(R.id.head_portrait);
        // The avatar is loaded at 57 dp converted to pixels, with a default drawable as fallback.
        CurrentUserManager.loadCurrentUserAvatar(headImage, ScreenUtils.dpToPx(57.0F),
                R.drawable.icon_women_default);

        // 设置iya号
        TextView userCode = (TextView) findViewById(R.id.user_info_tv_iya_number);
        userCode.setText(CurrentUserManager.getCurrentUser().getIyaNumber());
        // 设置用户名
        TextView userNameTxt = (TextView) findViewById(R.id.user_info_tv_user_name);
        userNameTxt.setText(CurrentUserManager.getCurrentUser().getNickName());
        // 设置用户性别
        TextView usrSex = (TextView) findViewById(R.id.user_info_tv_user_sex);
        // Gender "1" shows the girl string and any other value shows the boy string. A null gender
        // throws here.
        usrSex.setText(CurrentUserManager.getCurrentUser().getGender().equals("1") ? LibApplication
                .getStringRes(R.string.girl) : LibApplication.getStringRes(R.string.boy));
        // 设置地区
        if (CurrentUserManager.getCurrentUser().getRegion().equals("0000")) {
            findViewById(R.id.user_info_tv_user_area).setVisibility(View.GONE);
        } else {
            findViewById(R.id.user_info_tv_user_area).setVisibility(View.VISIBLE);
            String areaName = ProvinceHelper.provinceNames
                    .get(CurrentUserManager.getCurrentUser().getRegion());
            ((TextView) findViewById(R.id.user_info_tv_user_area)).setText(areaName);

        }

        // 设置自动签名
        TextView autoSignTxt = (TextView) findViewById(R.id.user_info_tv_user_auto);
        autoSignTxt.setText(CurrentUserManager.getCurrentUser().getSignature());
        // 设置生日
        String userBirthday = CurrentUserManager.getCurrentUser().getBirthday();
        TextView birthdayTxt = (TextView) findViewById(R.id.user_info_tv_user_birth);
        birthdayTxt.setText(getBirthdat(userBirthday));
        // Only an 8-character birthday updates the picker fields. A 6-character yyyyMM value is
        // still shown as a label but leaves the fields unchanged.
        if (userBirthday.length() == 8) {
            this.birthYear = Integer.parseInt(userBirthday.substring(0, 4));
            this.birthMonth = Integer.parseInt(userBirthday.substring(4, 6));
            this.birthDay = Integer.parseInt(userBirthday.substring(6, 8));
        }
    }

    /**
     * Each editable item has both its row and its value label bound, so a tap on either reaches
     * the same onClick case. The birthday binds only its row.
     */
    private void bindClickListeners() {
        findViewById(R.id.icon_back_pressed).setOnClickListener(this);
        View userAreaButton = findViewById(R.id.user_info_rl_pic);
        userAreaButton.setOnClickListener(this);
        findViewById(R.id.head_portrait).setOnClickListener(this);
        // 点击用户名
        findViewById(R.id.user_info_rl_user_name).setOnClickListener(this);
        findViewById(R.id.user_info_tv_user_name).setOnClickListener(this);
        // 点击我的二维码
        findViewById(R.id.user_info_my_code).setOnClickListener(this);
        // 点击性别
        findViewById(R.id.user_info_rl_user_sex).setOnClickListener(this);
        findViewById(R.id.user_info_tv_user_sex).setOnClickListener(this);
        // 点击地区
        findViewById(R.id.user_info_rl_user_area).setOnClickListener(this);
        findViewById(R.id.user_info_tv_user_area).setOnClickListener(this);
        // 点击签名
        findViewById(R.id.user_signature).setOnClickListener(this);
        findViewById(R.id.user_info_tv_user_auto).setOnClickListener(this);
        // 点击生日
        findViewById(R.id.user_info_rl_user_birth).setOnClickListener(this);
    }

    // 防止500毫秒内的重复点击
    private boolean isClickAllowed() {
        // Shifts the window left and records the current time. A click is allowed only when the
        // previous one was more than 500 ms earlier. Blocked clicks are recorded too: calls at
        // 1000 and 1300 leave {1000,1300}, and 1000 < 800 is false, so the second is blocked. A
        // call at 2000 leaves {1300,2000}, and 1300 < 1500, so it is allowed.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
        return clickTimes[0] < (SystemClock.uptimeMillis() - 500);
    }

    private void showBirthdayPicker() {

        // The picker opens on the stored birthday, with the month changed back to the 0-based form
        // DatePicker expects.
        DatePickerDialog modifyBirthdayDialog = new NonStoppingDatePickerDialog(this,
                AlertDialog.THEME_HOLO_DARK, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                // With current year Y, any date in year Y or later is rejected. A date in Y-1 is
                // accepted only up to today's month and day, and any earlier year is accepted.
                // Calendar.MONTH and monthOfYear are both 0-based, so they compare directly.
                if (year > Calendar.getInstance().get(Calendar.YEAR) - 1) {
                    ToastUtils.showToast(R.string.five_years_old);
                    return;
                } else if (year == Calendar.getInstance().get(Calendar.YEAR) - 1) {
                    if (monthOfYear > Calendar.getInstance().get(Calendar.MONTH)) {
                        ToastUtils.showToast(R.string.five_years_old);
                        return;
                    } else if (monthOfYear == Calendar.getInstance().get(Calendar.MONTH)) {
                        if (dayOfMonth > Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
                            ToastUtils.showToast(R.string.five_years_old);
                            return;
                        }
                    }
                }
                // Converts to a 1-based month and pads it. For example, year 1990, monthOfYear 6
                // and day 5 give the label 1990/07/05 with localized suffixes and the server value
                // "19900705".
                int month = monthOfYear + 1;
                ((TextView) findViewById(R.id.user_info_tv_user_birth)).setText(year
                        + LibApplication.getStringRes(R.string.year) + getTwo(String.valueOf(month))
                        + LibApplication.getStringRes(R.string.month) + getTwo(String
                        .valueOf(dayOfMonth)) + LibApplication.getStringRes(R.string.day));// 设置生日
                // 打包成8位数字更新服务器
                String birthday = String.valueOf(year) + getTwo(String.valueOf(month))
                        + getTwo(String.valueOf(dayOfMonth));
                updateBirthday(birthday);
                // The fields take the picked date as soon as the request is sent, whatever the
                // server replies.
                birthYear = year;
                birthMonth = month;
                birthDay = dayOfMonth;
            }

        }, this.birthYear, this.birthMonth - 1, this.birthDay);
        modifyBirthdayDialog.show();

    }

    public void fetchUserInfo() {
        // A failure only shows a toast, and the screen keeps the cached values drawn in onCreate.
        AccountApi2.getUserInfo(CurrentUserManager.getCurrentUser().getPhone(),
                CurrentUserManager.getCurrentUser().getToken()).execute(addCallback(new RequestCallback<UserDetailResult>() {
            @Override
            public void onRequestFailure(UserDetailResult error) {
                UserInfoActivity.this.removeCallback(this);
                ToastUtils.showToast(R.string.update_user_info_failed);
            }

            @Override
            public void onRequestSuccess(UserDetailResult result) {
                UserInfoActivity.this.removeCallback(this);
                boolean modified = false;
                UserDetailResult.UserDetail userDetail = result.getUserDetail();
                UserInfo userInfo = CurrentUserManager.getCurrentUser();
                // Nickname, birthday, gender, region, signature and photo are each compared with
                // TextUtils.equals and copied from the server when they differ. The user is stored
                // only if at least one changed, and the view is redrawn on every success.
                if (!TextUtils.equals(userDetail.getNickName(), userInfo.getNickName())) {
                    userInfo.setNickName(userDetail.getNickName());
                    modified = true;
                }

                if (!TextUtils.equals(userDetail.getBirthday(), userInfo.getBirthday())) {
                    userInfo.setBirthday(userDetail.getBirthday());
                    modified = true;
                }

                if (!TextUtils.equals(userDetail.getGender(), userInfo.getGender())) {
                    userInfo.setGender(userDetail.getGender());
                    modified = true;
                }

                if (!TextUtils.equals(userDetail.getRegion(), userInfo.getRegion())) {
                    userInfo.setRegion(userDetail.getRegion());
                    modified = true;
                }

                if (!TextUtils.equals(userDetail.getSignature(), userInfo.getSignature())) {
                    userInfo.setSignature(userDetail.getSignature());
                    modified = true;
                }

                if (!TextUtils.equals(userDetail.getPhoto(), userInfo.getPhoto())) {
                    userInfo.setPhoto(userDetail.getPhoto());
                    modified = true;
                }

                if (modified) {
                    CurrentUserManager.setCurrentUser(userInfo);
                    CurrentUserManager.upsertUser(userInfo);
                }

                refreshView();
            }
        }));
    }

    @Override
    protected void onPictureCropped(String filePath) {
        // capturePic and capturedFile come from BaseActivity. When the image came from the camera,
        // the original capture is deleted before the cropped file is uploaded.
        if (capturePic) {
            FileUtils.deleteFile(capturedFile);
        }
        uploadAvatar(filePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 4 to 7 match the startActivityForResult calls in onClick. Only the region
        // result (6) sends an update from here; the name, sex and signature results just set their
        // labels. A RESULT_OK with null data would throw on getStringExtra.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 4:// 用户名更新
                    String userName = data.getStringExtra("user_name");
                    TextView txtUserName = (TextView) findViewById(R.id.user_info_tv_user_name);
                    txtUserName.setText(userName);
                    break;

                case 5:// 性别更新
                    String sexName = data.getStringExtra("USER_SEX");
                    TextView userSex = (TextView) findViewById(R.id.user_info_tv_user_sex);
                    userSex.setText(sexName);

                    break;

                case 6:// 地区更新
                    findViewById(R.id.user_info_tv_user_area).setVisibility(View.VISIBLE);
                    String name = data.getStringExtra("name");
                    String code = data.getStringExtra("code");
                    TextView usrArea = (TextView) findViewById(R.id.user_info_tv_user_area);
                    usrArea.setText(name);

                    updateRegion(code);

                    break;

                case 7:

                    String autoSign = data.getStringExtra("user_auto");
                    TextView UsrAutoSign = (TextView) findViewById(R.id.user_info_tv_user_auto);
                    UsrAutoSign.setText(autoSign);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.head_portrait:// 点击看大图;

                String photoUrl = CurrentUserManager.getCurrentUser().getPhoto();
                // The image viewer opens only when a photo value is stored. It receives the full
                // URL built by UploadResponse.buildUrl and the gender.
                if (photoUrl != null) {
                    String url = UploadResponse.buildUrl(photoUrl);
                    Intent intent = new Intent(this, ImageShowActivity.class);
                    intent.putExtra("pic_url", url);
                    intent.putExtra("sex", CurrentUserManager.getCurrentUser().getGender());
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }

                break;

            case R.id.user_info_rl_pic:// 更换头像

                ChoiceDialog dialog = new ChoiceDialog<>(this,
                        new ItemSelectListener<Object>() {
                            @Override
                            public void onItemSelected(Dialog hostDialog, PopupWindow popupWindow,
                                                       int position, String itemText, String tagText, long id, Object tag) {
                                // Positions follow the order given to setTextIds: 0 captures a
                                // picture and 1 picks one. Other positions do nothing.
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
                dialog.setTitleColor(0xff4b5883);
                dialog.setTitle(R.string.picture_choose);
                dialog.getListController().setTextIds(new
                        int[]{R.string.capture_pic, R.string.pick_pic});
                dialog.show();

                break;

            case R.id.user_info_tv_user_name:
            case R.id.user_info_rl_user_name:// 点击用户名
                // Only the name and birthday entries go through isClickAllowed, so quick repeated
                // taps on the other entries can open their screens more than once.
                if (isClickAllowed()) {
                    Intent userNameIntent = new Intent(this, ModifyNameActivity.class);
                    // The current label text is passed to ModifyNameActivity as its starting
                    // value.
                    String usr = ((TextView) findViewById(R.id.user_info_tv_user_name)).getText()
                            .toString();
                    userNameIntent.putExtra("user_name", usr);
                    startActivityForResult(userNameIntent, 4);
                }
                break;

            case R.id.user_info_my_code:// 我的二维码

                Intent intent = new Intent(this, MyCodeCardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

                break;

            case R.id.user_info_tv_user_sex:
            case R.id.user_info_rl_user_sex:// 点击性别
                startActivityForResult(new Intent(this, ChooseSexDialog.class), 5);

                break;

            case R.id.user_info_tv_user_area:
            case R.id.user_info_rl_user_area:// 点击区域
                startActivityForResult(new Intent(this, CityCodeActivity.class), 6);
                break;

            case R.id.user_info_tv_user_auto:
            case R.id.user_signature:// 签名更新
                Intent signIntent = new Intent(this, ModifySignatureActivity.class);
                String signText = ((TextView) findViewById(R.id.user_info_tv_user_auto)).getText()
                        .toString();
                signIntent.putExtra("user_auto", signText);
                startActivityForResult(signIntent, 7);
                break;

            case R.id.icon_back_pressed:// 点击返回
                finish();
                break;
            case R.id.user_info_rl_user_birth:// 生日更新
                if (isClickAllowed()) {
                    showBirthdayPicker();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_ac);

        // The fetch runs asynchronously, and refreshView draws the cached user right away. On
        // success the fetch calls refreshView again with the merged values.
        fetchUserInfo();
        refreshView();
        bindClickListeners();
    }

}
