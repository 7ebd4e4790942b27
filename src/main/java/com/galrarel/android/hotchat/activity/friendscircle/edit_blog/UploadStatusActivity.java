/*
 * Shows the publish queue's blog drafts in a list and keeps that list current through the event
 * bus. onCreate takes the drafts from BlogPublishQueue, binds them to an UploadListAdapter and
 * subscribes to three event types. onEvent turns item and progress changes into a refresh of one
 * row, and list changes into a full redraw. onDestroy ends the subscription. The back button only
 * finishes the activity.
 */
package com.galrarel.android.hotchat.activity.friendscircle.edit_blog;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.friendscircle.adapter.UploadListAdapter;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.event.Observer;
import com.galrarel.android.hotchat.server.blog.BlogDraft;
import com.galrarel.android.hotchat.server.blog.BlogPublishQueue;

import java.util.List;

public class UploadStatusActivity extends BaseActivity implements View.OnClickListener, Observer 
{
    private UploadListAdapter adapter;
    BlogPublishQueue blogManager;
    public List<BlogDraft> uploadItems;

    @Override
    public void onEvent(EventType eventType, Object data) 
    {
        // Events are dropped while no adapter exists, so a notification never reaches a null
        // adapter.
        if (adapter == null) 
            return;

        // Item changes and progress changes both refresh the single row of the draft carried as
        // event data. The only difference is the flag passed to refreshItem: false for item
        // changes and true for progress.
        if (EventType.ISSUE_RELEASE_BLOG_ITEM_CHANGED.equals(eventType)) 
            adapter.refreshItem((BlogDraft) data, false);


        else if (EventType.ISSUE_UPLOAD_PROGRESS_CHANGED.equals(eventType)) 
            adapter.refreshItem((BlogDraft) data, true);


        else if (EventType.ISSUE_RELEASE_BLOG_LIST_CHANGED.equals(eventType)) 
            adapter.notifyDataSetChanged();

    }

    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.upload_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_status);

        findViewById(R.id.upload_back).setOnClickListener(this);

        blogManager = BlogPublishQueue.getInstance();
        // The adapter receives the list returned by getBlogs. List-changed events are answered
        // only with notifyDataSetChanged, so the rows reflect whatever that same list holds.
        uploadItems = blogManager.getBlogs();
        
        adapter = new UploadListAdapter((ListView) findViewById(R.id.upload_list), this, uploadItems);
        ((ListView) findViewById(R.id.upload_list)).setAdapter(adapter);

        // Subscriptions are made after the adapter is assigned, so the null guard in onEvent only
        // matters outside this window.
        EventBus.getInstance().subscribe(EventType.ISSUE_UPLOAD_PROGRESS_CHANGED, this);
        EventBus.getInstance().subscribe(EventType.ISSUE_RELEASE_BLOG_ITEM_CHANGED, this);
        EventBus.getInstance().subscribe(EventType.ISSUE_RELEASE_BLOG_LIST_CHANGED, this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removing this observer stops the bus from delivering events to a destroyed activity.
        EventBus.getInstance().unsubscribe(this);
    }
}
