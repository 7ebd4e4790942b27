/*
 * Lets the user pick a tag, which is returned as the "marks_name" extra. allMarks combines the
 * tags cached under MARKS_CACHE with those fetched from the server. An empty box shows them in
 * marksList; typing switches to searchResultList, which shows case-insensitive matches under a
 * header row offering the typed text as a new tag. Both lists share one adapter, and clicks on
 * either subtract one from the position for its header. On destroy, the deduplicated allMarks goes
 * back into the cache, so a newly added tag is listed first next time.
 */
package com.galrarel.android.hotchat.activity.friendscircle;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.friendscircle.adapter.MarksAdapter;
import com.galrarel.android.hotchat.core.api.TagApi;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.LabelResponse;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Description: <朋友圈选择标签Activity>.
 */
public class MarksActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ListView marksList;
    private ListView searchResultList;
    private EditText marksEdit;
    /**
     * Header row of the search list; its text is rewritten on each keystroke.
     */
    private View addMarkView;
    private MarksAdapter marksAdapter;
    /**
     * Master list, which may hold duplicates; every display and the cache write pass it through
     * removeDuplicates.
     */
    private List<String> allMarks;

    /**
     * Keeps the first occurrence of each string in its original order: [food, trip, food] gives
     * [food, trip].
     */
    private List removeDuplicates(List<String> marks) {
        Set set = new HashSet();
        List newMarks = new ArrayList();
        for (String s: marks) {
            if (set.add(s)) {
                newMarks.add(s);
            }
        }
        return newMarks;
    }

    private void initViews() {
        findViewById(R.id.tv_btn_cancel).setOnClickListener(this);
        findViewById(R.id.content_clear).setOnClickListener(this);
        marksList = (ListView) findViewById(R.id.list_marks);
        searchResultList = (ListView) findViewById(R.id.list_search_marks);
        marksEdit = (EditText) findViewById(R.id.et_mark);

        addMarkView = View.inflate(this, R.layout.marks_activity_item, null);
        TextView markTv = (TextView) addMarkView.findViewById(R.id.tv_mark);
        markTv.setTextColor(getResources().getColor(R.color.black));

        View headerView = LayoutInflater.from(this).inflate(R.layout.marks_list_head, null);
        marksList.addHeaderView(headerView);
        searchResultList.addHeaderView(addMarkView);
        marksAdapter = new MarksAdapter(this);
        marksList.setAdapter(marksAdapter);
        // One adapter feeds both lists; onTextChanged decides which list is visible.
        searchResultList.setAdapter(marksAdapter);
        marksList.setOnItemClickListener(this);

        // A missing cache entry is replaced by an empty list, so the later add and addAll calls
        // work.
        allMarks = (List<String>) CacheManager.getObjectSubCache()
                .get(CacheKey.MARKS_CACHE);
        if (allMarks == null) {
            allMarks = new ArrayList<>();
        }
        // Runs after setAdapter, since both the offline and the success paths fill the adapter.
        loadMarks();

        searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String marksName;
                // Position 0 is the add-a-tag header. The typed text becomes the result and is put
                // at the front of allMarks, which onDestroy then caches.
                if (position == 0) {
                    marksName = marksEdit.getText().toString();
                    allMarks.add(0, marksName);
                } else {
                    marksName = (String) marksAdapter.getItem(position - 1);
                }

                Intent intent = new Intent();
                intent.putExtra("marks_name", marksName);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(0, R.anim.marks_exit);
            }
        });

        marksEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Clearing the text restores the full list and hides the clear button.
                if (TextUtils.isEmpty(s.toString())) {
                    findViewById(R.id.content_clear).setVisibility(View.GONE);
                    marksList.setVisibility(View.VISIBLE);
                    searchResultList.setVisibility(View.GONE);
                    marksAdapter.setMarks(removeDuplicates(allMarks));
                    marksAdapter.notifyDataSetChanged();
                } else {
                    findViewById(R.id.content_clear).setVisibility(View.VISIBLE);
                    marksList.setVisibility(View.GONE);
                    searchResultList.setVisibility(View.VISIBLE);

                    // Matches are deduplicated, so a tag present in both the cache and the server
                    // reply appears once.
                    marksAdapter.setMarks(removeDuplicates(filterMarks(s.toString())));
                    marksAdapter.notifyDataSetChanged();

                    TextView markTv = (TextView) addMarkView.findViewById(R.id.tv_mark);
                    markTv.setText("添加一个标签: " + s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Case-insensitive substring match that keeps allMarks order: the query "Fo" keeps "food" and
     * "Info" but not "trip".
     */
    private List<String> filterMarks(String query) {
        List<String> result = new ArrayList<>();
        for (String mark: allMarks) {
            if (mark.toLowerCase().contains(query.toLowerCase())) {
                result.add(mark);
            }
        }
        return result;
    }

    private void loadMarks() {
        // Offline, only the cached tags are shown and no request is made.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
            marksAdapter.setMarks(removeDuplicates(allMarks));
            marksAdapter.notifyDataSetChanged();
            return;
        }

        TagApi.getRegTags(CurrentUserManager.getCurrentUser().getUserId()).execute(addCallback(new RequestCallback()
        {
            @Override
            public void onRequestSuccess(BaseResponse response)
            {
                handleSuccess((LabelResponse) response);
            }

            @Override
            public void onRequestFailure(BaseResponse response)
            {
                handleFailure((LabelResponse) response);
            }

            public void handleSuccess(LabelResponse response) {
                // Server labels are appended after the cached ones, so removeDuplicates keeps each
                // tag at its cached position.
                allMarks.addAll(response.getLabels());
                marksAdapter.setMarks(removeDuplicates(allMarks));
                // The callback unregisters itself once handled, on success and on failure alike.
                removeCallback(this);
            }

            public void handleFailure(LabelResponse response)
            {
                ToastUtils.showToast(R.string.request_data_fail);
                removeCallback(this);
            }
        }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_cancel:
                finish();
                overridePendingTransition(0, R.anim.marks_exit);
                break;
            case R.id.content_clear:
                marksEdit.setText("");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.marks_activity);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saving here also covers a tag added through the header, because that path finishes the
        // activity.
        CacheManager.getObjectSubCache()
                .put(CacheKey.MARKS_CACHE, removeDuplicates(allMarks));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            // skip list header
            return;
        }

        // remove list header offset
        String mark = (String) marksAdapter.getItem(position - 1);

        Intent intent = new Intent();
        intent.putExtra("marks_name", mark);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(0, R.anim.marks_exit);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes with the exit animation and still passes the event on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.marks_exit);
        }

        return super.onKeyDown(keyCode, event);
    }
}
