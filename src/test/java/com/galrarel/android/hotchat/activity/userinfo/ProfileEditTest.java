/*
 * Drives the profile screen and its editor screens under Robolectric against the Backend, then
 * checks each change both on the Backend account and on the user CurrentUserManager keeps. Each
 * test signs in with its own phone number through AccountTestSupport.signIn, binds the service and
 * opens the screen it exercises. Screens the profile starts are read from the queue of started
 * intents: runForResult builds the chosen one from its intent, and returnResult waits for it to
 * finish and hands its result back, in that order. Asynchronous saves are awaited with waitFor,
 * which idles the main looper and polls a condition for up to 15 seconds.
 */
package com.galrarel.android.hotchat.activity.userinfo;

import static com.galrarel.android.hotchat.core.account.AccountTestSupport.signIn;
import static com.galrarel.android.hotchat.core.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.ImageShowActivity;
import com.galrarel.android.hotchat.activity.area.CityCodeActivity;
import com.galrarel.android.hotchat.activity.camera.CameraActivity;
import com.galrarel.android.hotchat.activity.crop_photo.CropPhotoActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.helper.ProvinceHelper;
import com.galrarel.android.hotchat.lib.crypto.Md5Util;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.Backend;

/**
 * My profile, refreshed from the server; a new photo; change the nickname,
 * signature, gender, region and birthday; change the password. Each reaches the backend and the
 * stored user.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ProfileEditTest {

    /** The profile screen as Settings opens it. */
    private static UserInfoActivity openProfile() {
        // Bound before the build, since setup() takes the activity through create, start and
        // resume in one call.
        BoundService.bind();
        // the screen refuses a second tap within 500 ms of the clock's start
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // An explicit intent to UserInfoActivity with no extras.
        return Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)).setup().get();
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView, and
     * NullPointerException if the screen has no view with that id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the screen that profile started, as the system would, and hands its result back. */
    private static Activity runForResult(UserInfoActivity profile, Class<? extends Activity> type) {
        // Pops the oldest intent the profile has started, so every earlier started intent must
        // already have been consumed or the assertion fails.
        Intent started = shadowOf(profile).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // Built from the captured intent, so the editor sees exactly the extras the profile sent.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /**
     * Waits until the editor has called finish, then delivers its result code and data to the
     * profile's onActivityResult.
     */
    private static void returnResult(UserInfoActivity profile, final Activity screen) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // A fresh intent naming only the editor class is enough, because it is matched to the
        // pending request by Intent.filterEquals, which compares component, action and data but
        // ignores extras.
        Intent request = new Intent(RuntimeEnvironment.getApplication(), screen.getClass());
        shadowOf(profile).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void theProfileIsRefreshedFromTheServer() throws Exception {
        final Backend.Account account = signIn("13600000003", "pass123", "Ann");
        // changed on another device
        account.nn = "Anna";
        account.signature = "Out walking";
        final UserInfoActivity profile = openProfile();

        // Polls until the name row shows the new value; the signature row and the aya row are
        // checked only after it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Anna".equals(text(profile, R.id.user_info_tv_user_name));
            }
        });
        assertEquals("Out walking", text(profile, R.id.user_info_tv_user_auto));
        assertEquals(account.aya, text(profile, R.id.user_info_tv_iya_number));
        // The fetched values are also written back to the locally stored user, not only to the
        // screen.
        assertEquals("Anna", CurrentUserManager.getCurrentUser().getNickName());
    }

    @Test
    public void aNewPhotoIsUploadedAndSaved() throws Exception {
        final Backend.Account account = signIn("13600000004", "pass123", "Bo");
        UserInfoActivity profile = openProfile();
        // Opens the photo source dialog; item 0 of its list leads to CameraActivity, as the
        // assertion below checks.
        profile.findViewById(R.id.user_info_rl_pic).performClick();
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_listview);
        choices.performItemClick(null, 0, 0);

        // the camera takes the photo, then the crop step writes its result
        Intent camera = shadowOf(profile).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // Neither the camera nor the crop screen is run: the file each would produce is written at
        // the path from its extra, and RESULT_OK is reported.
        write(camera.getStringExtra("save_path"), "photo");
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals(CropPhotoActivity.class.getName(), crop.getComponent().getClassName());
        // The cropped content differs from the camera's, so the digest check below shows that the
        // cropped file, not the raw photo, was uploaded.
        write(crop.getStringExtra("output_path"), "cropped photo");
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The isEmpty test keeps two empty photo values from ending the wait before the
                // upload has finished.
                return !account.photo.isEmpty() && account.photo.equals(CurrentUserManager.getCurrentUser().getPhoto());
            }
        });
        // The Backend names the stored photo by the MD5 hex digest of the uploaded bytes, here the
        // text "cropped photo".
        assertEquals(Md5Util.hexDigest("cropped photo"), account.photo);
        // the new photo, full size
        profile.findViewById(R.id.head_portrait).performClick();
        Intent big = shadowOf(profile).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), big.getComponent().getClassName());
        assertTrue(big.getStringExtra("pic_url").endsWith(account.photo));
    }

    /**
     * Creates or truncates the file and writes the text as UTF-8 bytes; the parent folder must
     * already exist.
     */
    private static void write(String path, String content) throws Exception {
        FileOutputStream out = new FileOutputStream(path);
        out.write(content.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void signatureGenderRegionAndBirthdayAreSaved() throws Exception {
        final Backend.Account account = signIn("13600000005", "pass123", "Cy");
        UserInfoActivity profile = openProfile();

        // The signature editor saves by itself, and by the time returnResult sees it finishing the
        // new value is expected on both the Backend and the profile row.
        profile.findViewById(R.id.user_signature).performClick();
        Activity signature = runForResult(profile, ModifySignatureActivity.class);
        ((EditText) signature.findViewById(R.id.update_user_info_et_auto)).setText("Hello");
        signature.findViewById(R.id.update_user_info_btn_auto_save).performClick();
        returnResult(profile, signature);
        assertEquals("Hello", account.signature);
        assertEquals("Hello", text(profile, R.id.user_info_tv_user_auto));

        // a tap on a field's value opens its editor as the row does
        profile.findViewById(R.id.user_info_tv_user_name).performClick();
        // The name editor is not run; popping its intent here keeps it from being the one
        // runForResult reads next.
        assertEquals("Cy", shadowOf(profile).getNextStartedActivity().getStringExtra("user_name"));
        profile.findViewById(R.id.user_info_tv_user_sex).performClick();
        Activity sex = runForResult(profile, ChooseSexDialog.class);
        sex.findViewById(R.id.user_info_btn_woman).performClick();
        returnResult(profile, sex);
        // The woman choice is stored on the Backend as the string "1" and shown as the girl label.
        assertEquals("1", account.sex);
        assertEquals(profile.getString(R.string.girl), text(profile, R.id.user_info_tv_user_sex));

        // a province, then one of its cities
        profile.findViewById(R.id.user_info_rl_user_area).performClick();
        Activity city = runForResult(profile, CityCodeActivity.class);
        ListView regions = (ListView) city.findViewById(R.id.list);
        // The first click picks province 0 and the list then shows its cities, so the second click
        // at position 1 picks provinces.get(0).cities.get(1), the item read below.
        regions.performItemClick(null, 0, 0);
        regions.performItemClick(null, 1, 1);
        returnResult(profile, city);
        final ProvinceHelper.CityItem chosen = ProvinceHelper.provinces.get(0).cities.get(1);
        // The region is saved asynchronously after the result arrives, so the stored user's code
        // is awaited before the Backend and the row are checked.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chosen.fullCode.equals(CurrentUserManager.getCurrentUser().getRegion());
            }
        });
        assertEquals(chosen.fullCode, account.region);
        assertEquals(chosen.fullName, text(profile, R.id.user_info_tv_user_area));

        // Another second on the clock so the birthday tap, coming right after the region clicks,
        // falls outside the 500 ms tap window.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        profile.findViewById(R.id.user_info_rl_user_birth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so month 4 is May: 1990, 4, 3 is saved as 19900503,
        // with month and day in two digits each.
        picker.updateDate(1990, 4, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "19900503".equals(CurrentUserManager.getCurrentUser().getBirthday());
            }
        });
        assertEquals("19900503", account.dob);
    }

    @Test
    public void aNewNicknameIsSavedOnTheServerAndLocally() throws Exception {
        final Backend.Account account = signIn("13600000001", "pass123", "Old");
        BoundService.bind();
        // Built directly with no intent: this editor is checked on its own, not through the
        // profile screen.
        final ModifyNameActivity activity = Robolectric.buildActivity(ModifyNameActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.update_user_info_et_name)).setText("New Name");
        activity.findViewById(R.id.update_user_info_btn_name_save).performClick();

        // The editor finishes after its save, so once it is finishing the Backend and the stored
        // user can be compared straight away.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("New Name", account.nn);
        assertEquals("New Name", CurrentUserManager.getCurrentUser().getNickName());
    }

    @Test
    public void aNewPasswordReplacesTheOldOne() throws Exception {
        final Backend.Account account = signIn("13600000002", "pass123", "Eve");
        BoundService.bind();
        final ModifyPasswordActivity activity = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_update_pass_old_pwd)).setText("newpass9");
        ((EditText) activity.findViewById(R.id.et_update_pass_new_pwd)).setText("newpass9");
        activity.findViewById(R.id.btn_update_pass).performClick();

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // Both the Backend and the stored user hold the MD5 hex digest of the new password rather
        // than the plain text.
        assertEquals(Md5Util.hexDigest("newpass9"), account.pwd);
        assertEquals(Md5Util.hexDigest("newpass9"), CurrentUserManager.getCurrentUser().getPassword());
    }
}
