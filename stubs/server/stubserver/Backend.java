package stubserver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend servers (they cannot be had): one program on 127.0.0.1 that
 * serves the HTTP API on port 14007 (HttpApi) and XMPP on port 5222 for the domain chat.example
 * (Xmpp, Apache Vysper). All state lives in memory in this class; it is lost when the JVM ends.
 * Tests start it in-process with startOnce(); the README starts it with main().
 */
public class Backend {
    public static final String DOMAIN = "chat.example";
    public static final String MUC_DOMAIN = "conference." + DOMAIN;

    private static final String STOPPER = "stubserver.stopper";
    private static Backend instance;
    private Runnable stopper;

    final Map<String, Account> byKey = new ConcurrentHashMap<>();
    final List<Account> accounts = new ArrayList<>();
    /** Codes sent by "SMS", keyed by phone number (and by "cc phone"). */
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    final Map<String, Room> rooms = new ConcurrentHashMap<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Posts, news, collections, nearby, ads and wallet (with test helpers such as publishArticle). */
    public final Content content = new Content(this);
    private int nextNumber = 10000000;
    HttpApi http;
    Xmpp xmpp;

    /**
     * Starts both servers and returns the running backend; later calls return the same one. A
     * class loader of its own (a Robolectric sandbox next to plain JUnit tests) gets a backend of
     * its own: the other one is stopped first, as both need the same ports.
     */
    public static synchronized Backend startOnce() {
        Object running = System.getProperties().get(STOPPER);
        if (instance != null && running == instance.stopper) {
            return instance;
        }
        if (running instanceof Runnable) {
            ((Runnable) running).run();
        }
        final Backend b = new Backend();
        // The stopped backend may hold its ports a little longer (its stop runs aside): try again
        // for up to 10 s, releasing what did start each time.
        for (int attempt = 0; ; attempt++) {
            try {
                b.http = new HttpApi(b);
                b.http.start();
                b.xmpp = new Xmpp(b);
                b.xmpp.start(keystore());
                break;
            } catch (Exception e) {
                if (b.http != null) {
                    b.http.stop();
                }
                if (attempt == 20) {
                    throw new IllegalStateException("backend stand-in failed to start", e);
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    throw new IllegalStateException(ie);
                }
            }
        }
        b.stopper = new Runnable() {
            public void run() {
                b.http.stop();
                b.xmpp.stop();
            }
        };
        System.getProperties().put(STOPPER, b.stopper);
        instance = b;
        return b;
    }

    private static File keystore() {
        String path = System.getProperty("xmpp.keystore");
        return new File(path != null ? path : "target/tls/server.jks");
    }

    public static void main(String[] args) throws Exception {
        startOnce();
        System.out.println("backend stand-in: HTTP on 127.0.0.1:" + HttpApi.PORT + ", XMPP on 127.0.0.1:5222 ("
                + DOMAIN + ")");
        Thread.currentThread().join();
    }

    // ---- test-only accessors ----

    /** The last code sent by SMS to this phone number (any country code), or null. */
    public String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The account found by phone, aya, jid or token; null when there is none. */
    public Account account(String key) {
        return key == null ? null : byKey.get(key);
    }

    /** Registers an account directly, as the app's registration would; returns it. */
    public synchronized Account createAccount(String cc, String phone, String md5Password, String nickname) {
        Account a = newAccount(cc, phone, newJid(), md5Password);
        a.nn = nickname;
        return a;
    }

    // ---- state ----

    synchronized String newNumber() {
        return String.valueOf(++nextNumber);
    }

    String newJid() {
        return "u" + newNumber();
    }

    synchronized Account newAccount(String cc, String phone, String jid, String pwd) {
        Account a = new Account();
        a.cc = cc == null ? "86" : cc;
        a.phone = phone;
        a.jid = jid;
        a.aya = newNumber();
        a.pwd = pwd;
        a.token = UUID.randomUUID().toString().replace("-", "");
        a.ctime = System.currentTimeMillis();
        accounts.add(a);
        // XMPP log-in checks these accounts directly (Xmpp.Accounts)
        index(a);
        return a;
    }

    void index(Account a) {
        byKey.put(a.aya, a);
        byKey.put(a.jid, a);
        byKey.put(a.jid + "@" + DOMAIN, a);
        byKey.put(a.token, a);
        if (a.phone != null) {
            byKey.put(a.phone, a);
            byKey.put(a.cc + " " + a.phone, a);
        }
    }

    /** The first account named by any of the given values (aya, jid, phone, token). */
    Account find(String... keys) {
        for (String k : keys) {
            if (k != null) {
                Account a = byKey.get(k);
                if (a == null && k.contains("@")) {
                    a = byKey.get(k.substring(0, k.indexOf('@')));
                }
                if (a != null) {
                    return a;
                }
            }
        }
        return null;
    }

    /** One registered user. */
    public static class Account {
        public String jid, aya, cc, phone, pwd, token, email, qrcode;
        public String nn = "", photo = "", sex = "1", dob = "", region = "", signature = "", bg = "";
        public long ctime;
        /** "1" when others must send a friend request first (the "verify" privacy switch). */
        public String needReq = "0";
        /** "0" for a person (FollowActivity, StoreItemAdapter), "1" for a public account that publishes articles. */
        public String usrtype = "0", description = "";
        final Map<String, String> settings = new ConcurrentHashMap<>();
        final Set<String> friends = new LinkedHashSet<>();
        final Map<String, String> remarks = new LinkedHashMap<>();
        final Map<String, String> groups = new LinkedHashMap<>();
        final Map<String, String> friendGroup = new LinkedHashMap<>();
        String order = "";
        int nextGroup = 1;
        /** select lists by select_id: 0 blacklist, 1 posts I don't watch, 2 who may not see mine. */
        final Map<String, Set<String>> selects = new HashMap<>();
        final Set<String> follows = new LinkedHashSet<>();
        final Set<String> brandFollows = new LinkedHashSet<>();
        final Wallet wallet = new Wallet();

        Set<String> select(String id) {
            Set<String> s = selects.get(id);
            if (s == null) {
                s = new LinkedHashSet<>();
                selects.put(id, s);
            }
            return s;
        }

        public Set<String> getFriends() {
            return friends;
        }
    }

    /** A chat room made through the hc:room_new IQ. */
    static class Room {
        String id, name, admin;
        boolean priv;
        final Map<String, String> members = new LinkedHashMap<>();
    }

    /** Wallet state of one account. */
    static class Wallet {
        double balance;
        String payPwd;
        final List<Map<String, Object>> cards = new ArrayList<>();
        final List<Map<String, Object>> trades = new ArrayList<>();
        final List<Map<String, Object>> incomes = new ArrayList<>();
        String realName, certId, phone;
        /** Signs handed out by vpp, ssc, resetpwd_ssc and th, for the signed calls that follow. */
        final Set<String> signs = new LinkedHashSet<>();
    }
}
