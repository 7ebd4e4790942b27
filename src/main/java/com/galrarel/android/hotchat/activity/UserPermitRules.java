/*
 * Shows a static layout from resources and closes when its back view is tapped; it holds no state
 * and reads no extras.
 */
package com.galrarel.android.hotchat.activity;

import android.os.Bundle;
import android.view.View;

import com.galrarel.android.hotchat.R;

/**
 * The terms of use, opened from the registration and bank card screens.
 */
public class UserPermitRules extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_permit_rules);
        // Only the back view gets this listener, so onClick sees no other id.
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
