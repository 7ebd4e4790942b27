/*
 * Shows the shake settings screen and routes its clicks. Only the back and past-shakes entries
 * change anything: back closes the screen, and past opens ShakePersonListActivity in history mode.
 */
package com.galrarel.android.hotchat.activity.shake;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;

public class ShakeSettingActivity extends BaseActivity implements View.OnClickListener{

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.shake_setting_use_default).setOnClickListener(this);
        findViewById(R.id.shake_setting_change_photo).setOnClickListener(this);
        findViewById(R.id.shake_setting_voice).setOnClickListener(this);
        findViewById(R.id.shake_setting_greet_person).setOnClickListener(this);
        findViewById(R.id.shake_setting_past).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.shake_setting_past:
                Intent shakePersonListIntent = new Intent(this,ShakePersonListActivity.class);

                // This flag value makes the list screen load the cached history instead of an
                // extra; SINGLE_TOP reuses a list screen already at the top of the task instead of
                // stacking a second one.
                shakePersonListIntent.putExtra("activity_flag", "ShakeSettingActivity");
                shakePersonListIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(shakePersonListIntent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shake_setting_activity);
        initViews();
    }
}
