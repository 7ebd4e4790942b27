/*
 * Detects a shake from the accelerometer, gets one high-accuracy location fix, asks the server for
 * people who shook nearby, and shows the result. Control passes from the sensor listener to
 * startLocating, then onLocationChanged, then requestShake, and finally showNearbyUsers. That last
 * step fills in distances and appends the people to the shake history in the object cache. It then
 * either shows a single match inline or opens ShakePersonListActivity for several. The sensor
 * listener is registered only between onResume and onPause, and the locating flag keeps a burst of
 * shake events from starting more than one location request.
 */
package com.galrarel.android.hotchat.activity.shake;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.ShakeApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.core.model.NearPeopleRequest;
import com.galrarel.android.hotchat.core.model.UserListResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.TimeUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

public class SensorActivity extends BaseActivity implements View.OnClickListener,AMapLocationListener{

    private SensorManager sensorManager;
    private Vibrator vibrator;
    private AMapLocationClient locationClient;
    /**
     * True from the start of a location request until onLocationChanged runs; startLocating
     * returns early while it is set.
     */
    private boolean locating;
    /**
     * Reads raw acceleration on each axis in m/s², gravity included; a phone lying still reads
     * about 9.8 on one axis, so the threshold of 17 needs a real jolt.
     */
    private SensorEventListener sensorListener=new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float x=event.values[SensorManager.DATA_X];
            float y=event.values[SensorManager.DATA_Y];
            float z=event.values[SensorManager.DATA_Z];

