package com.galrarel.android.hotchat.core.api;

import com.galrarel.android.hotchat.lib.util.AppConfig;

/**
 * Base URLs of the app's servers. The host comes from the server_host key of assets/config.xml
 * (test_server_host for the test environment), read through AppConfig; every HTTP service answers
 * on HTTP_PORT under a path of its own, and XMPP runs on the same host. Until init runs, the
 * professional host is in force.
 */
public class ApiUrls {
    public static final int HTTP_PORT = 14007;

    /**
     * Becomes true only in init; the static block fills the URLs without setting it.
     */
    private static boolean initialized = false;

    public static String HOST_IP;
    /**
     * The bare host, with neither scheme nor port.
     */
    public static String XMPP_HOST;
    public static String FILE_HOST;

    public static String ACCOUNT_URL;
    public static String ACCOUNT_BASE_URL;
    public static String AUTH_BASE_URL;
    public static String PASSWORD_BASE_URL;
    public static String LOGIN_SERVER_URL;
    public static String USER_URL;
    public static String USER_LIST_URL;
    public static String SELECT_BASE_URL;
    public static String VERSION_BASE_URL;
    public static String FRIEND_GROUP_URL;
    public static String MUC_URL;
    public static String SHAKE_URL;
    public static String YAO_BASE_URL;
    public static String BASE_URL;
    public static String BASE_API;
    public static String BLOG_URL;
    public static String BLOG_API_URL;
    public static String BLOG_PUBLISH_URL;
    public static String NEWS_BASE_URL;
    public static String PUB_URL;
    public static String PUB_BASE_URL;
    public static String PUB_API_URL;
    public static String PUB_ACCOUNT_BASE_URL;
    public static String PUBLIC_ACCOUNT_URL;
    public static String REVIEW_BASE_URL;
    public static String STORE_URL;
    public static String STORE_BASE_URL;
    public static String AD_BASE_URL;
    public static String RED_BAG_URL;
    /** The wallet service. */
    public static String baseUrl;

    public static String UPLOAD_URL;
    public static String UPLOAD_LOG_URL;
    public static String PIC_UPLOAD_URL;
    public static String PIC_URL_PREFIX;
    public static String PIC_DOWNLOAD_URL_PREFIX;

    public static String SHARE_BLOG_URL;
    public static String SHARE_INDEX_URL;
    public static String WWW_BLOG;
    public static String INVITATION_URL;
    public static String RED_PACKET_SHARE_URL;
    public static String RED_ADVERTISE_URL;
    public static String ADVOCACY_ADVERTISE_URL;

    static {
        // Runs on the first use of the class, so the fields are filled before any caller reads
        // them.
        setHost(AppConfig.getServerHost());
    }

    /** Chooses the professional (true) or the test environment's host. */
    public static void init(boolean professionalService) {
        // Recomputes every field in one pass, and each later call switches the host again.
        setHost(professionalService ? AppConfig.getServerHost() : AppConfig.getTestServerHost());
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    private static void setHost(String host) {
        HOST_IP = "http://" + host;
        XMPP_HOST = host;
        FILE_HOST = HOST_IP + ":" + HTTP_PORT;
        String base = FILE_HOST + "/";

        ACCOUNT_URL = base + "account/";
        ACCOUNT_BASE_URL = base + "account_base/";
        AUTH_BASE_URL = base + "auth/";
        PASSWORD_BASE_URL = base + "password/";
        LOGIN_SERVER_URL = base + "login_server/";
        USER_URL = base + "user/";
        USER_LIST_URL = base + "user_list/";
        SELECT_BASE_URL = base + "select/";
        VERSION_BASE_URL = base + "version/";
        FRIEND_GROUP_URL = base + "friend_group/";
        MUC_URL = base + "muc/";
        SHAKE_URL = base + "shake/";
        YAO_BASE_URL = base + "yao/";
        BASE_URL = base + "base/";
        // The same value as BASE_URL, under a second name.
        BASE_API = BASE_URL;
        BLOG_URL = base + "blog/";
        BLOG_API_URL = base + "blog_api/";
        BLOG_PUBLISH_URL = base + "blog_publish/publish";
        NEWS_BASE_URL = base + "news/";
        PUB_URL = base + "pub/";
        PUB_BASE_URL = base + "pub_base/";
        PUB_API_URL = base + "pub_api/";
        PUB_ACCOUNT_BASE_URL = base + "pub_account/";
        PUBLIC_ACCOUNT_URL = base + "public_account/";
        REVIEW_BASE_URL = base + "review/";
        STORE_URL = base + "store/";
        STORE_BASE_URL = base + "store_base/";
        AD_BASE_URL = base + "ad/";
        RED_BAG_URL = base + "red_bag/";
        baseUrl = base + "wallet/";

        UPLOAD_URL = base + "file/upload";
        UPLOAD_LOG_URL = base + "file/upload_log";
        PIC_UPLOAD_URL = base + "pic/upload";
        PIC_URL_PREFIX = base + "pic/";
        PIC_DOWNLOAD_URL_PREFIX = base + "pic/download/";

        SHARE_BLOG_URL = base + "share/blog/";
        SHARE_INDEX_URL = base + "share/index/";
        WWW_BLOG = base + "www/blog/";
        INVITATION_URL = base + "invite/";
        RED_PACKET_SHARE_URL = base + "share/red_packet";
        RED_ADVERTISE_URL = base + "help/red_advertise";
        ADVOCACY_ADVERTISE_URL = base + "help/advocacy_advertise";
    }
}
