/*
 * Answers the app's HTTP calls from memory. route sends /wallet/ calls to wallet, answers the
 * /www/blog/, /share/, /invite/ and /adpage/ pages with small HTML, picks a handler for every
 * other call by the last path segment, and returns null for a call it does not know. Handlers find
 * users through request parameters that Backend.find resolves. They read and change the shared
 * posts (newest first, because newPost inserts at index 0), collections, positions, shakes and
 * ads, and they reply with the maps of HttpApi.ok or fail. Wallet calls must come in order: vpp
 * hands out a "pwd" sign that setpwd, ubbc, th and one branch of ssc check. ssc or resetpwd_ssc
 * hands out a code sign that vc turns into the "sms" sign the bbc calls need. th hands out the
 * "th" sign that transfer needs, and a successful transfer clears every sign.
 */
package stubserver;

import static stubserver.HttpApi.fail;
import static stubserver.HttpApi.m;
import static stubserver.HttpApi.ok;

import com.galrarel.android.hotchat.core.encrypt.WalletEncrypt;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app's content, nearby and wallet services: friends-circle posts (blog/,
 * blog_api/, base/ praise), news and public accounts (pub_base/, pub/, pub_api/, news/, review/,
 * pub_account/, public_account/, user/), collections (store/, store_base/), nearby and shake
 * (shake/, yao/), tags, reports (blog_publish/), ads and red envelopes (ad/, red_bag/), app
 * versions (version/) and the wallet (wallet/), whose signed calls are checked with the app's own
 * WalletEncrypt library. Posts written by users reach friends' timelines; articles of public
 * accounts are added by tests through publishArticle, ads through addAd, new versions through
 * publishVersion (the app has no call that makes any of them).
 */
public class Content {
    private final Backend b;
    private final Random random = new Random();
    private int nextId = 1000;
    final List<Post> posts = new ArrayList<>();
    final Map<String, Post> postsById = new HashMap<>();
    final Map<String, List<Map<String, Object>>> stores = new HashMap<>();
    public final List<Map<String, String>> reports = new ArrayList<>();
    final List<Ad> ads = new ArrayList<>();
    final Map<String, double[]> positions = new HashMap<>();
    final Map<String, Long> shakes = new HashMap<>();
    /** The newest version of the app on offer (VersionData fields, url relative); none until publishVersion. */
    private Map<String, Object> version;
    /** http://host:port of the current request, for the URLs handed out. */
    private String base = "";

    Content(Backend backend) {
        b = backend;
    }

    /** A friends-circle post, or an article of a public account (site != null). */
    static class Post {
        String id, owner, site, title = "", subtitle = "", context = "", pic = "", video = "", videosize = "",
                position = "", authtype = "0", srcblogid = "", srctype = "", describe = "", source = "";
        long time;
        int looks;
        double price;
        int turns;
        final List<Map<String, Object>> photos = new ArrayList<>();
        /** The pictures of a picture-news article (srctype "2"): imgurl, imgtitle, note. */
        final List<Map<String, Object>> gallery = new ArrayList<>();
        final List<Review> reviews = new ArrayList<>();
        final Set<String> praises = new LinkedHashSet<>();
    }

    static class Review {
        String id, from, to, msg = "", photo = "", video = "", width = "", high = "";
        long time;
        final Set<String> praises = new LinkedHashSet<>();
    }

    static class Ad {
        String id, pic;
        double money;
        /** Seconds the ad must be watched before its envelope can be opened. */
        int seconds = 5;
    }

    // ---- test-only helpers ----

    /** Makes a public account (usrtype 1: BaseFollowItemView, FollowFriendsAdapter, NewsMediaAdapter) that can publish articles. */
    public Backend.Account createPublicAccount(String name, String description) {
        Backend.Account a = b.createAccount("86", null, null, name);
        a.usrtype = "1";
        a.description = description;
        return a;
    }

    /** Publishes an article of a public account on the given channel (typeid/siteid); returns its id. */
    public synchronized String publishArticle(Backend.Account publisher, String channel, String title, String text,
                                              String pic) {
        Post p = newPost(publisher.aya);
        p.site = channel;
        p.title = title;
        p.context = text;
        p.pic = pic == null ? "" : pic;
        p.source = publisher.nn;
        // "1": a web article (the feed opens it in WebViewCircleActivity)
        p.srctype = "1";
        return p.id;
    }

    /** Publishes a picture-news article (srctype "2", opened in PictureNewsActivity); returns its id. */
    public synchronized String publishGallery(Backend.Account publisher, String channel, String title, String... pics) {
        Post p = postsById.get(publishArticle(publisher, channel, title, "", pics.length > 0 ? pics[0] : ""));
        p.srctype = "2";
        for (int i = 0; i < pics.length; i++) {
            p.gallery.add(m("imgurl", pics[i], "imgtitle", title, "note", title + " " + (i + 1)));
        }
        return p.id;
    }

    /**
     * Offers a new version of the app (its version code and name, change log and package file);
     * installed versions at or below forcedUpTo must upgrade.
     */
    public synchronized void publishVersion(int code, String name, String changeLog, byte[] apk, int forcedUpTo) {
        String id = HttpApi.md5(apk);
        b.files.put(id, apk);
        version = m("vc", String.valueOf(code), "vn", name, "cl", changeLog, "s", String.valueOf(apk.length),
                "url", "/file/" + id, "ugc", String.valueOf(forcedUpTo));
    }

    /** Sets what reading the article earns (its "iprice"). */
    public synchronized void priceArticle(String blogId, double price) {
        postsById.get(blogId).price = price;
    }

    /** Adds an advertisement whose red envelope holds the given amount. */
    public synchronized void addAd(String adId, String pic, double money) {
        Ad ad = new Ad();
        ad.id = adId;
        ad.pic = pic;
        ad.money = money;
        ads.add(ad);
    }

    // ---- helpers ----

    private synchronized Post newPost(String owner) {
        Post p = new Post();
        p.id = String.valueOf(++nextId);
        p.owner = owner;
        p.time = System.currentTimeMillis();
        posts.add(0, p);
        postsById.put(p.id, p);
        return p;
    }

    private synchronized String newId() {
        return String.valueOf(++nextId);
    }

    /** Posts and reviews carry Unix seconds (lib/util/TimeUtils.setDateLabel). */
    private static String time(long t) {
        return String.valueOf(t / 1000);
    }

