/*
 * Reads the device's Wi-Fi MAC address through WifiManager and caches it in a static field,
 * storing an empty string when the platform returns null.
 */
package com.galrarel.android.hotchat.lib.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class MacAddressUtils {
    private static String macAddress;

    public static void loadMacAddress(Context ctx) {
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        macAddress = wifiInfo.getMacAddress();
        if (macAddress == null) {
            macAddress = "";
        }
    }
}
