/*
 * Upgrade prompt driven by the version data held by VersionChecker. When that data reports
 * isUpgradable, the prompt is forced: back does nothing and cancel exits the app. Otherwise,
 * cancel or back closes the prompt and stores the offered version code through clearUpgradeState.
 * Confirming downloads the package through the serial download queue behind a progress dialog,
 * renames it to a unique .apk path and opens it. Pressing confirm again reuses that file while it
 * still exists.
 */
package com.galrarel.android.hotchat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galrarel.android.hotchat.IYaApplication;
import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache3.ProductPaths;
import com.galrarel.android.hotchat.core.net.download.DownloadInfo;
import com.galrarel.android.hotchat.core.net.download.DownloadTask;
import com.galrarel.android.hotchat.core.net.download.SerialDownloadQueue;
import com.galrarel.android.hotchat.core.model.UpdateResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.BrowserUtil;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.server.VersionChecker;

public class UpgradeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Kept so onDestroy can cancel a download still in progress.
     */
    private DownloadInfo downloadTask;
    private DownloadCallback downloadCallback;
    /**
     * Set by DownloadCallback after a download; while that file exists, startDownload opens it
     * instead of downloading again.
     */
    private String downloadedPath;
    private boolean forceUpgrade;

    /**
     * Stores the offered version code as the last version; does nothing when no version data is
     * available.
     */
    private void clearUpgradeState() {
        UpdateResponse response = VersionChecker.getInstance().getVersionInfo();
        if (response != null) {
            VersionChecker.getInstance().saveLastVersion(response.getVersionData().getVersionCode());
        }
    }

    private void startDownload(String url) {
        // A failed rename still leaves this path set, but the isFile check sends that case to a
        // fresh download.
        if (downloadedPath != null && FileUtils.isFile(downloadedPath)) {
            BrowserUtil.openFile(this, downloadedPath);
        } else {
            if (NetworkUtil.isNetworkAvailable()) {
                // The dialog's range is 0 to 100; onProgress forwards the task's progress into it.
                ToastUtils.showProgressDialogResMax(this, R.string.downloading, 100, true, false);
                downloadTask = new DownloadInfo(url, ProductPaths.getPath(url), true, false);
                // The same callback instance is reused across downloads.
                SerialDownloadQueue.getInstance().start(downloadTask, getDownloadCallback());
            } else {
                ToastUtils.showToast(R.string.check_network);
            }
        }
    }

    private DownloadCallback getDownloadCallback() {
        if (downloadCallback == null) {
            downloadCallback = new DownloadCallback();
        }
        return downloadCallback;
    }

    @Override
    public void onBackPressed() {
        // 若强制升级，禁用返回键
        if (!forceUpgrade) {
            super.onBackPressed();
            clearUpgradeState();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                if (forceUpgrade) {
                    IYaApplication.getInstance().exitApp();
                } else {
                    finish();
                    clearUpgradeState();
                }
                break;

            case R.id.ok: {
                UpdateResponse response = VersionChecker.getInstance().getVersionInfo();
                if (response != null) {
                    startDownload(response.getVersionData().getUrl());
                }
                break;
            }

            case R.id.upgrade_info_click: {
                View infoView = findViewById(R.id.upgrade_info);
                if (infoView.getVisibility() == View.VISIBLE) {
                    infoView.setVisibility(View.GONE);
                } else {
                    infoView.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_layout);
        // Stops a tap outside the window from closing the prompt, which would otherwise bypass the
        // forced-upgrade handling.
        setFinishOnTouchOutside(false);
        UpdateResponse response = VersionChecker.getInstance().getVersionInfo();
        // Without version data nothing is filled in and no button gets a listener, so back is the
        // only way out.
        if (response != null) {
            forceUpgrade = response.getVersionData().isUpgradable();
            int messageResId = forceUpgrade ? R.string.too_old_version_upgrade : R.string.new_version_upgrade;
            ((TextView) findViewById(R.id.version_number)).setText(LibApplication.getStringRes(R.string.version_number) + response.getVersionData().getVersionName());
            ((TextView) findViewById(R.id.message)).setText(getString(messageResId, response.getVersionData().getVersionName()));
            // The info text is the change log, a newline, then the size label followed by the raw
            // size value.
            String infoText = response.getVersionData().getChangeLog() + "\n" + getString(R.string.size) + response.getVersionData().getSize();
            ((TextView) findViewById(R.id.upgrade_info)).setText(infoText);
            findViewById(R.id.upgrade_info_click).setOnClickListener(this);
            findViewById(R.id.cancel).setOnClickListener(this);
            findViewById(R.id.ok).setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadTask != null) {
            SerialDownloadQueue.getInstance().cancel(downloadTask);
        }
    }

    private class DownloadCallback extends DownloadTask.DownloadListener {
        @Override
        public void onComplete(DownloadInfo downloadInfo) {
            ToastUtils.dismissProgressDialog();
            // The download is renamed to "<path>_<current millis>.apk", so each completed download
            // gets its own file name.
            downloadedPath = downloadInfo.getPath() + "_" + System.currentTimeMillis() + ".apk";
            if (FileUtils.renameFile(downloadInfo.getPath(), downloadedPath)) {
                BrowserUtil.openFile(UpgradeActivity.this, downloadedPath);
            } else {
                ToastUtils.showToast(R.string.rename_fail);
            }
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMessage) {
            ToastUtils.dismissProgressDialog();
            // The raw error goes only to a debug toast; the user sees the generic failure message.
            ToastUtils.showDebugToastText(errorMessage);
            ToastUtils.showToast(R.string.download_fail);
        }

        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            super.onProgress(downloadInfo);
            ToastUtils.setProgressDialogProgress(downloadInfo.getProgress());
        }
    }
}
