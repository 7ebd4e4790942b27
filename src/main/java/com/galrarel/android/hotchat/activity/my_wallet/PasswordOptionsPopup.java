/*
 * Shows a full-screen popup that offers to change or reset the payment password. Taps on update
 * and forget go to the OptionsListener together with this popup, so the listener can dismiss it
 * when it is done. Cancel and the layout_null view close the popup directly and do not notify the
 * listener.
 */
package com.galrarel.android.hotchat.activity.my_wallet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.widget.dialog.BasePopupWindow;

public class PasswordOptionsPopup extends BasePopupWindow implements View.OnClickListener {
    private OptionsListener listener;

    public interface OptionsListener {
        void onUpdatePasswordClick(PasswordOptionsPopup popup);

        void onForgetPasswordClick(PasswordOptionsPopup popup);
    }

    public PasswordOptionsPopup(Context context, OptionsListener listener) {
        View view = View.inflate(context, R.layout.pop_wallet_item, null);
        view.findViewById(R.id.update_password).setOnClickListener(this);
        view.findViewById(R.id.forget_password).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.layout_null).setOnClickListener(this);
        setContentView(view);
        // The listener is stored after the views are wired. This order is harmless because onClick
        // can only run after the constructor has returned.
        this.listener = listener;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_password:
                listener.onUpdatePasswordClick(this);
                break;
            case R.id.forget_password:
                listener.onForgetPasswordClick(this);
                break;
            case R.id.layout_null:
            case R.id.cancel:
                dismiss();
                break;
            default:
                break;
        }
    }
}
