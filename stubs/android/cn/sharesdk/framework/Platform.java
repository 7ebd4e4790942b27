// Stand-in for the ShareSDK social sharing service's Platform: one social app to share to. Its
// client is valid when the platform's app is installed; share() sends the title, text and link
// to that app as an ACTION_SEND.
package cn.sharesdk.framework;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public abstract class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_WEBPAGE = 4;

    private final Context context;

    protected Platform(Context context) {
        this.context = context;
    }

    public abstract String getName();

    /** The package of the platform's own app. */
    protected abstract String getClientPackage();

    public boolean isClientValid() {
        try {
            context.getPackageManager().getPackageInfo(getClientPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void share(ShareParams params) {
        StringBuilder text = new StringBuilder();
        append(text, params.getText());
        append(text, params.getUrl() != null ? params.getUrl() : params.getTitleUrl());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(getClientPackage());
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The platform's app went away since isClientValid: nothing is shared.
        }
    }

    private static void append(StringBuilder text, String part) {
        if (part != null && !part.isEmpty() && text.indexOf(part) < 0) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(part);
        }
    }

    /** What to share: the setters that the app fills. */
    public static class ShareParams {
        private String title;
        private String text;
        private String url;
        private String titleUrl;
        private String siteUrl;
        private String imageUrl;
        private String site;
        private int shareType = SHARE_TEXT;

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
