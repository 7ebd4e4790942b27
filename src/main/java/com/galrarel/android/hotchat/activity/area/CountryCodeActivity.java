/*
 * Shows a sorted, letter-indexed, searchable country list built from string-array resources, and
 * returns the tapped country to the caller. loadCountries fills countries once; on each edit
 * filterCountries gives the adapter either that list or a filtered copy, and the SideBar jumps
 * through the adapter's section index. The chosen entry's name, code and English name go back as
 * extras of a RESULT_OK result.
 */
package com.galrarel.android.hotchat.activity.area;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.adapter.LetterIndexAdapter;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.pinyin.PinyinHelper;
import com.galrarel.android.hotchat.ui.letterview.ClearEditText;
import com.galrarel.android.hotchat.ui.letterview.SideBar;
import com.galrarel.android.hotchat.ui.letterview.PinyinComparator;
import com.galrarel.android.hotchat.ui.letterview.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择国家代码
 */
public class CountryCodeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
        , SideBar.OnTouchingLetterChangedListener {

    private LetterIndexAdapter adapter;
    /**
     * Full sorted list; filtering never changes it, and an empty filter hands the adapter this
     * same object back.
     */
    private List<SortModel> countries;
    private ListView listView;

    /**
     * Reads three arrays in parallel by index; country_code_item and country_english_name_item
     * need at least as many entries as country_item, or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    private void loadCountries() {
        String[] region = getResources().getStringArray(R.array.country_item);
        String[] regionCode = getResources().getStringArray(R.array.country_code_item);
        String[] regionEnglishName = getResources().getStringArray(R.array.country_english_name_item);

        countries = new ArrayList<>();
        for (int i = 0; i < region.length; i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(region[i]);
            // The pinyin field carries the entry's code from country_code_item, which onItemClick
            // returns as country_code.
            sortModel.setPinyin(regionCode[i]);
            sortModel.setRemark(regionEnglishName[i]);

            String pinyin = PinyinHelper.toPinyin(region[i]);
            // Takes the first character of the name's pinyin: a pinyin of "faguo" gives "F", while
            // one starting with a digit fails the A-Z test and is filed under "#". An empty pinyin
            // string would make substring throw.
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetter(sortString.toUpperCase());
            } else {
                sortModel.setSortLetter("#");
            }
            countries.add(sortModel);
        }

        // Sorted once here; filtering keeps this order because it copies matches in sequence.
        Collections.sort(countries, new PinyinComparator());
    }

    /**
     * Matching is case-sensitive: an entry is kept if its name contains the text anywhere or its
     * pinyin starts with it. So "fa" keeps an entry whose pinyin is "faguo", but "Fa" does not
     * unless the name itself contains "Fa".
     */
    private void filterCountries(String filterString) {
        List<SortModel> countries = new ArrayList<SortModel>();
        if (TextUtils.isEmpty(filterString)) {
            countries = this.countries;
        } else {
            countries.clear();
            for (SortModel sortModel : this.countries) {
                String name = sortModel.getName();
                if (name.contains(filterString) || PinyinHelper.toPinyin(name).startsWith(filterString)) {
                    countries.add(sortModel);
                }
            }
        }
        adapter.setItems(countries);
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // Only the first character of the touched letter is looked up; -1 means no entry has that
        // section, and the list stays where it is.
        int position = adapter.getPositionForSection(s.charAt(0));
        if (position != -1) {
            // ListView positions count header views first, so the header count is added to the
            // adapter position.
            listView.setSelection(position + listView.getHeaderViewsCount());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_cancel:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_country_activity);

        findViewById(R.id.select_cancel).setOnClickListener(this);

        // Must run before the adapter is created, since the adapter is built from countries.
        loadCountries();
        adapter = new LetterIndexAdapter(this, countries);
        listView = (ListView) findViewById(R.id.country_lvcountry);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        SideBar sideBar = (SideBar) findViewById(R.id.sidrbar);
        sideBar.setShowView((TextView) findViewById(R.id.dialog));
        sideBar.setTouchingLetterChangedListener(this);
        sideBar.setSectionIndexer(adapter);

        ClearEditText mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refilters on every edit, running toPinyin over every country each time.
                filterCountries(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The item comes from the adapter, so the position refers to the currently filtered list
        // rather than the full one.
        SortModel sortModel = (SortModel) adapter.getItem(i);

        Intent intent = new Intent();// 声明一个Intent(意图)对象
        intent.putExtra("country_name", sortModel.getName());
        intent.putExtra("country_code", sortModel.getPinyin());
        intent.putExtra("country_english_name", sortModel.getRemark());

        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
