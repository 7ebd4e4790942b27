/*
 * Shows a centered, wrap-content dialog from a fixed layout with two buttons: one only closes it,
 * the other opens the wallet screen and then closes it.
 */
package com.galrarel.android.hotchat.activity.circleout.view;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.my_wallet.WalletActivity;
import com.galrarel.android.hotchat.widget.dialog.BaseDialog;

/**
 * 引导页对话框，可跳转到钱包
 */
public class BootPageDialog extends BaseDialog {


    public BootPageDialog(final Context context) {
        super(context, R.layout.dialog_boot_page_public, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        findViewById(R.id.btn_understand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_look_wallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the wallet screen with the context passed to the constructor, then closes
                // the dialog.
                context.startActivity(new Intent(context,WalletActivity.class));
                dismiss();
            }
        });
        // With cancelling turned off, the back key and outside taps do nothing, so one of the two
        // buttons must be pressed to leave.
        setCancelable(false);

    }

}
