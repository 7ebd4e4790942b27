/*
 * Holds app-wide settings in static fields that start with built-in defaults and are overwritten
 * when init runs. init reads the config.xml asset through StringXmlParser into a key/value map,
 * copies the recognised keys into the fields through applyConfig, and then reads the channel
 * asset. Read and parse failures are printed and swallowed, so any field the files do not supply
 * keeps its default. The getters only read the fields, so anything read before init sees the
 * defaults.
 */
package com.galrarel.android.hotchat.lib.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

public class AppConfig {
  /**
   * Raw map parsed from config.xml; it stays null if the asset cannot be opened or parsed.
   */
  private static Map<String, String> properties;

  private static boolean logEnabled = true;
  private static boolean logWriteDisk = true;
  private static boolean logUpload = false;
  private static boolean autoWriteJsonAuthCode = false;
  private static boolean fastUploadLog = false;
  private static boolean leakCanary = false;
  private static boolean showReceiveSmsToast = false;
  private static boolean enableEnterTestActivity = false;
  private static boolean showTestToast = false;
  private static boolean professionalService = true;
  private static boolean trafficStat = false;
  private static boolean startPageIsSame = false;
  /**
   * Empty until loadChannel runs; after that it holds "0" or the suffix taken from the channel
   * asset.
   */
  private static String channel = "";
  private static String buildTime = "";
  private static String serverHost = "127.0.0.1";
  private static String testServerHost = "127.0.0.1";

  public static String getChannel() {
    return channel;
  }

  /**
   * Calling init again re-reads both assets and overwrites any value set earlier through
   * setShowTestToast.
   */
  public static void init(Context ctx) {
    loadConfigXml(ctx);
    loadChannel(ctx);
  }

  /**
   * Runtime override only; a later init resets this flag from the show_test_toast key.
   */
  public static void setShowTestToast(boolean showTestToast) {
    AppConfig.showTestToast = showTestToast;
  }

  /**
   * Only a case-insensitive "true" or "false" changes the result; null, empty or other text such
   * as "yes" yields defaultValue.
   */
  private static boolean parseBoolean(final String value, final boolean defaultValue) {
    boolean result = defaultValue;
    if ("false".equalsIgnoreCase(value)) {
      result = false;
    } else if ("true".equalsIgnoreCase(value)) {
      result = true;
    }
    return result;
  }

  private static void loadConfigXml(Context ctx) {
    InputStream inputStream = null;
    try {
      inputStream = ctx.getAssets().open("config.xml");
      properties = StringXmlParser.parseStrings(inputStream);
      // Reached only when open and parse succeeded; if either throws, every flag keeps its
      // previous value.
      applyConfig();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  public static boolean isLogEnabled() {
    return logEnabled;
  }

  private static void loadChannel(Context ctx) {
    // Used when the asset is missing or empty, or when its first line has no underscore.
    String tempChannel = "0";
    BufferedReader bufferedReader = null;
    try {
      bufferedReader =
          new BufferedReader(new InputStreamReader(ctx.getAssets().open("channel")));
      String channelInfo = bufferedReader.readLine();
      if (channelInfo != null) {
        channelInfo = channelInfo.trim();
        // Keeps the text after the last underscore, e.g. "store_v2_105" gives "105"; a line ending
        // in an underscore gives an empty channel.
        int index = channelInfo.lastIndexOf('_');
        if (index > -1) {
          tempChannel = channelInfo.substring(index + 1);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (bufferedReader != null) {
        try {
          bufferedReader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    // Assigned outside the try, so channel is set even when reading fails.
    channel = tempChannel;
  }

  public static boolean isLogWriteDisk() {
    return logWriteDisk;
  }

  public static boolean isLogUpload() {
    return logUpload;
  }

  public static boolean isFastUploadLog() {
    return fastUploadLog;
  }

  public static boolean isAutoWriteJsonAuthCode() {
    return autoWriteJsonAuthCode;
  }

  public static boolean isShowReceiveSmsToast() {
    return showReceiveSmsToast;
  }

  public static boolean isEnableEnterTestActivity() {
    return enableEnterTestActivity;
  }

  public static boolean isShowTestToast() {
    return showTestToast;
  }

  public static boolean isProfessionalService() {
    return professionalService;
  }

  public static String getBuildTime() {
    return buildTime;
  }

  public static String getServerHost() {
    return serverHost;
  }

  public static String getTestServerHost() {
    return testServerHost;
  }

  public static boolean isTrafficStat() {
    return trafficStat;
  }

  public static boolean isLeakCanary() {
    return leakCanary;
  }

  public static boolean isStartPageSame() {
    return startPageIsSame;
  }

  private static void applyConfig() {
    try {
      logEnabled = parseBoolean(properties.get("log_enable"), true);
      logWriteDisk = parseBoolean(properties.get("log_write_disk"), true);
      logUpload = parseBoolean(properties.get("log_upload"), false);
      fastUploadLog = parseBoolean(properties.get("fast_upload_log"), false);
      autoWriteJsonAuthCode = parseBoolean(properties.get("auto_write_json_auth_code"), false);
      showReceiveSmsToast = parseBoolean(properties.get("show_receive_sms_toast"), false);
      enableEnterTestActivity = parseBoolean(properties.get("enable_enter_test_activity"), false);
      showTestToast = parseBoolean(properties.get("show_test_toast"), false);
      professionalService = parseBoolean(properties.get("professional_service"), true);
      trafficStat = parseBoolean(properties.get("traffic_stat"), false);
      leakCanary = parseBoolean(properties.get("leak_canary"), false);
      startPageIsSame = parseBoolean(properties.get("start_page_is_same"), false);
      // Copied without a null check, so an absent build_time key makes getBuildTime return null
      // rather than the empty default.
      buildTime = properties.get("build_time");
      // The hosts are replaced only when their key is present, so the loopback defaults survive a
      // file that lacks them.
      if (properties.get("server_host") != null) {
        serverHost = properties.get("server_host");
      }
      if (properties.get("test_server_host") != null) {
        testServerHost = properties.get("test_server_host");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
