package com.galrarel.android.hotchat.lib.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Hands files, addresses and text messages to other apps.
 */
public class BrowserUtil {

    /**
     * Opens the file in an app that views its type, found from the file name's extension.
     */
    public static void openFile(Context context, File file) {
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        start(context, intent);
    }

    public static void openFile(Context context, String path) {
        openFile(context, new File(path));
    }

    /**
     * Opens an address in the app that handles its scheme (a browser for http). Without a scheme,
     * a phone number (a contact's phone row) goes to the dialer and anything else is opened as a
     * local file.
     */
    public static void openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            if (PhoneUtils.isPhoneNumber(url)) {
                start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url)));
            } else {
                openFile(context, url);
            }
        } else {
            start(context, new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * Opens the SMS app with the number and the text filled in.
     */
    public static void sendMessage(Context context, String phone, String message) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", message);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // Callers pass the application context too, which needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("BrowserUtil", e.toString());
        }
    }
}
