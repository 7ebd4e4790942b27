/*
 * Lists the classes in TOOLS by simple name and starts the activity for whichever row is tapped.
 */
package com.galrarel.android.hotchat.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galrarel.android.hotchat.activity.BaseActivity;

/**
 * Developer tools menu behind AboutIyaActivity's hidden gate: one row per test screen.
 */
public class TestActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * The order here is the order of the rows, and onItemClick indexes this array with the row
     * position.
     */
    private static final Class<?>[] TOOLS = {ConfigToggleActivity.class, InnerFileBrowser.class,
            InstallAppInfoActivity.class, TrafficDataActivity.class, TestWebActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] names = new String[TOOLS.length];
        for (int i = 0; i < TOOLS.length; i++) {
            // The simple class name is used directly as the row label.
            names[i] = TOOLS[i].getSimpleName();
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight onto TOOLS because the adapter holds the names in the same
        // order and the list has no header rows.
        startActivity(new Intent(this, TOOLS[position]));
    }
}