            //任一轴向的加速度超过阈值即视为摇动
            if(Math.abs(x)>17||Math.abs(y)>17||Math.abs(z)>17){
                // The vibration fires for every event above the threshold, while startLocating
                // itself ignores calls made during an active request.
                vibrator.vibrate(500);//振动
                startLocating();
            }

        }
    };

    private void initViews() {
        TextView shakeNone = (TextView) findViewById(R.id.tv_shake_none);
        shakeNone.setText(LibApplication.getStringRes(R.string.shaking_your_phone));
        findViewById(R.id.shake_back).setOnClickListener(this);
        findViewById(R.id.btn_shake_setting).setOnClickListener(this);
    }

    /**
     * Takes the server's user list and the caller's own coordinates. Each user's distance is
     * computed from the first two coordinate strings, used as latitude then longitude. The decimal
     * part of the double's string form is cut off to give whole meters, so 2534.87 becomes 2534.
     * That value is stored back on the user before the list is shown or cached.
     */
    private void showNearbyUsers(UserListResponse users, double latitude,double longgitude){
        // An empty result closes the progress dialog and switches the hint text to the no-match
        // message; the loop and the multi-user branch then do nothing.
        if(users.getUsers().size() == 0){
            ToastUtils.dismissProgressDialog();
            findViewById(R.id.tv_shake_none).setVisibility(View.VISIBLE);
            TextView shakeNone = (TextView) findViewById(R.id.tv_shake_none);
            shakeNone.setText(LibApplication.getStringRes(R.string.no_mobile_phone));
        }

        for(int i = 0;i < users.getUsers().size();i++){
            String meter = Double.toString(TimeUtils.distanceMeters(latitude, longgitude, Double.valueOf(users.getUsers().get(i).getCoordinates()[0]), Double.valueOf(users.getUsers().get(i).getCoordinates()[1])));
            String dis = meter.substring(0,meter.lastIndexOf("."));
            users.getUsers().get(i).setPosition(Integer.parseInt(dis));

            //保存摇一摇数据到本地
            if (CacheManager.getObjectSubCache().get(CacheKey.SHAKE_DATA) == null) {
                CacheManager.getObjectSubCache().put(CacheKey.SHAKE_DATA,users);
            }
            UserListResponse  shakes = (UserListResponse) CacheManager.getObjectSubCache().get(CacheKey.SHAKE_DATA);
            // the first shake's list is the history itself
            if (shakes != users) shakes.getUsers().add(users.getUsers().get(i));
            CacheManager.getObjectSubCache().put(CacheKey.SHAKE_DATA,shakes);

            //如果摇到的人是1个，那么就显示在Sensor页面
            if(users.getUsers().size() == 1){
                ToastUtils.dismissProgressDialog();
                findViewById(R.id.ly_shake_one_person).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_shake_none).setVisibility(View.GONE);

                TextView shakeName = (TextView) findViewById(R.id.tv_shake_name);
                shakeName.setText(users.getUsers().get(i).getNickName());
                TextView shakeDistance = (TextView) findViewById(R.id.tv_shake_distance);
                // Below 1000 m a fixed 1000-meter text is shown; otherwise the meters are
                // integer-divided by 1000, so 2534 m shows as 2.
                if(Integer.parseInt(dis) < 1000){
                    shakeDistance.setText("1000" + LibApplication.getStringRes(R.string.near_neters));
                }else{
                    shakeDistance.setText(LibApplication.getStringRes(R.string.apart) + Integer.parseInt(dis)/1000 + LibApplication.getStringRes(R.string.rice));
                }
                ImageView shakeSex = (ImageView) findViewById(R.id.iv_shake_sex);
                shakeSex.setImageResource("1".equals(users.getUsers().get(i).getGender())? R.drawable.icon_women : R.drawable.icon_men);

                String photoUrl = UploadResponse.buildUrl(users.getUsers().get(i).getPhoto());
                if("1".equals(users.getUsers().get(i).getGender())){
                    ImageLoader.showImage(findViewById(R.id.iv_shake_photo), photoUrl,
                            ScreenUtils.dpToPx(37.0F), ScreenUtils.dpToPx(37.0F), R.drawable.icon_women_default);
                }else{
                    ImageLoader.showImage(findViewById(R.id.iv_shake_photo),photoUrl,
                            ScreenUtils.dpToPx(37.0F), ScreenUtils.dpToPx(37.0F), R.drawable.icon_man_default);
                }
            }
        }

            //如果摇到的人多于1个，则跳出显示摇过的人列表页面
           if(users.getUsers().size() > 1){
                ToastUtils.dismissProgressDialog();
                Intent shakePersonListIntent = new Intent(this,ShakePersonListActivity.class);

               Bundle bundle = new Bundle();
               bundle.putSerializable("shake_person",users);
               shakePersonListIntent.putExtras(bundle);

                shakePersonListIntent.putExtra("activity_flag", "SensorActivity");
                startActivity(shakePersonListIntent);
            }
    }

    /**
     * Hides earlier result views, then posts the user's id and position through ShakeApi. The
     * callback removes itself through removeCallback once either handler runs. A failed request is
     * routed into the same-time-shake handler, which casts the failure response to
     * UserListResponse and shows a toast.
     */
    private void requestShake(final Double latitude,final Double longitude) {
        hideResultViews();

        ShakeApi.shake(new NearPeopleRequest(CurrentUserManager.getCurrentUser().getUserId(),
                latitude,
                longitude)).execute(addCallback(new RequestCallback(){
            public void onNearbyUsersReceived(UserListResponse users){
                showNearbyUsers(users,latitude,longitude);
                SensorActivity.this.removeCallback(this);
            }
            public void onSameTimeShakeReceived(UserListResponse users) {
                ToastUtils.dismissProgressDialog();
                ToastUtils.showToast(R.string.same_time_shake_phone);
                SensorActivity.this.removeCallback(this);
            }
            @Override
            public void onRequestFailure(BaseResponse response){
                onSameTimeShakeReceived((UserListResponse) response);
            }
            @Override
            public void onRequestSuccess(BaseResponse response){
                onNearbyUsersReceived((UserListResponse) response);
            }
        }));
    }

    private void hideResultViews(){
        findViewById(R.id.ly_shake_one_person).setVisibility(View.GONE);
        findViewById(R.id.tv_shake_none).setVisibility(View.GONE);
    }

    /**
     * Tears down any previous client before building a new one, so at most one client is alive.
     * The once-only option means onLocationChanged is expected a single time per request, and that
     * is where locating is cleared.
     */
    private void startLocating(){
        if(locating){
            return;
        }
        locating = true;
        if(locationClient != null){
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        ToastUtils.showProgressDialog(SensorActivity.this, LibApplication.getStringRes(R.string.search_time_shake_phone), true, true);
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationListener(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        locationClient.setLocationOption(option);
        locationClient.startLocation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.shake_back:
                finish();
                break;
            case R.id.btn_shake_setting:
                Intent shakeSettingIntent = new Intent(this, ShakeSettingActivity.class);
                startActivity(shakeSettingIntent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shake_activity);
        initViews();

        //获取SensorManager负责管理传感器
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        vibrator=(Vibrator) getSystemService(VIBRATOR_SERVICE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases the location client so that no fix is delivered to a destroyed
        // activity.
        if(locationClient != null){
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Clears the flag first so a later shake can start a new request whether this one
        // succeeded or failed; an error code of 0 means a usable fix.
        locating = false;
        if (aMapLocation != null
                && aMapLocation.getErrorCode() == 0) {
            ToastUtils.dismissProgressDialog();
            requestShake(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        } else {
            ToastUtils.dismissProgressDialog();
            ToastUtils.showToast(R.string.location_failure);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(sensorManager != null){
            //取消监听SensorListener
            sensorManager.unregisterListener(sensorListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(sensorManager != null){
            // Listening starts only while the screen is in the foreground and is paired with the
            // unregister in onPause.
            sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

}
