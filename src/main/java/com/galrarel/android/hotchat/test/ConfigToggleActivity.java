/*
 * Screen that flips the test-toast flag kept in AppConfig and shows its current value on the
 * test_toast view, which is both the label and the button that toggles it.
 */
package com.galrarel.android.hotchat.test;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.lib.util.AppConfig;

public class ConfigToggleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Reads the flag back from AppConfig rather than caching it, so the text always matches the
     * stored value, e.g. "show test toast false".
     */
    private void updateToggleText() {
        boolean showToast = AppConfig.isShowTestToast();

        TextView testToast = (TextView) findViewById(R.id.test_toast);
        testToast.setText("show test toast " + showToast);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.test_toast:
                // Inverts the stored flag, then refreshes the label so it reflects the new value.
                AppConfig.setShowTestToast(!AppConfig.isShowTestToast());
                updateToggleText();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        View testToast = findViewById(R.id.test_toast);
        testToast.setOnClickListener(this);

        // Sets the initial label on creation; otherwise the view keeps its layout text until the
        // first click.
        updateToggleText();
    }

}
