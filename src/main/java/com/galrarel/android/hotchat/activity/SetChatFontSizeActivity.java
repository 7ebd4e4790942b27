/*
 * Lets the user set the chat font size with a slider and previews it on two sample texts. The
 * stored level is used directly as the text size, and each slider change saves the new level at
 * once.
 */
package com.galrarel.android.hotchat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache2.SettingAttribute;

public class SetChatFontSizeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_font_setting);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final int fontSizeLevel = SettingAttribute.loadFontSizeLevel();
        final TextView info1 = (TextView) findViewById(R.id.info1);
        // setTextSize(float) takes scaled pixels, so the level acts as a size in sp.
        info1.setTextSize(fontSizeLevel);
        final TextView info2 = (TextView) findViewById(R.id.info2);
        info2.setTextSize(fontSizeLevel);
        SeekBar seekBar = (SeekBar) findViewById(R.id.adjust_size);
        // For example, a stored level of 16 puts the slider at 5. The listener is attached after
        // this call, so setting the initial position does not save it again.
        seekBar.setProgress(SettingAttribute.loadFontSizeLevel() - 11); // 进度0对应字号11
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progress += 11; // 进度0对应字号11
                SettingAttribute.saveFontSizeLevel(progress);
                info1.setTextSize(progress);
                info2.setTextSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
}
