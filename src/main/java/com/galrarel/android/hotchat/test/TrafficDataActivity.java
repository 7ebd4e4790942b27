/*
 * Shows per-app traffic figures from TrafficMonitor, one row per record. The adapter fetches the
 * records once when it is created. Each row shows totals in KB and, when the recorded interval
 * covers at least one whole day, per-day averages. A record with a zero interval gets dashes in
 * every field.
 */
package com.galrarel.android.hotchat.test;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;
import com.galrarel.android.hotchat.server.TrafficMonitor;

import java.util.List;

/**
 * 流量统计页面
 */
public class TrafficDataActivity extends BaseActivity {

    /**
     * Set in onCreate before the adapter is attached; getView depends on it.
     */
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.traffic_data_activity);


        inflater = LayoutInflater.from(this);
        ListView trafficList = (ListView)findViewById(R.id.traffic_list);
        trafficList.setAdapter(new TrafficAdapter());
    }

    class TrafficAdapter extends ScrollAwareAdapter{

        /**
         * Fetched once at construction; this code never refreshes it while the screen is open.
         */
        private List<TrafficMonitor.AppTrafficRecord> stats = TrafficMonitor.getTrafficRecords();

        private void bindStats(View convertView, TrafficMonitor.AppTrafficRecord appRecord) {
            // The interval is divided by 86,400,000, the number of milliseconds in a day,
            // truncating. For example, 172,800,000 gives 2 days, and anything under one day gives
            // 0.
            long days = appRecord.interval / (24 * 3600 * 1000);

            TextView statTime = (TextView) convertView.findViewById(R.id.stat_time);
            // With 0 days the per-day fields show "--" instead of dividing by zero.
            String statStr = days > 0 ? days + LibApplication.getStringRes(R.string.day2) : LibApplication.getStringRes(R.string.not_to_day);
            statTime.setText(statStr);

            TextView totalReceive = (TextView) convertView.findViewById(R.id.total_receive);
            totalReceive.setText(appRecord.rxTotal / 1024 + " KB");

            TextView totalTransmit = (TextView) convertView.findViewById(R.id.total_transmit);
            totalTransmit.setText(appRecord.txTotal / 1024 + " KB");

            TextView receivePerDay = (TextView) convertView.findViewById(R.id.receive_per_day);
            // Bytes to KB, then per day, all with integer division. For example, 2,097,152
            // received bytes over 2 days show 2048 KB total and 1024 KB per day.
            receivePerDay.setText(days > 0 ? appRecord.rxTotal / 1024 / days + " KB" : "--");

            TextView transmitPerDay = (TextView) convertView.findViewById(R.id.transmit_per_day);
            transmitPerDay.setText(days > 0 ? appRecord.txTotal / 1024 / days + " KB" : "--");
        }

        /**
         * Overwrites every field, so a recycled row keeps no values from a previous record.
         */
        private void bindEmptyStats(View convertView) {
            TextView statTime = (TextView) convertView.findViewById(R.id.stat_time);
            statTime.setText("--");

            TextView totalReceive = (TextView) convertView.findViewById(R.id.total_receive);
            totalReceive.setText("--");

            TextView totalTransmit = (TextView) convertView.findViewById(R.id.total_transmit);
            totalTransmit.setText("--");

            TextView receivePerDay = (TextView) convertView.findViewById(R.id.receive_per_day);
            receivePerDay.setText("--");

            TextView transmitPerDay = (TextView) convertView.findViewById(R.id.transmit_per_day);
            transmitPerDay.setText("--");
        }

        @Override
        public int getCount() {
            return stats.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.traffic_item, null);
            }

            TrafficMonitor.AppTrafficRecord appRecord = stats.get(position);
            TextView appName = (TextView) convertView.findViewById(R.id.app_name);
            appName.setText(appRecord.appName);

            // A zero interval means no time has been recorded, so every figure is replaced with
            // "--".
            if (appRecord.interval == 0) {
                bindEmptyStats(convertView);
            } else {
                bindStats(convertView, appRecord);
            }

            return convertView;
        }
    }
}
