package com.galrarel.android.hotchat.lib.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.regex.Pattern;

/**
 * Device and phone-number helpers. init must run before the device queries.
 */
public class PhoneUtils {

    /**
     * An 11-digit mobile number starting with 1, without spaces or a country code.
     */
    private static final Pattern PHONE_NUMBER = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    private static Context context;
    private static TelephonyManager telephonyManager;

    public static void init(Context cxt) {
        context = cxt.getApplicationContext();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static boolean isPhoneNumber(String s) {
        return s != null && PHONE_NUMBER.matcher(s).matches();
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * One of TelephonyManager's SIM_STATE_ values.
     */
    public static int getSimState() {
        return telephonyManager == null ? TelephonyManager.SIM_STATE_UNKNOWN : telephonyManager.getSimState();
    }

    public static String getProvidersName() {
        return telephonyManager == null ? null : telephonyManager.getSimOperatorName();
    }

    /**
     * The SIM's own number, or null when the SIM holds none or the permission is missing.
     */
    public static String getPhoneNumber() {
        try {
            return telephonyManager == null ? null : telephonyManager.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * One of TelephonyManager's NETWORK_TYPE_ values; NETWORK_TYPE_UNKNOWN without the permission.
     */
    public static int getNetworkType() {
        try {
            return telephonyManager == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : telephonyManager.getNetworkType();
        } catch (SecurityException e) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }

    /**
     * The phone's IMEI; where the system withholds it, the device's ANDROID_ID.
     */
    public static String getDeviceId() {
        String id = null;
        try {
            id = telephonyManager == null ? null : telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            id = null;
        }
        if (id == null && context != null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    /**
     * Before Android 4.1 lists scroll smoothly only when rows stop updating while they move.
     */
    public static boolean shouldPauseOnScroll() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Multi-core devices record video at 30 fps, others at 24.
     */
    public static boolean supportsHighFrameRate() {
        return Runtime.getRuntime().availableProcessors() > 1;
    }
}
