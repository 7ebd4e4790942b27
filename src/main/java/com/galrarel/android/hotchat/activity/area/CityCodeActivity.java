/*
 * Lets the user pick a province or city, or just the chosen country, and hands the pick back to
 * the calling screen. onCreate sets topLevel to the shared ProvinceHelper.provinces list when
 * RegisterData's country code is "86", and otherwise to the one-entry list from buildCityList.
 * onItemClick either drills into a province by swapping the adapter's list to its cities or
 * returns a name and code through finishWithResult. Both back paths call backToTopLevel first,
 * which leaves a city list before the screen is allowed to close.
 */
package com.galrarel.android.hotchat.activity.area;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.adapter.CityAdapter;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.register.RegisterData;
import com.galrarel.android.hotchat.helper.ProvinceHelper;
import com.galrarel.android.hotchat.helper.ProvinceHelper.CityItem;
import com.galrarel.android.hotchat.helper.ProvinceHelper.ProvinceItem;
import com.galrarel.android.hotchat.helper.ProvinceHelper.RegionBase;

import java.util.ArrayList;
import java.util.List;

public class CityCodeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private CityAdapter adapter;
    /**
     * Position that backToTopLevel scrolls to; written only in onItemClick, right after a
     * province's cities are shown.
     */
    private int savedPosition;
    /**
     * Compared by reference in backToTopLevel, so it must stay the same object that onCreate
     * passed to setCities.
     */
    private List<ProvinceItem> topLevel;

    private Handler handler = new Handler();

    /**
     * The calling screen reads the pick from the "name" and "code" extras of a RESULT_OK result.
     */
    private void finishWithResult(String name, String code) {
        Intent data = new Intent();
        data.putExtra("name", name);
        data.putExtra("code", code);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private boolean backToTopLevel() {
        boolean ret = false;
        // Identity check: the visible list is topLevel only at the top level. Any
        // other list means a province's cities are showing, so this swaps back and returns true to
        // signal that the back action was used up.
        if (adapter.refreshVisibleItems() != topLevel) {
            adapter.setCities(topLevel);
            adapter.notifyDataSetInvalidated();
            // Posted 10 ms later so the scroll lands after the list has reacted to the
            // invalidation, not on the items it just dropped.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((ListView) findViewById(R.id.list)).setSelection(savedPosition);
                }
            }, 10);
            ret = true;
        }
        return ret;
    }

    private List<ProvinceItem> buildCityList() {// 构建城市列表
        List<ProvinceItem> cities = new ArrayList<ProvinceItem>();
        // This list is a fresh copy owned by this screen, so the shared ProvinceHelper.provinces
        // list is left untouched; it holds only the single country entry added below.
        cities.clear();

        // 当用户选择的不是中国时
        if (!RegisterData.getCountryCode().equals("86")) {
            ProvinceItem item = new ProvinceItem();
            item.name = RegisterData.getCountryName();
            // This entry is a ProvinceItem, so a tap on it goes through the province branch of
            // onItemClick.
            item.code = "0000";
            cities.add(item);
        }

        return cities;
    }

    @Override
    public void onBackPressed() {
        // System back closes the screen only at the top level; from a city list it returns to the
        // provinces.
        if (!backToTopLevel()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // The on-screen back view follows the same rule but closes with finish().
                if (!backToTopLevel()) {
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_code_activity);

        adapter = new CityAdapter(this);

        // 若选择的国家是中国，则显示中国的省市，否则只显示国家名称
        if (RegisterData.getCountryCode().equals("86")) {
            topLevel = ProvinceHelper.provinces;
        } else {
            topLevel = buildCityList();
        }
        adapter.setCities(topLevel);

        ListView lv = (ListView) findViewById(R.id.list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);

        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Indexes into whatever list is shown now, so the same position means a province at the
        // top level and a city after drilling in.
        RegionBase region = (RegionBase) adapter.refreshVisibleItems().get(position);
        if (region instanceof ProvinceItem) {
            // A province with no cities is a final pick and returns its own name and code.
            if (((ProvinceItem) region).cities.size() > 0) {
                adapter.setCities(((ProvinceItem) region).cities);
                adapter.notifyDataSetInvalidated();
                ((ListView) findViewById(R.id.list)).setSelection(0);
                // Records the first visible position right after scrolling to the top of the city
                // list.
                savedPosition = ((ListView) findViewById(R.id.list)).getFirstVisiblePosition();
            } else {
                finishWithResult(region.name, region.code);
            }
        } else if (region instanceof CityItem) {
            // Cities return fullName and fullCode instead of the shorter name and code fields.
            finishWithResult(((CityItem) region).fullName, ((CityItem) region).fullCode);
        }
    }
}
