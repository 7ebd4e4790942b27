/*
 * Lists every installed package with its icon, label and package name. onCreate shows a progress
 * dialog and starts an AsyncTask. The task queries PackageManager off the main thread and builds
 * AppInfo rows. onPostExecute, on the main thread, attaches an AppListAdapter to the list and
 * dismisses the dialog.
 */
package com.galrarel.android.hotchat.test;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class InstallAppInfoActivity extends BaseActivity {

    /**
     * A plain holder filled in the background task and only read by the adapter afterwards.
     */
    public class AppInfo {

        Drawable icon;
        String label;
        String packageName;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_app_info);

        ToastUtils.showProgressDialog(this,LibApplication.getStringRes(R.string.get_app_info),true,true);
        new AsyncTask<Object, Integer, List<AppInfo>>() {

            @Override
            protected List<AppInfo> doInBackground(Object... params) {

                PackageManager pm = getPackageManager();
                // Flag 0 asks for no extra package details; only applicationInfo and packageName
                // are used.
                List<PackageInfo> packages = pm.getInstalledPackages(0);

                List<AppInfo> results = new ArrayList<AppInfo>();

                for (PackageInfo packageInfo : packages) {
                    AppInfo appInfo = new AppInfo();

                    appInfo.icon = packageInfo.applicationInfo.loadIcon(pm);
                    appInfo.label = pm.getApplicationLabel(packageInfo.applicationInfo).toString();
                    appInfo.packageName = packageInfo.packageName;
                    results.add(appInfo);
                }
                return results;
            }

            @Override
            protected void onPostExecute(List<AppInfo> result) {
                ListView appList = (ListView) findViewById(R.id.app_list);
                appList.setAdapter(new AppListAdapter(result));
                ToastUtils.dismissProgressDialog();
            }
        }.execute();
    }

    public class AppListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<AppInfo> items;

        public AppListAdapter(List<AppInfo> items) {
            super();
            this.inflater = LayoutInflater.from(InstallAppInfoActivity.this);
            this.items = items;
        }

        class AppViewHolder {

            ImageView iconView;
            TextView labelView;
            TextView packageView;
        }

        private void bindView(AppInfo item, AppViewHolder holder) {

            holder.iconView.setImageDrawable(item.icon);
            holder.labelView.setText(item.label);
            holder.packageView.setText(item.packageName);
        }

        public AppInfo getAppInfo(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            // A null list is treated as empty.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getAppInfo(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position is used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder is created once per inflated row and stored as its tag; a recycled row
            // reuses it and skips the findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_install_app_item, null);
                AppViewHolder holder = new AppViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.img);
                holder.labelView = (TextView) convertView.findViewById(R.id.name);
                holder.packageView = (TextView) convertView.findViewById(R.id.package_name);
                convertView.setTag(holder);
            }

            bindView(this.getAppInfo(position), (AppViewHolder) convertView.getTag());
            return convertView;
        }
    }
}
