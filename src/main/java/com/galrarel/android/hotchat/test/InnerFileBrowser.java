/*
 * Debug file browser over the app's private data directory. navigateTo updates the title and asks
 * the adapter to list a directory. The adapter holds the current path and the sorted file array,
 * and reloads both on each move or delete. Header buttons go back to the root path or up one
 * level, and the root view jumps to the filesystem root. Each row offers copy and delete for
 * files, or a media scan for directories. The list header sits at position 0, so list positions
 * are shifted by one before indexing the adapter.
 */
package com.galrarel.android.hotchat.test;

import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.IYaApplication;
import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.BrowserUtil;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class InnerFileBrowser extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private FileListAdapter adapter;
    /**
     * The parent of getFilesDir(), i.e. the app's data directory; the back buttons treat it as the
     * top and never go above it.
     */
    private String rootPath;

    /**
     * The single entry point for changing directory: it sets the title and reloads the adapter,
     * which replaces the file array and notifies the list.
     */
    private void navigateTo(String path) {
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText("当前路径:" + path);
        adapter.setPath(path);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_root:
                adapter.goToRoot();
                break;
            // Goes up one directory via the adapter; nothing happens at rootPath, or at "/" where
            // getParent() returns null.
            case R.id.back_parent:
                adapter.refreshVisibleItems();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_browser);

        View headerView = View.inflate(this, R.layout.file_list_header, null);
        headerView.findViewById(R.id.back_root).setOnClickListener(this);
        headerView.findViewById(R.id.back_parent).setOnClickListener(this);

        ListView fileList = (ListView) findViewById(R.id.list);
        fileList.addHeaderView(headerView);
        fileList.setOnItemClickListener(this);
        adapter = new FileListAdapter();

        // The adapter must have a path before setAdapter, because getCount reads files.length and
        // files is only set by reload.
        rootPath = getFilesDir().getParent();
        navigateTo(rootPath);
        fileList.setAdapter(adapter);

        // Jumps to "/", which lies outside rootPath; from there the up button climbs to "/" only,
        // while the root button returns to rootPath.
        View rootView = findViewById(R.id.root);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo("/");
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header view
        if (position < 1) {
            return;
        }
        File file = adapter.getFile(position - 1);
        // Directories are browsed in place; anything else is handed to BrowserUtil to open.
        if (file.isDirectory()) {
            navigateTo(file.getAbsolutePath());
        } else {
            BrowserUtil.openFile(this, file);
        }
    }

    private class FileListAdapter extends ScrollAwareAdapter {

        private File[] files;
        private String currentPath;

        /**
         * Moves to the parent of currentPath unless already at rootPath; the up button calls this.
         */
        private void refreshVisibleItems() {
            if (!currentPath.equals(rootPath)) {
                String parentPath = new File(currentPath).getParent();
                if (parentPath != null) {
                    navigateTo(parentPath);
                }
            }
        }

        private void setPath(String path) {
            currentPath = path;
            reload();
        }

        /**
         * Skips the reload when already at rootPath.
         */
        private void goToRoot() {
            if (!currentPath.equals(rootPath)) {
                navigateTo(rootPath);
            }
        }

        /**
         * Re-lists currentPath from disk each time, so rows show the directory's state after a
         * delete or after navigating.
         */
        private void reload() {
            File currentDir = new File(currentPath);
            files = currentDir.listFiles();
            // listFiles returns null for an unreadable or missing directory; an empty array keeps
            // getCount and getView from failing.
            if (files == null) {
                files = new File[0];
            }
            FileUtils.sortFiles(files);

            notifyDataSetChanged();
        }

        public File getFile(int position) {
            return files[position];
        }

        @Override
        public int getCount() {
            return files.length;
        }

        @Override
        public Object getItem(int position) {
            return getFile(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row; visibility and click listeners are set on every bind, so a
            // reused row never keeps handlers from another file.
            if (convertView == null) {
                convertView = View.inflate(InnerFileBrowser.this, R.layout.inner_file_list_item, null);
            }

            TextView name = (TextView) convertView.findViewById(R.id.txt);
            name.setText(files[position].getName());

            View copyTo = convertView.findViewById(R.id.copy);
            View delete = convertView.findViewById(R.id.delete);
            View scanImages = convertView.findViewById(R.id.scan);

            if (files[position].isFile()) {
                copyTo.setVisibility(View.VISIBLE);
                copyTo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String filePath = files[position].getAbsolutePath();
                        // Drops as many leading characters as the inner root path has, then
                        // appends the rest to the copy root. For example, inner root /data/app and
                        // file /data/app/files/a.txt give /files/a.txt under the copy root.
                        String relativePath = filePath.substring(IYaApplication.getApp().getInnerRootPath().length());

                        String copiedFilePath = IYaApplication.getApp().getCopyRootPath() + relativePath;
                        try {
                            FileUtils.copyToFile(new FileInputStream(files[position]), copiedFilePath);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });

                delete.setVisibility(View.VISIBLE);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The file is removed first, then reload re-lists the directory so the row
                        // disappears.
                        files[position].delete();
                        reload();
                    }
                });

                scanImages.setVisibility(View.GONE);
            } else {
                copyTo.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);
                scanImages.setVisibility(View.VISIBLE);
                scanImages.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Lists the children of this row's directory; this local array shadows the
                        // adapter's files field.
                        File[] files = FileListAdapter.this.files[position].listFiles();
                        if (files != null) {
                            int length = files.length;
                            if (length > 0) {

                                String[] paths = new String[length];
                                for (int i = 0; i < length; i++) {
                                    paths[i] = files[i].getAbsolutePath();
                                }
                                // Asks the media scanner to index every direct child path, with no
                                // MIME types and no completion callback; subdirectories are not
                                // walked.
                                MediaScannerConnection.scanFile(LibApplication.getInstance(), paths, null, null);
                            }
                        }
                    }
                });
            }

            return convertView;
        }

    }

}
