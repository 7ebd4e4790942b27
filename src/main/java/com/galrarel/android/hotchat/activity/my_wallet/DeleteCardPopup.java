/*
 * Shows a full-screen popup with delete-card and cancel actions and reports which one the user
 * tapped. The constructor wires three views to onClick and sizes the window to fill the screen.
 * onClick forwards delete and cancel to the DeleteCardListener, and a tap on the layout_null view
 * dismisses the popup. Delete and cancel do not close the popup themselves, so the listener
 * decides when it goes away.
 */
package com.galrarel.android.hotchat.activity.my_wallet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.widget.dialog.BasePopupWindow;

public class DeleteCardPopup extends BasePopupWindow implements View.OnClickListener {
    private DeleteCardListener listener;

    public interface DeleteCardListener {
        void onDeleteCardClick();

        void onCancelClick();
    }


    public DeleteCardPopup(Context context, DeleteCardListener listener) {
        this.listener = listener;
        View view = LayoutInflater.from(context).inflate(R.layout.wallet_popup_item, null);
        view.findViewById(R.id.delete_bank_card).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.layout_null).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A BitmapDrawable built from a null bitmap gives the window a background object that
        // draws no image.
        setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_bank_card:
                listener.onDeleteCardClick();
                break;
            case R.id.layout_null:
                dismiss();
                break;
            case R.id.cancel:
                listener.onCancelClick();
                break;
            default:
                break;
        }
    }
}
