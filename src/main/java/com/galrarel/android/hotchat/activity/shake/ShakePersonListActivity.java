/*
 * Shows a list of shake results: either the users from the latest shake or the accumulated shake
 * history from the object cache. The source is chosen by the activity_flag extra, read once in
 * initViews, and the chosen UserListResponse is handed to a ShakePersonAdapter. The clear button
 * empties both the list on screen and the cached history.
 */
package com.galrarel.android.hotchat.activity.shake;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.UserListResponse;
import com.galrarel.android.hotchat.lib.LibApplication;

public class ShakePersonListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    private UserListResponse persons;
    private ShakePersonAdapter shakePersonAdapter;
    private ListView listView;

    private void initViews() {
        findViewById(R.id.shake_list_back).setOnClickListener(this);
        findViewById(R.id.btn_shake_list_clear).setOnClickListener(this);

        //从 sensorActivity传递过来的人物数据
        if(getIntent().getStringExtra("activity_flag").equals("SensorActivity")){
            TextView shakeHead = (TextView) findViewById(R.id.shake_head);
            shakeHead.setText(LibApplication.getStringRes(R.string.shake_people));
            persons = (UserListResponse) getIntent().getSerializableExtra("shake_person");
        }

        //从 ShakeSettingActivity传递过来的人物数据
        if(getIntent().getStringExtra("activity_flag").equals("ShakeSettingActivity")){
            TextView shakeHead = (TextView) findViewById(R.id.shake_head);
            shakeHead.setText(LibApplication.getStringRes(R.string.shake_history));
            persons = (UserListResponse) CacheManager.getObjectSubCache().get(CacheKey.SHAKE_DATA);
        }

        listView = (ListView) findViewById(R.id.lv_shake_list);
        shakePersonAdapter = new ShakePersonAdapter(this);
        shakePersonAdapter.setPersons(persons);
        listView.setAdapter(shakePersonAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.shake_list_back:
                finish();
                break;
            case R.id.btn_shake_list_clear:
                // Passing null to the adapter changes the reference, so the list refreshes to zero
                // rows; removing the cache entry means the next shake starts a new history.
                persons = null;
                shakePersonAdapter.setPersons(persons);
                CacheManager.getObjectSubCache().remove(CacheKey.SHAKE_DATA);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shake_list_show);
        initViews();
    }
}
