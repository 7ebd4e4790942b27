/*
 * Wraps a titled ListView in a centred dialog, handing the list to a ChoiceListController that
 * fills it and reports the tapped item to the listener. Callers load items through
 * getListController() and set the title with a string, a resource id or a colour.
 */
package com.galrarel.android.hotchat.widget.dialog.choice;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.widget.dialog.BaseDialog;

public class ChoiceDialog<T> extends BaseDialog {
    private TextView titleView;
    private ChoiceListController<T> listController;

    public ChoiceDialog(Context context, ItemSelectListener<T> listener) {
        super(context, R.layout.layout_text_dialog, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        initList(listener);
    }

    private void initList(ItemSelectListener<T> listener) {
        titleView = (TextView) findViewById(R.id.id_title);

        ListView listView = (ListView) findViewById(R.id.id_listview);
        // The dialog passes itself and a null window, so the controller dismisses this dialog
        // after an item is picked.
        listController = new ChoiceListController<>(listView, this, null);
        listController.setListener(listener);

        setCanceledOnTouchOutside(true);
    }

    /**
     * Items are set through the returned controller; its setters refresh the adapter.
     */
    public ChoiceListController<T> getListController() {
        return listController;
    }

    public void setTitleRes(int title) {
        titleView.setText(title);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }
}