    /** The wallet's records and collections carry dates (TimeUtils.dateToTimestamp, dateTimeToTimestamp). */
    private static String date(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(t));
    }

    private Backend.Account user(HttpApi.Req r, String... names) {
        String[] vals = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            vals[i] = r.get(names[i]);
        }
        return b.find(vals);
    }

    private Map<String, Object> who(String aya) {
        Backend.Account a = b.find(aya);
        if (a == null) {
            return m("aya", aya, "nn", "", "photo", "", "sex", "");
        }
        return m("aya", a.aya, "jid", a.jid, "nn", a.nn, "photo", a.photo, "sex", a.sex, "signature", a.signature,
                "usrtype", a.usrtype, "be_need_req", a.needReq, "account", a.aya);
    }

    private Map<String, Object> reviewView(Review v) {
        Map<String, Object> from = who(v.from);
        Map<String, Object> to = who(v.to);
        if (v.to.isEmpty()) {
            to.remove("photo"); // a plain comment answers no one: its target has no photo
        }
        return m("reviewid", v.id, "fromaya", from, "toaya", to, "fromayainfo", from, "toayainfo", to,
                "fromIya", v.from, "toIya", v.to, "msg", v.msg, "photo", v.photo, "video", v.video, "width", v.width,
                "high", v.high, "time", time(v.time), "ipraise", v.praises.size(), "type", "0");
    }

    private List<Object> praisers(Post p, Backend.Account viewer) {
        List<Object> list = new ArrayList<>();
        for (String aya : p.praises) {
            Map<String, Object> u = who(aya);
            u.put("isfriend", viewer != null && viewer.friends.contains(aya) ? "1" : "0");
            u.put("isfollowed", viewer != null && viewer.follows.contains(aya) ? "1" : "0");
            // the likers list (PraiseListAdapter) offers "unfollow" for "1": the liker is followed by the viewer
            u.put("befollowed", viewer != null && viewer.follows.contains(aya) ? "1" : "0");
            list.add(u);
        }
        return list;
    }

    /** Every key the app's post models read (GetBlogResultsModel, NewsFeedResponse, NewsDetailResponse...). */
    private Map<String, Object> postView(Post p, Backend.Account viewer) {
        List<Object> reviews = new ArrayList<>();
        for (Review v : p.reviews) {
            reviews.add(reviewView(v));
        }
        Map<String, Object> owner = who(p.owner);
        owner.put("isfollowed", viewer != null && viewer.follows.contains(p.owner) ? "1" : "0");
        Map<String, Object> index = m("owner", p.owner, "type", p.srcblogid.isEmpty() ? "0" : "1",
                "time", time(p.time), "describe", p.describe);
        // a repost shows its source's channel (FriendCircleNewsView), "" once the source is deleted
        Object site = p.site != null || p.srcblogid.isEmpty() ? p.site
                : postsById.containsKey(p.srcblogid) ? postsById.get(p.srcblogid).site : "";
        return m("blogid", p.id, "owner", p.owner, "siteid", site, "title", p.title, "subtitle", p.subtitle,
                "context", p.context, "pic", p.pic, "video", p.video, "videosize", p.videosize,
                "position", p.position, "time", time(p.time), "publish_time", time(p.time), "source", p.source,
                "srcblogid", p.srcblogid, "srctype", p.srctype, "usrtype", owner.get("usrtype"),
                "articleurl", p.site == null ? "" : base + "/www/blog/" + p.id, "photos", p.gallery,
                "photo", p.photos, "userinfo", owner, "indexinfo", index, "ilook", p.looks, "iprice", p.price,
                "ireview", p.reviews.size(), "ipraise", p.praises.size(), "iturn", p.turns,
                "reviewlst", reviews, "review", reviews, "hotreview", new ArrayList<>(),
                "praiselst", praisers(p, viewer), "headpic", praisers(p, viewer), "width", "", "heigh", "");
    }

    /** Whether viewer may see p: own posts, friends' posts unless hidden by either side's lists. */
    private boolean visible(Post p, Backend.Account viewer) {
        if (p.site != null) {
            return false;
        }
        if (viewer == null || viewer.aya.equals(p.owner)) {
            return viewer != null;
        }
        Backend.Account owner = b.find(p.owner);
        return owner != null && owner.friends.contains(viewer.aya) && !"1".equals(p.authtype)
                && !owner.select("2").contains(viewer.aya) && !owner.select("0").contains(viewer.aya);
    }

    /** One page of posts as viewer sees them (see slice). */
    private List<Object> page(List<Post> list, HttpApi.Req r, Backend.Account viewer) {
        List<Object> out = new ArrayList<>();
        for (Post p : slice(list, r)) {
            out.add(postView(p, viewer));
        }
        return out;
    }

    private Post post(HttpApi.Req r) {
        String id = r.get("id", r.get("blogid"));
        return id == null ? null : postsById.get(id);
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    // ---- routing ----

    /** Called by HttpApi with the Backend locked. */
    Object route(HttpApi.Req r) {
        String path = r.path;
        String call = path.substring(path.lastIndexOf('/') + 1);
        base = r.base;
        if (path.startsWith("/wallet/")) {
            return wallet(call, r);
        }
        if (path.startsWith("/www/blog/") || path.startsWith("/share/")) {
            Post p = postsById.get(call);
            return p == null ? "<html><body>HotChat</body></html>"
                    : "<html><head><title>" + p.title + "</title></head><body><h1>" + p.title + "</h1><p>"
                    + p.context + "</p></body></html>";
        }
        if (path.startsWith("/invite/") || path.startsWith("/adpage/")) {
            return "<html><body>" + (path.startsWith("/adpage/") ? "Ad " : "Invitation ") + call + "</body></html>";
        }
        switch (call) {
            // friends circle
            case "addblog": return addBlog(r);
            case "review": return addReview(r);
            case "getreview": return blogStats(r);
            case "getpyq": return friendsCircle(r);
            case "getallblog": return userBlogs(r);
            case "delblog": return deleteBlog(r);
            case "delreview": case "pub_del_review": return deleteReview(r);
            case "getpraiselist": return ok("content", praisersOf(r));
            case "praise": case "pub_praise": return praise(r, true);
            case "cancelpraise": case "pub_cancel_praise": return praise(r, false);
            case "publish": return report(r);
            // news and public accounts
            case "get_singelblog": return singleBlog(r);
            case "pub_shownews": return showNews(r);
            case "pub_get_find": case "pub_get_siteblog": return siteBlogs(r);
            case "pub_get_newfollowedBlog": return followedBlogs(r);
            case "pub_get_myblog": return myBlogs(r);
            case "pub_del_blog": case "web_del_blog": return deleteArticle(r);
            case "pub_review": case "pub_reviewone": return addReview(r);
            case "pub_get_review": return reviews(r);
            case "pub_getpraise": return ok("praiselst", praisersOf(r));
            case "pub_add_PraiseReview": return praiseReview(r);
            case "pub_turn": return turn(r);
            case "pub_look": return look(r);
            case "pub_follow": return follow(r, true);
            case "pub_cancelfollow": return follow(r, false);
            case "pub_getfans": return fans(r);
            case "pub_getfollowed": return followed(r);
            case "getPubAcountInfo": return publisher(r);
            case "get_usr_info": return userProfile(r);
            case "set_mebackground": return background(r);
            case "get_shareusr": return shareUsers(r);
            case "del_pic": return deletePics(r);
            case "add_followBrand": return followBrand(r, true);
            case "del_followBrand": return followBrand(r, false);
            case "get_regtag": return tags(r);
            case "get_picwithlabel": return picsWithLabel(r);
            // collections
            case "up_mystore": return addStore(r);
            case "get_mystore": return getStore(r);
            case "cancel_mystore": return cancelStore(r);
            // nearby
            case "show": return nearby(r, false);
            case "yao": return nearby(r, true);
            case "getfriendpos": return friendPositions(r);
            // ads and red envelopes
            case "clickad": case "lookad": case "regad": return adIncome(r, call);
            case "rubricate": return invitation(r);
            case "grb": return redBag(r);
            case "crb": return grabRedBag(r);
            case "grbr": return redBagRecords(r);
            // app versions
            case "cnv": return newVersion(r);
            default: return null;
        }
    }

    /** cnv: the version on offer when it is newer than the app's own (vc). */
    private synchronized Object newVersion(HttpApi.Req r) {
        if (version == null || Integer.parseInt((String) version.get("vc")) <= r.num("vc", 0)) {
            return ok("have_new", "0");
        }
        Map<String, Object> v = new LinkedHashMap<>(version);
        v.put("url", base + version.get("url"));
        return ok("have_new", "1", "v_data", v);
    }

    // ---- friends circle ----

    /** addblog: the JSON BlogPost {aya, position, context, photo[], video, videosize, videotime, authtype}. */
    private Object addBlog(HttpApi.Req r) {
        Backend.Account a = user(r, "aya");
        if (a == null) {
            return fail("10001");
        }
        Post p = newPost(a.aya);
        p.context = r.get("context", "");
        p.position = r.get("position", "");
        p.video = r.get("video", "");
        p.videosize = r.get("videosize", "");
        p.authtype = r.get("authtype", "0");
        // a friends-circle post: the app sends praise, comments and deletes of source "0" to blog/
        p.srctype = "0";
        JsonElement photos = r.json == null ? null : r.json.get("photo");
        if (photos != null && photos.isJsonArray()) {
            for (JsonElement e : (JsonArray) photos) {
                JsonObject o = e.getAsJsonObject();
                p.photos.add(m("url", str(o, "url"), "picid", newId(), "owner", a.aya, "width", str(o, "width"),
                        "heigh", str(o, "heigh"), "size", str(o, "size"), "Albumid", str(o, "Albumid"),
                        "taglst", HttpApi.GSON.fromJson(o.has("taglst") ? o.get("taglst") : new JsonArray(), List.class),
                        "time", time(p.time)));
            }
        }
        if (!p.photos.isEmpty()) {
            p.pic = (String) p.photos.get(0).get("url");
        }
        for (String friend : a.friends) {
            Backend.Account f = b.find(friend);
            if (f != null && b.xmpp != null) {
                b.xmpp.notice(Xmpp.user(a.jid), f.jid, m("type", "10000"));
            }
        }
        return ok("blogid", p.id);
    }

    /** review (ChatMessage JSON {from, to, id, msg, photo, width, high, video}) and pub_review(one). */
    private Object addReview(HttpApi.Req r) {
        Backend.Account a = user(r, "from", "fromaya");
        Post p = post(r);
        if (a == null || p == null) {
            return fail("10000");
        }
        Review v = new Review();
        v.id = newId();
        v.from = a.aya;
        Backend.Account to = user(r, "to", "toaya");
        v.to = to != null ? to.aya : "";
        v.msg = r.get("msg", "");
        v.photo = r.get("photo", "");
        v.video = r.get("video", "");
        v.width = r.get("width", "");
        v.high = r.get("high", "");
        v.time = System.currentTimeMillis();
        p.reviews.add(v);
        feedNotice(p, a, p.site == null ? "10004" : "10008", v.msg);
        return ok("reviewid", v.id, "ireview", String.valueOf(p.reviews.size()));
    }

    private Object blogStats(HttpApi.Req r) {
        Backend.Account a = user(r, "fromaya", "aya");
        Post p = post(r);
        if (p == null) {
            return fail("10009");
        }
        List<Object> reviews = new ArrayList<>();
        for (Review v : p.reviews) {
            reviews.add(reviewView(v));
        }
        return ok("reviewcount", String.valueOf(p.reviews.size()), "praiselst", praisers(p, a),
                "ipraise", a != null && p.praises.contains(a.aya) ? "1" : "0", "review", reviews);
    }

    private Object friendsCircle(HttpApi.Req r) {
        Backend.Account a = user(r, "aya");
        if (a == null) {
            return fail("10001");
        }
        List<Post> list = new ArrayList<>();
        for (Post p : posts) {
            if (visible(p, a) && !a.select("1").contains(p.owner)) {
                list.add(p);
            }
        }
        return ok("content", page(list, r, a));
    }

    private Object userBlogs(HttpApi.Req r) {
        Backend.Account viewer = user(r, "fromaya");
        Backend.Account owner = user(r, "toaya");
        if (viewer == null || owner == null) {
            return fail("10001");
        }
        List<Post> list = new ArrayList<>();
        for (Post p : posts) {
            if (p.owner.equals(owner.aya) && visible(p, viewer)) {
                list.add(p);
            }
        }
        return ok("content", page(list, r, viewer));
    }

    private Object deleteBlog(HttpApi.Req r) {
        Backend.Account a = user(r, "aya");
        Post p = post(r);
        if (a == null || p == null || !p.owner.equals(a.aya)) {
            return fail("10000");
        }
        posts.remove(p);
        postsById.remove(p.id);
        return ok();
    }

    private Object deleteReview(HttpApi.Req r) {
        Backend.Account a = user(r, "aya");
        Post p = post(r);
        if (a == null || p == null) {
            return fail("10000");
        }
        String id = r.get("reviewid", "");
        for (Review v : p.reviews) {
            if (v.id.equals(id) && (v.from.equals(a.aya) || p.owner.equals(a.aya))) {
                p.reviews.remove(v);
                return ok("ireview", String.valueOf(p.reviews.size()));
            }
        }
        return fail("10000");
    }

    private List<Object> praisersOf(HttpApi.Req r) {
        Post p = post(r);
        return p == null ? new ArrayList<>() : praisers(p, user(r, "fromaya", "aya", "from"));
    }

    /** praise/cancelpraise (from, id) and pub_praise/pub_cancel_praise (aya, blogid): {"praisenum"}. */
    private Object praise(HttpApi.Req r, boolean on) {
        Backend.Account a = user(r, "from", "aya", "fromaya");
        Post p = post(r);
        if (a == null || p == null) {
            return fail("10000");
        }
        if (on) {
            p.praises.add(a.aya);
            feedNotice(p, a, p.site == null ? "10003" : "10007", "");
        } else {
            p.praises.remove(a.aya);
        }
        return ok("praisenum", String.valueOf(p.praises.size()));
    }

    /**
     * Tells the owner of a friends-circle post that someone else liked it (type 10003) or commented
     * on it (10004), as core/message/notice/FeedMessage reads it; for an article 10007 and 10008
     * (ArticleMessage, whose cover key is "Pic").
     */
    private void feedNotice(Post p, Backend.Account from, String type, String msg) {
        Backend.Account owner = b.find(p.owner);
        if (owner == null || owner == from || b.xmpp == null) {
            return;
        }
        List<Object> photos = new ArrayList<>();
        for (Map<String, Object> photo : p.photos) {
            photos.add(m("url", photo.get("url")));
        }
        b.xmpp.notice(Xmpp.user(from.jid), owner.jid, m("type", type, "time", System.currentTimeMillis() / 1000,
                "msg", msg, "fromaya", m("aya", from.aya, "nn", from.nn, "photo", from.photo),
                "content", m("title", p.title, "pic", p.pic, "Pic", p.pic, "video", p.video, "photo", photos,
                        "context", p.context, "sex", owner.sex, "blogid", p.id)));
    }

    /** blog_publish/publish: a report of a post or user (com: reporter, def: target...). */
    private Object report(HttpApi.Req r) {
        if (r.get("com") == null || r.get("def") == null) {
            return fail("10000");
        }
        reports.add(new HashMap<>(r.p));
        return ok();
    }

    // ---- news and public accounts ----

    private Object singleBlog(HttpApi.Req r) {
        Post p = post(r);
        return p == null ? fail("10009") : ok("data", postView(p, user(r, "aya")));
    }

    /** pub_shownews: the JSON NearbyQuery {aya, blogid, condition{siteid...}}; counts a look. */
    private Object showNews(HttpApi.Req r) {
        Post p = post(r);
        if (p == null && r.json != null && r.json.has("condition")) {
            p = postsById.get(str(r.json.getAsJsonObject("condition"), "siteid"));
        }
        if (p == null) {
            return fail("10009");
        }
        p.looks++;
        Map<String, Object> data = postView(p, user(r, "aya"));
        if (p.site != null && !ads.isEmpty()) {
            // the article carries the newest ad (NewsContentsResultModel.AdvertiseInfo); no usrid: shown
            Ad ad = ads.get(ads.size() - 1);
            data.put("advertise", m("adid", ad.id, "planid", ad.id, "adname", "Ad " + ad.id, "adtype", "2",
                    "urltype", "0", "adurl", base + "/adpage/" + ad.id, "reged", "0", "hlstatus", "0",
                    "piclst", java.util.Arrays.asList(m("adpic", ad.pic, "originality", "", "description", ""))));
        }
        return ok("data", data);
    }

    private Object siteBlogs(HttpApi.Req r) {
        String channel = r.get("typeid");
        List<Post> list = new ArrayList<>();
        for (Post p : posts) {
            if (p.site != null && (channel == null || channel.equals("0") || channel.equals(p.site))) {
                list.add(p);
            }
        }
        List<Object> heads = new ArrayList<>();
        for (int i = 0; i < list.size() && i < 3 && "-1".equals(r.get("offset", "-1")); i++) {
            Post p = list.get(i);
            heads.add(m("title", p.title, "blogid", p.id, "pic", p.pic, "srctype", p.srctype));
        }
        return ok("context", page(list, r, user(r, "aya")), "head", heads, "activity", new ArrayList<>());
    }

    private Object followedBlogs(HttpApi.Req r) {
        Backend.Account a = user(r, "aya");
        if (a == null) {
            return fail("10001");
        }
        List<Post> list = new ArrayList<>();
        for (Post p : posts) {
            if (a.follows.contains(p.owner) && (p.site != null || visible(p, a))) {
                list.add(p);
            }
        }
        return ok("context", page(list, r, a));
    }

    private Object myBlogs(HttpApi.Req r) {
        Backend.Account a = user(r, "aya");
        if (a == null) {
            return fail("10001");
        }
        List<Post> list = new ArrayList<>();
        for (Post p : posts) {
            if (p.owner.equals(a.aya)) {
                list.add(p);
            }
        }
        return ok("context", page(list, r, a));
    }

    private Object deleteArticle(HttpApi.Req r) {
        Backend.Account a = user(r, "aya", "username");
        Post p = post(r);
        if (a == null || p == null || !p.owner.equals(a.aya)) {
            return fail("10000");
        }
        posts.remove(p);
        postsById.remove(p.id);
        return ok();
    }

    private Object reviews(HttpApi.Req r) {
        Post p = post(r);
        if (p == null) {
            return fail("10009");
        }
        List<Object> list = new ArrayList<>();
        for (Review v : p.reviews) {
            list.add(reviewView(v));
        }
        Collections.reverse(list);
        return ok("review", list);
    }

    private Object praiseReview(HttpApi.Req r) {
        Backend.Account a = user(r, "fromaya");
        Post p = post(r);
        if (a == null || p == null) {
            return fail("10000");
        }
        for (Review v : p.reviews) {
            if (v.id.equals(r.get("reviewid"))) {
                v.praises.add(a.aya);
                return ok("praisenum", String.valueOf(v.praises.size()));
            }
        }
        return fail("10000");
    }

    /** pub_turn: reposts an article or post to the caller's friends circle with a comment. */
    private Object turn(HttpApi.Req r) {
        Backend.Account a = user(r, "aya");
        Post src = post(r);
        if (a == null || src == null) {
            return fail("10000");
        }
        Post p = newPost(a.aya);
        p.srcblogid = src.id;
        p.srctype = src.site != null ? "1" : "0";
        p.describe = r.get("describe", "");
        p.context = src.context;
        p.title = src.title;
        p.pic = src.pic;
        p.source = src.source;
        src.turns++;
        return ok("blogid", p.id);
    }

    private Object look(HttpApi.Req r) {
        Post p = post(r);
        if (p == null) {
            return fail("10009");
        }
        p.looks++;
        // a reader earns the article's price once (the price label of the article screen)
        Backend.Account a = user(r, "aya");
        double earned = a != null && a.settings.put("read:" + p.id, "1") == null ? p.price : 0;
        if (earned > 0) {
            credit(a, earned, "read " + p.id);
        }
        return ok("amount", String.valueOf(p.looks), "income", String.valueOf(earned));
    }

    private Object follow(HttpApi.Req r, boolean on) {
        Backend.Account from = user(r, "fromaya");
        Backend.Account to = user(r, "toaya");
        if (from == null || to == null || from == to) {
            return fail("10000");
        }
        if (on) {
            from.follows.add(to.aya);
        } else {
            from.follows.remove(to.aya);
        }
        // the home page shows "ifans" as the target's fans count
        return ok("ifans", String.valueOf(fansOf(to).size()));
    }

    private List<Backend.Account> fansOf(Backend.Account a) {
        List<Backend.Account> list = new ArrayList<>();
        for (Backend.Account x : b.accounts) {
            if (x.follows.contains(a.aya)) {
                list.add(x);
            }
        }
        return list;
    }

    private Map<String, Object> follower(Backend.Account x, Backend.Account viewer) {
        Map<String, Object> u = who(x.aya);
        u.put("isfollowed", viewer != null && viewer.follows.contains(x.aya) ? "1" : "0");
        return u;
    }

    private Object fans(HttpApi.Req r) {
        Backend.Account viewer = user(r, "fromaya");
        Backend.Account to = user(r, "toaya");
        if (to == null) {
            return fail("10001");
        }
        List<Object> list = new ArrayList<>();
        for (Backend.Account x : fansOf(to)) {
            list.add(follower(x, viewer));
        }
        return ok("fanslist", list);
    }

    private Object followed(HttpApi.Req r) {
        Backend.Account viewer = user(r, "fromaya");
        Backend.Account to = user(r, "toaya");
        if (to == null) {
            return fail("10001");
        }
        List<Object> list = new ArrayList<>();
        for (String aya : to.follows) {
            Backend.Account x = b.find(aya);
            if (x != null) {
                list.add(follower(x, viewer));
            }
        }
        return ok("followlst", list);
    }

    private Object publisher(HttpApi.Req r) {
        Backend.Account viewer = user(r, "aya");
        Backend.Account pub = user(r, "usrid");
        if (pub == null) {
            return fail("10001");
        }
        List<Object> news = new ArrayList<>();
        for (Post p : posts) {
            if (p.owner.equals(pub.aya) && p.site != null) {
                news.add(postView(p, viewer));
            }
        }
        return ok("pubinfo", m("nn", pub.nn, "description", pub.description, "photo", pub.photo,
                "isfollowed", viewer != null && viewer.follows.contains(pub.aya) ? "1" : "0",
                "ifans", String.valueOf(fansOf(pub).size()), "newslst", news));
    }

    private List<Object> pictures(Backend.Account a) {
        List<Object> pics = new ArrayList<>();
        for (Post p : posts) {
            if (p.owner.equals(a.aya)) {
                for (Map<String, Object> photo : p.photos) {
                    Map<String, Object> pic = new LinkedHashMap<>(photo);
                    pic.put("usrinfo", m("nn", a.nn));
                    pics.add(pic);
                }
            }
        }
        return pics;
    }

    private Object userProfile(HttpApi.Req r) {
        Backend.Account viewer = user(r, "fromaya");
        Backend.Account a = user(r, "toaya");
        if (a == null) {
            return fail("10001");
        }
        List<Map<String, Object>> store = stores.get(a.aya);
        return ok("money", String.valueOf(a.wallet.balance), "istore", String.valueOf(store == null ? 0 : store.size()),
                "albums", m("defaultpic", pictures(a)), "background", a.bg, "signature", a.signature,
                "ifans", String.valueOf(fansOf(a).size()),
                "isfollowed", viewer != null && viewer.follows.contains(a.aya) ? "1" : "0",
                "ifollow", String.valueOf(a.follows.size()));
    }

    private Object background(HttpApi.Req r) {
        Backend.Account a = user(r, "aya");
        if (a == null || r.get("background") == null) {
            return fail("10000");
        }
        a.bg = r.get("background");
        return ok("background", a.bg);
    }

    /** get_shareusr: the users who shared photos carrying the label "tag" (ShareCountActivity). */
    private Object shareUsers(HttpApi.Req r) {
        Backend.Account a = user(r, "aya");
        if (a == null) {
            return fail("10001");
        }
        String label = r.get("tag", "");
        Set<String> ayas = new LinkedHashSet<>();
        for (Post p : posts) {
            for (Map<String, Object> photo : p.photos) {
                for (Object tag : (List<?>) photo.get("taglst")) {
                    if (tag instanceof Map && label.equals(((Map<?, ?>) tag).get("label"))) {
                        ayas.add(p.owner);
                    }
                }
            }
        }
        List<Object> list = new ArrayList<>();
        for (String aya : ayas) {
            list.add(follower(b.find(aya), a));
        }
        return ok("shareusrlst", list);
    }

    /** del_pic: the JSON AyaPhotos {aya, photo: [urls]} removes those photos from the user's posts. */
    private Object deletePics(HttpApi.Req r) {
        Backend.Account a = user(r, "aya");
        JsonElement urls = r.json == null ? null : r.json.get("photo");
        if (a == null || urls == null || !urls.isJsonArray()) {
            return fail("10000");
        }
        Set<String> gone = new LinkedHashSet<>();
        for (JsonElement e : (JsonArray) urls) {
            gone.add(e.getAsString());
        }
        for (Post p : posts) {
            if (p.owner.equals(a.aya)) {
                for (int i = p.photos.size() - 1; i >= 0; i--) {
                    if (gone.contains(p.photos.get(i).get("url")) || gone.contains(p.photos.get(i).get("picid"))) {
                        p.photos.remove(i);
                    }
                }
            }
        }
        return ok("albums", m("defaultpic", pictures(a)));
    }

    private Object followBrand(HttpApi.Req r, boolean on) {
        Backend.Account a = user(r, "aya");
        String brand = r.get("bname");
        if (a == null || brand == null) {
            return fail("10000");
        }
        if (on) {
            a.brandFollows.add(brand);
        } else {
            a.brandFollows.remove(brand);
        }
        List<Object> fans = new ArrayList<>();
        for (Backend.Account x : b.accounts) {
            if (x.brandFollows.contains(brand)) {
                fans.add(m("photo", x.photo, "sex", x.sex));
            }
        }
        // PictureWithLabelActivity shows "ifans" as the brand's followers count
        return ok("ifans", String.valueOf(fans.size()), "flst", fans);
    }

    /** get_regtag: the labels the user put on photos of his posts. */
    private Object tags(HttpApi.Req r) {
        Backend.Account a = user(r, "aya");
        Set<String> labels = new LinkedHashSet<>();
        for (Post p : posts) {
            if (a == null || p.owner.equals(a.aya)) {
                for (Map<String, Object> photo : p.photos) {
                    for (Object tag : (List<?>) photo.get("taglst")) {
                        Object label = tag instanceof Map ? ((Map<?, ?>) tag).get("label") : null;
                        if (label != null) {
                            labels.add(label.toString());
                        }
                    }
                }
            }
        }
        return ok("label", new ArrayList<>(labels));
    }

    /** get_picwithlabel: the photos whose tags carry the label (a brand), with the brand's followers. */
    private Object picsWithLabel(HttpApi.Req r) {
        Backend.Account a = user(r, "aya");
        String label = r.get("tag", "");
        List<Object> pics = new ArrayList<>();
        for (Post p : posts) {
            for (Map<String, Object> photo : p.photos) {
                for (Object tag : (List<?>) photo.get("taglst")) {
                    if (tag instanceof Map && label.equals(((Map<?, ?>) tag).get("label"))) {
                        Map<String, Object> pic = new LinkedHashMap<>(photo);
                        pic.put("usrinfo", m("nn", who(p.owner).get("nn")));
                        pics.add(pic);
                        break;
                    }
                }
            }
        }
        List<Object> fans = new ArrayList<>();
        for (Backend.Account x : b.accounts) {
            if (x.brandFollows.contains(label)) {
                fans.add(m("photo", x.photo, "sex", x.sex));
            }
        }
        return ok("isbrand", "1", "isfollowed", a != null && a.brandFollows.contains(label) ? "1" : "0",
                "brandinfo", m("nn", label, "description", "", "icon", "", "bg", ""),
                "befollowlst", m("flst", fans, "fcnt", String.valueOf(fans.size())),
                "piccnt", String.valueOf(pics.size()), "sharecnt", "0", "piclst", pics);
    }

    // ---- collections ----

    /** up_mystore: the JSON AyaRecord {aya, Type, storedata{origin, contents, pic, ...}}. */
    private Object addStore(HttpApi.Req r) {
        Backend.Account a = user(r, "aya");
        if (a == null || r.json == null) {
            return fail("10000");
        }
        JsonObject data = r.json.has("storedata") && r.json.get("storedata").isJsonObject()
                ? r.json.getAsJsonObject("storedata") : new JsonObject();
        String id = newId();
        Map<String, Object> item = m("storeid", id, "typeid", str(r.json, "Type"), "contents", str(data, "contents"),
                "pic", str(data, "pic"), "width", str(data, "width"), "heigh", str(data, "heigh"),
                "duration", str(data, "duration"), "size", str(data, "size"), "longitude", str(data, "longitude"),
                "latitude", str(data, "latitude"), "time", date(System.currentTimeMillis())); // StoreItemAdapter parses a date
        Backend.Account origin = b.find(str(data, "origin"));
        item.put("userinfo", who(origin != null ? origin.aya : a.aya));
        // a collected article (type 5) names its blog in "contents"; "origin" is its owner
        Post src = "5".equals(str(r.json, "Type")) ? postsById.get(str(data, "contents")) : null;
        if (src != null) {
            item.put("bloginfo", m("srcblogid", src.id, "title", src.title, "context", src.context, "pic", src.pic,
                    "source", src.source, "siteid", src.site, "srctype", src.srctype, "articleurl", "",
                    "indexinfo", m("type", src.site != null ? "1" : "0")));
        }
        List<Map<String, Object>> list = stores.get(a.aya);
        if (list == null) {
            list = new ArrayList<>();
            stores.put(a.aya, list);
        }
        list.add(0, item);
        return ok("storeid", id);
    }

    private Object getStore(HttpApi.Req r) {
        Backend.Account a = user(r, "aya");
        if (a == null) {
            return fail("10001");
        }
        List<Map<String, Object>> list = stores.get(a.aya);
        return ok("storelist", list == null ? new ArrayList<>() : list);
    }

    private Object cancelStore(HttpApi.Req r) {
        Backend.Account a = user(r, "aya");
        List<Map<String, Object>> list = a == null ? null : stores.get(a.aya);
        if (list != null) {
            for (Map<String, Object> item : list) {
                if (item.get("storeid").equals(r.get("storeid"))) {
                    list.remove(item);
                    return ok("storelist", list);
                }
            }
        }
        return fail("10000");
    }

    // ---- nearby and shake ----

    private static double distance(double[] x, double[] y) {
        double dLat = Math.toRadians(y[0] - x[0]);
        double dLon = Math.toRadians(y[1] - x[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(x[0]))
                * Math.cos(Math.toRadians(y[0])) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /**
     * show (nearby people) and yao (shake): the JSON NearPeopleRequest {jid, latitude, longitude}
     * records where the caller is; show lists everyone else within 50 km, yao those who shook in
     * the last 30 seconds, nearest first.
     */
    private Object nearby(HttpApi.Req r, boolean shake) {
        Backend.Account me = user(r, "jid", "aya");
        if (me == null) {
            return fail("10001");
        }
        final double[] here = {Double.parseDouble(r.get("latitude", "0")), Double.parseDouble(r.get("longitude", "0"))};
        long now = System.currentTimeMillis();
        positions.put(me.aya, here);
        if (shake) {
            shakes.put(me.aya, now);
        }
        List<Object[]> found = new ArrayList<>();
        for (Map.Entry<String, double[]> e : positions.entrySet()) {
            Backend.Account a = b.find(e.getKey());
            if (a == me || a == null) {
                continue;
            }
            Long when = shakes.get(a.aya);
            double d = distance(here, e.getValue());
            if (shake ? when != null && now - when < 30000 : d < 50000) {
                found.add(new Object[]{d, a});
            }
        }
        Collections.sort(found, new java.util.Comparator<Object[]>() {
            public int compare(Object[] x, Object[] y) {
                return Double.compare((Double) x[0], (Double) y[0]);
            }
        });
        List<Object> list = new ArrayList<>();
        for (Object[] f : found) {
            Backend.Account a = (Backend.Account) f[1];
            double[] pos = positions.get(a.aya);
            Map<String, Object> u = HttpApi.brief(a);
            u.put("gps", new String[]{String.valueOf(pos[0]), String.valueOf(pos[1]), String.valueOf(Math.round((Double) f[0]))});
            list.add(u);
        }
        return ok("body", list);
    }

    /** getfriendpos: the caller's friends with a known position. */
    private Object friendPositions(HttpApi.Req r) {
        Backend.Account me = user(r, "jid", "aya");
        if (me == null) {
            return fail("10001");
        }
        if (r.get("latitude") != null) {
            positions.put(me.aya, new double[]{Double.parseDouble(r.get("latitude")),
                    Double.parseDouble(r.get("longitude", "0"))});
        }
        List<Object> list = new ArrayList<>();
        for (String aya : me.friends) {
            double[] pos = positions.get(aya);
            Backend.Account a = b.find(aya);
            if (pos != null && a != null) {
                Map<String, Object> u = HttpApi.brief(a);
                u.put("gps", new double[]{pos[0], pos[1]});
                list.add(u);
            }
        }
        return ok("body", list);
    }

    // ---- ads, invitations and red envelopes ----

    /** clickad/lookad/regad: each look, click or registration earns the user 0.01. */
    private Object adIncome(HttpApi.Req r, String call) {
        Backend.Account a = user(r, "usrid");
        if (a == null || r.get("adid") == null) {
            return fail("10000");
        }
        double earned = 0.01;
        credit(a, earned, "ad " + r.get("adid"));
        // the app shows "income" as what this look, click or registration earned
        return ok("amount", String.valueOf(a.wallet.balance), "income", String.valueOf(earned));
    }

    /** rubricate: an invitation code (the inviter's aya) checked with the app's signed api key. */
    private Object invitation(HttpApi.Req r) {
        Backend.Account a = user(r, "usrid");
        Backend.Account inviter = user(r, "code");
        if (a == null || inviter == null || inviter == a
                || !sign("5984f3755a2b82d9564807c0f23dc01afd330c33a8c51baf").equals(r.get("apikey"))) {
            return fail("This invitation code is not valid");
        }
        if (a.settings.containsKey("invited_by")) {
            return fail("You have already entered an invitation code");
        }
        a.settings.put("invited_by", inviter.aya);
        credit(inviter, 1, "invitation");
        return ok("amount", "1", "income", String.valueOf(inviter.wallet.balance));
    }

    private boolean redBagSigned(HttpApi.Req r) {
        return sign("YOUR_WALLET_KEY").equals(r.get("sign"));
    }

    private Ad nextAd(Backend.Account a) {
        for (Ad ad : ads) {
            if (!a.settings.containsKey("ad:" + ad.id)) {
                return ad;
            }
        }
        return null;
    }

    private Object redBag(HttpApi.Req r) {
        Backend.Account a = user(r, "usrid");
        if (a == null || !redBagSigned(r)) {
            return fail("10000");
        }
        Ad ad = nextAd(a);
        // 160004: an ad to watch for "counter" seconds; 160005: every envelope taken; 160001: no ad
        String code = ad != null ? "160004" : ads.isEmpty() ? "160001" : "160005";
        return ok("adinfo", adInfo(ad), "counter", ad == null ? 0 : ad.seconds, "rescode", code);
    }

    /** The app reads adinfo/nextad unconditionally: an empty one stands for none. */
    private static Map<String, Object> adInfo(Ad ad) {
        return ad == null ? m("adid", "", "pic", "") : m("adid", ad.id, "pic", ad.pic);
    }

    private int remaining(Backend.Account a) {
        int n = 0;
        for (Ad ad : ads) {
            n += a.settings.containsKey("ad:" + ad.id) ? 0 : 1;
        }
        return n;
    }

    /** crb: opens the red envelope of ad adid once; its money goes to the wallet. */
    private Object grabRedBag(HttpApi.Req r) {
        Backend.Account a = user(r, "usrid");
        if (a == null || !redBagSigned(r)) {
            return fail("10000");
        }
        Ad ad = null;
        for (Ad x : ads) {
            if (x.id.equals(r.get("adid"))) {
                ad = x;
            }
        }
        if (ad == null || a.settings.containsKey("ad:" + ad.id)) {
            return fail("10011");
        }
        a.settings.put("ad:" + ad.id, String.valueOf(ad.money));
        credit(a, ad.money, "red envelope " + ad.id);
        Ad next = nextAd(a);
        return ok("money", String.format(Locale.US, "%.2f", ad.money), "counter", next == null ? 0 : next.seconds,
                "rescode", "160000", "hasnext", remaining(a), "nextad", adInfo(next));
    }

    private Object redBagRecords(HttpApi.Req r) {
        Backend.Account a = user(r, "usrid");
        if (a == null || !redBagSigned(r)) {
            return fail("10000");
        }
        List<Object> list = new ArrayList<>();
        double total = 0;
        for (Backend.Account x : b.accounts) {
            double sum = 0;
            for (Map.Entry<String, String> e : x.settings.entrySet()) {
                if (e.getKey().startsWith("ad:")) {
                    sum += Double.parseDouble(e.getValue());
                }
            }
            // money in cents, as gmi sends it
            sum = Math.round(sum * 100) / 100.0;
            if (sum > 0) {
                list.add(m("money", sum, "usrinfo", m("photo", x.photo, "aya", x.aya, "nn", x.nn)));
            }
            if (x == a) {
                total = sum;
            }
        }
        Collections.sort(list, new java.util.Comparator<Object>() {
            public int compare(Object x, Object y) {
                return Double.compare((Double) ((Map<?, ?>) y).get("money"), (Double) ((Map<?, ?>) x).get("money"));
            }
        });
        return ok("detail", list, "money", total);
    }

    private void credit(Backend.Account a, double amount, String what) {
        a.wallet.balance += amount;
        a.wallet.incomes.add(0, m("id", newId(), "money", String.format(Locale.US, "%.2f", amount), "time", date(System.currentTimeMillis()),
                "what", what));
    }

    // ---- wallet ----

    /** The app's own signing (core/encrypt/WalletEncrypt, native library "Encrypt"). */
    static String sign(String text) {
        return WalletEncrypt.encrypt(text);
    }

    private Backend.Account walletUser(HttpApi.Req r) {
        String id = r.get("usrid");
        Backend.Account a = b.find(id);
        if (a == null && id != null) {
            for (Backend.Account x : b.accounts) {
                if (id.equals(sign(x.aya)) || id.equals(sign(x.jid))) {
                    return x;
                }
            }
        }
        return a;
    }

    /** A new sign for this account, kept under its kind: "pwd " (vpp), "th " (th), "code PHONE " (ssc, resetpwd_ssc). */
    private String issue(Backend.Account a, String kind) {
        String s = UUID.randomUUID().toString().replace("-", "");
        a.wallet.signs.add(kind + s);
        return s;
    }

    /**
     * A signed call is valid when its "sign" is WalletEncrypt(value + S) for a sign S of the given
     * kind that this account was given, value being what the app signs for that call. An SMS sign
     * is of kind "sms " once vc has checked the code sent with it.
     */
    private boolean signed(Backend.Account a, HttpApi.Req r, String kind, String value) {
        for (String s : a.wallet.signs) {
            if (s.startsWith(kind) && sign(value + s.substring(kind.length())).equals(r.get("sign"))) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> card(Backend.Account a, String num) {
        for (Map<String, Object> c : a.wallet.cards) {
            if (c.get("cardnum").equals(num)) {
                return c;
            }
        }
        return null;
    }

    private Map<String, Object> newCard(HttpApi.Req r) {
        String num = r.get("cardnum", "");
        return m("cardnum", num, "lastnum", num.length() > 4 ? num.substring(num.length() - 4) : num,
                "cardtype", r.get("cardtype", "0"), "bankname", r.get("bankname", ""), "bcode", r.get("bankcode", ""),
                "cardname", r.get("cardname", ""), "cardid", r.get("cardid", ""), "phone", r.get("phone", ""),
                "limitdate", r.get("limitdate", ""));
    }

    /**
     * One page (newest first) of posts or rows: reqlen of them after the one whose id is offset
     * ("-1" or unknown: the top).
     */
    private static <T> List<T> slice(List<T> list, HttpApi.Req r) {
        String offset = r.get("offset", "-1");
        int from = 0;
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            if (String.valueOf(o instanceof Post ? ((Post) o).id : ((Map<?, ?>) o).get("id")).equals(offset)) {
                from = i + 1;
            }
        }
        int len = r.num("reqlen", 20);
        return new ArrayList<T>(list.subList(Math.min(from, list.size()), Math.min(list.size(), from + len)));
    }

    private Object wallet(String call, HttpApi.Req r) {
        Backend.Account a = walletUser(r);
        if (a == null) {
            return fail("10001");
        }
        Backend.Wallet w = a.wallet;
        switch (call) {
            case "gb":
                return ok("balance", String.format(Locale.US, "%.2f", w.balance));
            case "gmi": {
                // totals by kind, and the month-by-month chart (time "yyyy-MM")
                double total = 0, ads = 0, envelopes = 0;
                Map<String, Double> months = new java.util.TreeMap<>();
                for (Map<String, Object> i : w.incomes) {
                    double money = Double.parseDouble((String) i.get("money"));
                    String what = String.valueOf(i.get("what"));
                    total += money;
                    ads += what.startsWith("ad ") ? money : 0;
                    envelopes += what.startsWith("red envelope") ? money : 0;
                    String month = ((String) i.get("time")).substring(0, 7);
                    months.put(month, (months.containsKey(month) ? months.get(month) : 0) + money);
                }
                List<Object> chart = new ArrayList<>();
                for (Map.Entry<String, Double> e : months.entrySet()) {
                    chart.add(m("time", e.getKey(), "money", String.format(Locale.US, "%.2f", e.getValue())));
                }
                return ok("balance", String.format(Locale.US, "%.2f", w.balance), "tincome", String.format(Locale.US, "%.2f", total),
                        "sincome", String.format(Locale.US, "%.2f", ads), "rincome", envelopes,
                        "income", String.format(Locale.US, "%.2f", total - ads - envelopes), "incomelst", chart);
            }
            case "getincome": case "getsincome":
                return ok("incomedetail", slice(w.incomes, r));
            case "gtr":
                return ok("tradelst", slice(w.trades, r));
            case "grbd": {
                if (!redBagSigned(r)) {
                    return fail("10000");
                }
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> i : w.incomes) {
                    if (String.valueOf(i.get("what")).startsWith("red envelope")) {
                        list.add(m("date", i.get("time"), "money", i.get("money")));
                    }
                }
                return ok("detail", list);
            }
            case "gbbc":
                return ok("cardlst", w.cards);
            case "gsci": {
                Map<String, Object> c = card(a, r.get("cardnum", ""));
                return c == null ? fail("10012") : ok("cardinfo", c);
            }
            case "gui":
                return ok("usrinfo", w.realName == null ? null : m("cardname", w.realName, "phone", w.phone, "cardid", w.certId));
            case "vpp":
                if (w.payPwd == null || !w.payPwd.equals(r.get("paypwd"))) {
                    return fail("10013");
                }
                return ok("sign", issue(a, "pwd "));
            case "ssc": case "resetpwd_ssc": {
                // a code by SMS to the card's phone; the sign replied serves once vc has checked the code.
                // ssc signs the card number, alone for the first card, with the sign of vpp for another.
                String phone = r.get("phone", w.phone);
                String cardnum = r.get("cardnum", "");
                if (call.equals("ssc") && !("1".equals(r.get("isfirst")) ? signed(a, r, "pwd ", cardnum)
                        : sign(cardnum).equals(r.get("sign")))) {
                    return fail("10014");
                }
                String c = String.format("%06d", random.nextInt(1000000));
                if (phone != null) {
                    b.smsCodes.put(phone, c);
                }
                return ok("sign", issue(a, "code " + phone + " "));
            }
            case "vc": {
                String phone = r.get("phone", "");
                String c = b.smsCodes.get(phone);
                if (c == null || !c.equals(r.get("ac"))) {
                    return fail("10006");
                }
                for (String s : new ArrayList<>(w.signs)) {
                    if (s.startsWith("code " + phone + " ")) {
                        w.signs.remove(s);
                        w.signs.add("sms " + s.substring(("code " + phone + " ").length()));
                    }
                }
                return ok();
            }
            case "bbc": case "safe_bbc": case "resetpwd_bbc": {
                if (!signed(a, r, "sms ", r.get("cardnum", "")) || r.get("cardnum") == null) {
                    return fail("10014");
                }
                Map<String, Object> c = card(a, r.get("cardnum"));
                if (c == null) {
                    w.cards.add(newCard(r));
                }
                if (r.get("cardname") != null && !call.equals("safe_bbc")) {
                    w.realName = r.get("cardname");
                    w.certId = r.get("cardid", w.certId);
                    w.phone = r.get("phone", w.phone);
                }
                if (r.get("paypwd") != null && (w.payPwd == null || call.equals("resetpwd_bbc"))) {
                    w.payPwd = r.get("paypwd");
                }
                return ok();
            }
            case "setpwd":
                if (!signed(a, r, "pwd ", r.get("paypwd", "")) || r.get("paypwd") == null) {
                    return fail("10014");
                }
                w.payPwd = r.get("paypwd");
                return ok();
            case "ubbc": {
                Map<String, Object> c = card(a, r.get("cardnum", ""));
                if (c == null || !signed(a, r, "pwd ", r.get("cardnum", ""))) {
                    return fail("10014");
                }
                w.cards.remove(c);
                return ok();
            }
            case "th": {
                if (!signed(a, r, "pwd ", r.get("usrid", "") + r.get("bankcode", "") + r.get("cardnum", "") + r.get("amount", ""))
                        || card(a, r.get("cardnum", "")) == null) {
                    return fail("10014");
                }
                return ok("url", base + "/wallet/transfer", "sign", issue(a, "th "));
            }
            case "transfer": {
                double amount;
                try {
                    amount = Double.parseDouble(r.get("amount", ""));
                } catch (NumberFormatException e) {
                    return fail("10000");
                }
                if (!signed(a, r, "th ", r.get("cardnum", "")) || card(a, r.get("cardnum", "")) == null) {
                    return fail("10014");
                }
                if (amount <= 0 || amount > w.balance) {
                    return fail("10015");
                }
                w.balance -= amount;
                w.signs.clear();
                w.trades.add(0, m("id", newId(), "amount", String.format(Locale.US, "%.2f", amount), "status", "0",
                        "time", date(System.currentTimeMillis())));
                return ok();
            }
            default:
                return null;
        }
    }
}
