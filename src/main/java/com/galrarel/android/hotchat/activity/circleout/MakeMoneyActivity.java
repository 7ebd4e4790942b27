/*
 * A menu screen whose four tappable entries are all handled in onClick. The back entry finishes
 * the screen, two entries open HelpFeedbackActivity with the "help_feedback" extra set to "3" or
 * "4", and the last entry opens BlogEditActivity with "send_to" set to 2.
 */
package com.galrarel.android.hotchat.activity.circleout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.friendscircle.edit_blog.BlogEditActivity;
import com.galrarel.android.hotchat.activity.setting.HelpFeedbackActivity;

public class MakeMoneyActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_money);
        findViewById(R.id.advocacy_ad_money).setOnClickListener(this);
        findViewById(R.id.read_ad_money).setOnClickListener(this);
        findViewById(R.id.me_advocacy).setOnClickListener(this);
        findViewById(R.id.money_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.money_back:
                finish();
                break;
            case R.id.read_ad_money:
                // Both help entries use FLAG_ACTIVITY_SINGLE_TOP, so a HelpFeedbackActivity
                // already on top receives the intent instead of a second one being stacked.
                startActivity(new Intent(this, HelpFeedbackActivity.class).putExtra("help_feedback", "3").addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                break;
            case R.id.advocacy_ad_money:
                startActivity(new Intent(this, HelpFeedbackActivity.class).putExtra("help_feedback", "4").addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                break;
            case R.id.me_advocacy:
                Intent intent = new Intent(this, BlogEditActivity.class);
                // Together, CLEAR_TOP and SINGLE_TOP close any activities above an existing
                // BlogEditActivity in the task and hand this intent to that instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("send_to", 2);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
