/*
 * Lets the user report content by choosing one of five reason rows and then confirming with the
 * ensure button. Each reason click clears every selection marker, marks the chosen one, stores a
 * code string in reportReason and enables ensure. The ensure click picks the reported party and
 * object id from intent extras in a fixed priority order, then calls submitReport. submitReport
 * sends the report through BlogPublishApi.publishBlog behind a progress dialog; on success the
 * screen closes, on failure it stays open. onCreate reads all extras once, and ensure stays
 * disabled until a reason is chosen, so reportReason is always set when a report is sent.
 */
package com.galrarel.android.hotchat.activity.friendscircle;

import android.os.Bundle;
import android.view.View;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.BlogPublishApi;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

public class ReportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "friend_blog" extra; when present it takes precedence over every other extra
     * in the ensure branch.
     */
    private GetBlogResultsModel.BlogItem friendBlog;
    /**
     * Read from the "iya" extra and used as the reported party when friendBlog is absent and
     * either pic_id is present or neither pic_id nor owner is present.
     */
    private String reportTargetId;
    private String picId;
    private String ownerId;
    private String blogId;
    /**
     * Set to "0" through "4" by the five reason rows; null until a row is clicked, which is why
     * ensure starts disabled.
     */
    private String reportReason;

    /**
     * Unselects all five markers so that only the marker set right after this call is shown as
     * chosen.
     */
    private void clearSelection() {
        findViewById(R.id.select_out_of_style).setSelected(false);
        findViewById(R.id.select_eroticism).setSelected(false);
        findViewById(R.id.select_poor_quality).setSelected(false);
        findViewById(R.id.select_sale_cheat).setSelected(false);
        findViewById(R.id.select_other_reason).setSelected(false);
    }

    /**
     * onClick calls this as (reported party, "", "", reportReason, objectid), so the reason code
     * arrives in bigreason and the party in targetid; the current user's iya is added as the first
     * argument to publishBlog.
     */
    private void submitReport(String targetid, String subreason,String subparam,String bigreason,String objectid){
        // The progress dialog is dismissed in both callback branches, so it cannot stay on screen
        // after the request ends.
        ToastUtils.showProgressDialogRes(this, R.string.reporting, true, true);
        // addCallback registers the callback with the activity, and each branch unregisters it
        // with removeCallback(this) once the response is handled.
        BlogPublishApi.publishBlog(CurrentUserManager.getCurrentUser().getIya(), targetid, subreason,subparam,bigreason,objectid)
                .execute(addCallback(new RequestCallback<BaseResponse>() {

                    @Override
                    public void onRequestSuccess(BaseResponse resp) {
                        ToastUtils.dismissProgressDialog();
                        ToastUtils.showToast(R.string.accept_report);
                        removeCallback(this);
                        // The screen closes only on success; after a failure it stays open so the
                        // user can confirm again with the same reason.
                        finish();
                    }

                    @Override
                    public void onRequestFailure(BaseResponse resp) {
                        ToastUtils.dismissProgressDialog();
                        ToastUtils.showToast(R.string.complaint_failed);
                        removeCallback(this);
                    }
                }));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Every reason case runs the same four steps and differs only in the marker it selects
            // and the code it stores.
            case R.id.out_of_style:
                clearSelection();
                findViewById(R.id.select_out_of_style).setSelected(true);
                reportReason = "0";
                findViewById(R.id.ensure).setEnabled(true);
                break;
            case R.id.eroticism:
                clearSelection();
                findViewById(R.id.select_eroticism).setSelected(true);
                reportReason = "1";
                findViewById(R.id.ensure).setEnabled(true);
                break;
            case R.id.poor_quality:
                clearSelection();
                findViewById(R.id.select_poor_quality).setSelected(true);
                reportReason = "2";
                findViewById(R.id.ensure).setEnabled(true);
                break;
            case R.id.sale_cheat:
                clearSelection();
                findViewById(R.id.select_sale_cheat).setSelected(true);
                reportReason = "3";
                findViewById(R.id.ensure).setEnabled(true);
                break;
            case R.id.other_reason:
                clearSelection();
                findViewById(R.id.select_other_reason).setSelected(true);
                reportReason = "4";
                findViewById(R.id.ensure).setEnabled(true);
                break;
            case R.id.ensure:
                // Without a network no request is made and only a toast is shown.
                if (NetworkUtil.isNetworkAvailable()) {
                    String bigreason = "";
                    String objectid = "";
                    // Priority chain: friend_blog, then pic_id, then owner, then iya alone. For
                    // example, extras pic_id "p1" and iya "u1" with no friend_blog send party "u1"
                    // and object "p1"; with only iya the object id stays "".
                    if (null != friendBlog) {
                        bigreason = friendBlog.getOwner();//责任人
                        objectid = friendBlog.getBlogId();
                    } else if (null != picId) {
                        bigreason = reportTargetId;//责任人
                        objectid = picId;
                    } else if (null != ownerId) {
                        bigreason = ownerId;//责任人
                        // blogId is null here when the intent carried no "blog_id" extra.
                        objectid = blogId;
                    } else {
                        bigreason = reportTargetId;//责任人
                    }
                    submitReport(bigreason, "", "", reportReason, objectid);
                } else {
                    ToastUtils.showToast(R.string.no_network);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity);

        findViewById(R.id.out_of_style).setOnClickListener(this);
        findViewById(R.id.eroticism).setOnClickListener(this);
        findViewById(R.id.poor_quality).setOnClickListener(this);
        findViewById(R.id.sale_cheat).setOnClickListener(this);
        findViewById(R.id.other_reason).setOnClickListener(this);
        // Disabled until a reason row is chosen, so ensure cannot send a report without a reason
        // code.
        findViewById(R.id.ensure).setEnabled(false);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.ensure).setOnClickListener(this);
        // Missing extras come back as null, and the ensure branch uses these nulls to decide which
        // values identify the report target.
        picId=getIntent().getStringExtra("pic_id");
        blogId=getIntent().getStringExtra("blog_id");
        ownerId=getIntent().getStringExtra("owner");
        friendBlog=(GetBlogResultsModel.BlogItem) getIntent().getSerializableExtra("friend_blog");
        reportTargetId=(String) getIntent().getSerializableExtra("iya");
    }
}
