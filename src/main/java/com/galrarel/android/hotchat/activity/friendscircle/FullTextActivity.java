/*
 * Fills a title and a body text view from intent extras and finishes when the back view is tapped;
 * the layout's own title stays when who_name is null or empty.
 */
package com.galrarel.android.hotchat.activity.friendscircle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;

/**
 * Shows the whole text of a long post (extra text_content). The title names the writer (extra
 * who_name) when it is given.
 */
public class FullTextActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_text_activity);
        String whoName = getIntent().getStringExtra("who_name");
        if (!TextUtils.isEmpty(whoName)) {
            ((TextView) findViewById(R.id.full_text_title)).setText(whoName);
        }
        ((TextView) findViewById(R.id.full_text_content)).setText(getIntent().getStringExtra("text_content"));
        // A missing text_content extra leaves the body empty, because setText with null shows no
        // text.
        findViewById(R.id.full_text_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.full_text_back) {
            finish();
        }
    }
}
