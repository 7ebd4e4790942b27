/*
 * Runs an embedded Vysper XMPP server whose accounts and group rooms live in the shared Backend
 * object. start wires the account storage, the loopback endpoint and TLS, starts the server, cuts
 * Vysper's relay and session thread pools to one thread by reflection, and only then adds the
 * ping, MUC and hc modules. The hc IQ handlers change rooms or answer undo and uuid requests while
 * holding the Backend's lock, then reply with a result or an item-not-found error. Their effects
 * reach users as JSON notices relayed as normal messages, and a removed member also gets a 307
 * unavailable presence. DIGEST-MD5 stores its nonce and the verified entity as session attributes,
 * which carry it from the challenge through the client's response to the final empty response.
 */
package stubserver;

import com.google.gson.reflect.TypeToken;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.DefaultWriteRequest;
import org.apache.mina.core.write.WriteRequest;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.storage.OpenStorageProviderRegistry;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLText;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.authorization.AuthorizationResponses;
import org.apache.vysper.xmpp.authorization.Plain;
import org.apache.vysper.xmpp.authorization.SASLMechanism;
import org.apache.vysper.xmpp.authorization.UserAuthorization;
import org.apache.vysper.xmpp.delivery.failure.DeliveredToOfflineReceiverException;
import org.apache.vysper.xmpp.delivery.failure.DeliveryException;
import org.apache.vysper.xmpp.delivery.failure.DeliveryFailureStrategy;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.delivery.StanzaRelayBroker;
import org.apache.vysper.xmpp.delivery.inbound.DeliveringInternalInboundStanzaRelay;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.modules.core.sasl.handler.AbstractSASLHandler;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.MUCModule;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.Conference;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.Occupant;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.Room;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.RoomType;
import org.apache.vysper.xmpp.modules.extension.xep0119_xmppping.XmppPingModule;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.MemoryOfflineStorageProvider;
import org.apache.vysper.xmpp.modules.roster.persistence.MemoryRosterManager;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceURIs;
import org.apache.vysper.xmpp.protocol.QueuedStanzaProcessor;
import org.apache.vysper.xmpp.protocol.ResponseStanzaContainer;
import org.apache.vysper.xmpp.protocol.ResponseStanzaContainerImpl;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.MessageStanza;
import org.apache.vysper.xmpp.stanza.PresenceStanza;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's XMPP server (core/smack, domain chat.example): Apache Vysper on
 * 127.0.0.1:5222 with STARTTLS required and SASL DIGEST-MD5 or PLAIN against the HTTP accounts (the
 * password is the account's MD5 password hash or its log-in token), roster, ping, offline messages, MUC
 * on conference.chat.example, and the app's own IQs (core/iq): hc:room_new, hc:sroom_new,
 * hc:room_add, hc:room_remove, hc:room_quit, hc_undo_message and hc:uuid_get. Their effects
 * reach the members as the JSON notices core/xmpp/PacketParser reads (muc_new, muc_add,
 * muc_remove, muc_quit, 701, 702), sent as normal messages and kept offline when needed, and
 * as the "307" unavailable presence a removed room member gets.
 */
class Xmpp {
    static final String[] NAMESPACES = {"hc:room_new", "hc:sroom_new", "hc:room_add", "hc:room_remove",
            "hc:room_quit", "hc_undo_message", "hc:uuid_get"};

    private final Backend b;
    private XMPPServer server;
    private Conference conference;

    Xmpp(Backend backend) {
        b = backend;
    }

    void start(File keystore) throws Exception {
        server = new XMPPServer(Backend.DOMAIN);
        server.setSASLMechanisms(Arrays.<SASLMechanism>asList(new DigestMd5(), new Plain()));
        OpenStorageProviderRegistry reg = new OpenStorageProviderRegistry();
        reg.add(new Accounts());
        reg.add(new MemoryRosterManager());
        reg.add(new MemoryOfflineStorageProvider());
        server.setStorageProviderRegistry(reg);
        server.addEndpoint(new LoopbackEndpoint());
        server.setTLSCertificateInfo(keystore, "changeit");
        server.start();
        inOrder();
        server.addModule(new XmppPingModule());
        conference = new Conference("conference");
        server.addModule(new MUCModule("conference", conference));
        server.addModule(new HotchatModule());
    }

    void stop() {
        // On unbind Mina waits for every open session to close, which can hang once the other
        // side is gone; the port is free before that wait, so the stop runs aside for at most 2 s.
        Thread stopper = new Thread(new Runnable() {
            public void run() {
                server.stop();
            }
        }, "xmpp-stop");
        stopper.setDaemon(true);
        stopper.start();
        try {
            stopper.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static String node(String jid) {
        int at = jid.indexOf('@');
        return at < 0 ? jid : jid.substring(0, at);
    }

    static Entity user(String jid) {
        return EntityImpl.parseUnchecked(node(jid) + "@" + Backend.DOMAIN);
    }

    static Entity roomEntity(String id) {
        return EntityImpl.parseUnchecked(node(id) + "@" + Backend.MUC_DOMAIN);
    }

    /** Sends a JSON notice as a normal message; it is stored offline when the user is away. */
    void notice(Entity from, String toJid, Map<String, Object> body) {
        // a MessageStanza, so that Vysper keeps it offline when the user is away
        Stanza msg = new MessageStanza(new StanzaBuilder("message", "jabber:client").addAttribute("from", from.getFullQualifiedName())
                .addAttribute("to", user(toJid).getFullQualifiedName()).addAttribute("type", "normal")
                .addAttribute("id", UUID.randomUUID().toString()).startInnerElement("body", "jabber:client")
                .addText(HttpApi.GSON.toJson(body)).endInnerElement().build());
        try {
            server.getServerRuntimeContext().getStanzaRelay().relay(user(toJid), msg, new DeliveryFailureStrategy() {
                public void process(Stanza failed, List<DeliveryException> errors) {
                    // DeliveredToOfflineReceiverException: kept for the next log-in
                    if (errors.size() != 1 || !(errors.get(0) instanceof DeliveredToOfflineReceiverException)) {
                        System.err.println("notice not delivered: " + errors);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Entity serverEntity() {
        return EntityImpl.parseUnchecked(Backend.DOMAIN);
    }

    /** SASL PLAIN check against the HTTP accounts: the MD5 password hash or the current token. */
    class Accounts implements UserAuthorization, AccountManagement {
        public boolean verifyCredentials(Entity jid, String password, Object credentials) {
            return verifyCredentials(jid.getNode(), password, credentials);
        }

        public boolean verifyCredentials(String username, String password, Object credentials) {
            Backend.Account a = b.account(node(username));
            return a != null && password != null && a.jid.equals(node(username))
                    && (password.equalsIgnoreCase(a.pwd) || password.equals(a.token));
        }

        public void addUser(Entity username, String password) {
            Backend.Account a = b.account(username.getNode());
            if (a == null) {
                b.newAccount(null, null, username.getNode(), password);
            }
        }

        public void changePassword(Entity username, String password) {
            Backend.Account a = b.account(username.getNode());
            if (a != null) {
                a.pwd = password;
            }
        }

        public boolean verifyAccountExists(Entity jid) {
            Backend.Account a = b.account(jid.getNode());
            return a != null && a.jid.equals(jid.getNode());
        }
    }

    static final String NONCE = "digest-md5.nonce";
    static final String VERIFIED = "digest-md5.user";

    private static Stanza sasl(String name, String text) {
        return new StanzaBuilder(name, NamespaceURIs.URN_IETF_PARAMS_XML_NS_XMPP_SASL)
                .addText(Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8))).build();
    }

    /** RFC 2831's H (raw MD5) and HEX(H), over ISO-8859-1 strings. */
    private static String h(String text) {
        try {
            return new String(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.ISO_8859_1)),
                    StandardCharsets.ISO_8859_1);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hexH(String text) {
        return HttpApi.md5(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** SASL DIGEST-MD5 (RFC 2831), which Vysper lacks: a challenge with a fresh nonce. */
    static class DigestMd5 implements SASLMechanism {
        public String getName() {
            return "DIGEST-MD5";
        }

        public Stanza started(SessionContext session, SessionStateHolder state, Stanza auth) {
            String nonce = UUID.randomUUID().toString().replace("-", "");
            session.putAttribute(NONCE, nonce);
            return sasl("challenge", "realm=\"" + Backend.DOMAIN + "\",nonce=\"" + nonce
                    + "\",qop=\"auth\",charset=utf-8,algorithm=md5-sess");
        }
    }

    /**
     * The client's DIGEST-MD5 responses: its digest is checked against the passwords PLAIN takes
     * (the MD5 password hash in either case, or the log-in token) and the server's own digest
     * (rspauth) goes back; the client's empty answer to that ends the log-in.
     */
    class DigestResponse extends AbstractSASLHandler {
        public String getName() {
            return "response";
        }

        public boolean isSessionRequired() {
            return true;
        }

        protected ResponseStanzaContainer executeWorker(Stanza stanza, SessionContext session, SessionStateHolder state) {
            String nonce = (String) session.getAttribute(NONCE);
            if (session.getAttribute(VERIFIED) != null) {
                session.setInitiatingEntity((Entity) session.getAttribute(VERIFIED));
                state.setState(SessionState.AUTHENTICATED);
                return new ResponseStanzaContainerImpl(new AuthorizationResponses().getSuccess());
            }
            Map<String, String> f = new HashMap<>();
            String text = stanza.getInnerTexts().isEmpty() ? "" : stanza.getInnerTexts().get(0).getText().trim();
            Matcher m = Pattern.compile("([\\w-]+)=(?:\"([^\"]*)\"|([^,]*))")
                    .matcher(new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8));
            while (m.find()) {
                f.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
            }
            String user = f.get("username");
            Backend.Account a = user == null ? null : b.account(node(user));
            if (nonce != null && a != null && a.jid.equals(node(user))) {
                List<String> passwords = new ArrayList<>(Arrays.asList(a.token));
                if (a.pwd != null) {
                    passwords.addAll(Arrays.asList(a.pwd.toLowerCase(), a.pwd.toUpperCase()));
                }
                String realm = f.containsKey("realm") ? f.get("realm") : "";
                String authzid = f.containsKey("authzid") ? ":" + f.get("authzid") : "";
                String tail = ":" + nonce + ":" + f.get("nc") + ":" + f.get("cnonce") + ":" + f.get("qop") + ":";
                for (String pwd : passwords) {
                    String a1 = hexH(h(user + ":" + realm + ":" + pwd) + ":" + nonce + ":" + f.get("cnonce") + authzid);
                    if (hexH(a1 + tail + hexH("AUTHENTICATE:" + f.get("digest-uri"))).equals(f.get("response"))) {
                        session.putAttribute(VERIFIED, user(user));
                        return new ResponseStanzaContainerImpl(sasl("challenge",
                                "rspauth=" + hexH(a1 + tail + hexH(":" + f.get("digest-uri")))));
                    }
                }
            }
            return new ResponseStanzaContainerImpl(new AuthorizationResponses().getFailureNotAuthorized());
        }
    }

    /**
     * Vysper processes a session's stanzas, and hands stanzas between entities (a member and a room
     * among them), on pools of threads, so a client's resource bind could overtake the stream
     * restart before it and go unanswered, and a member's leave and his join right after it could
     * reach the room reversed and leave him out: one thread each keeps every sender's stanzas in the
     * order sent (RFC 6120, 10.1).
     */
    private void inOrder() throws Exception {
        Field internal = StanzaRelayBroker.class.getDeclaredField("internalRelay");
        internal.setAccessible(true);
        Field relayPool = DeliveringInternalInboundStanzaRelay.class.getDeclaredField("executor");
        relayPool.setAccessible(true);
        Field sessionPool = QueuedStanzaProcessor.class.getDeclaredField("executor");
        sessionPool.setAccessible(true);
        for (Object pool : new Object[] {relayPool.get(internal.get(server.getServerRuntimeContext().getStanzaRelay())),
                sessionPool.get(server.getServerRuntimeContext().getStanzaProcessor())}) {
            ((ThreadPoolExecutor) pool).setCorePoolSize(1);
            ((ThreadPoolExecutor) pool).setMaximumPoolSize(1);
        }
    }

    /** Vysper's TCP endpoint binds every interface; this one binds 127.0.0.1 only. */
    static class LoopbackEndpoint implements Endpoint {
        private ServerRuntimeContext context;
        private NioSocketAcceptor acceptor;

        public void setServerRuntimeContext(ServerRuntimeContext serverRuntimeContext) {
            context = serverRuntimeContext;
        }

        public void start() throws IOException {
            acceptor = new NioSocketAcceptor();
            DefaultIoFilterChainBuilder chain = new DefaultIoFilterChainBuilder();
            chain.addLast("noDeclaration", new NoXmlDeclarationFilter());
            chain.addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
            acceptor.setFilterChainBuilder(chain);
            XmppIoHandlerAdapter adapter = new XmppIoHandlerAdapter();
            adapter.setServerRuntimeContext(context);
            acceptor.setHandler(adapter);
            acceptor.setReuseAddress(true);
            acceptor.bind(new InetSocketAddress("127.0.0.1", 5222));
        }

        public void stop() {
            acceptor.unbind();
            acceptor.dispose();
        }
    }

    /**
     * Drops the optional XML declaration Vysper writes at each stream restart: a pull parser
     * that is handed the rest of the socket (kxml, as on Android) rejects it in mid-input.
     */
    static class NoXmlDeclarationFilter extends IoFilterAdapter {
        @Override
        public void filterWrite(NextFilter next, IoSession session, WriteRequest request) throws Exception {
            Object message = request.getMessage();
            if (message instanceof IoBuffer) {
                IoBuffer buf = (IoBuffer) message;
                byte[] bytes = new byte[buf.remaining()];
                buf.mark();
                buf.get(bytes);
                buf.reset();
                String text = new String(bytes, StandardCharsets.UTF_8);
                if (text.contains("<?xml")) {
                    byte[] out = text.replaceAll("<\\?xml[^>]*\\?>", "").getBytes(StandardCharsets.UTF_8);
                    request = new DefaultWriteRequest(IoBuffer.wrap(out), request.getFuture(), request.getDestination());
                }
            }
            next.filterWrite(session, request);
        }
    }

    /** Registers one handler per hc namespace, and the one of the DIGEST-MD5 responses. */
    class HotchatModule extends DefaultModule {
        public String getName() {
            return "hotchat";
        }

        public String getVersion() {
            return "1";
        }

        @Override
        protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
            for (String ns : NAMESPACES) {
                dictionary.add(new NamespaceHandlerDictionary(ns, new HotchatIqHandler(ns)));
            }
            dictionary.add(new NamespaceHandlerDictionary(NamespaceURIs.URN_IETF_PARAMS_XML_NS_XMPP_SASL,
                    new DigestResponse()));
        }
    }

    private static String child(XMLElement action, String name) {
        List<XMLElement> list = action.getInnerElementsNamed(name);
        if (list.isEmpty()) {
            return null;
        }
        XMLText t = list.get(0).getInnerText();
        return t == null ? null : t.getText().trim();
    }

    /** One of the app's own IQs, told apart by namespace. */
    class HotchatIqHandler extends DefaultIQHandler {
        private final String ns;

        HotchatIqHandler(String ns) {
            this.ns = ns;
        }

        @Override
        protected boolean verifyNamespace(Stanza stanza) {
            return verifyInnerNamespace(stanza, ns);
        }

        @Override
        protected boolean verifyInnerElement(Stanza stanza) {
            XMLElement inner = stanza.getFirstInnerElement();
            return inner != null && ("action".equals(inner.getName()) || "query".equals(inner.getName()));
        }

        @Override
        protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext ctx, SessionContext session) {
            return handleSet(stanza, ctx, session);
        }

        @Override
        protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext ctx, SessionContext session) {
            Entity from = stanza.getFrom() != null ? stanza.getFrom() : session.getInitiatingEntity();
            XMLElement action = stanza.getFirstInnerElement();
            String uuid = null;
            boolean done;
            synchronized (b) {
                if (ns.equals("hc:uuid_get")) {
                    uuid = UUID.randomUUID().toString();
                    done = true;
                } else if (ns.equals("hc_undo_message")) {
                    done = undo(from, child(action, "msgId"), child(action, "msgTo"));
                } else {
                    done = room(from, ns, child(action, "room"), child(action, "user"));
                }
            }
            if (!done) {
                return StanzaBuilder.createIQStanza(serverEntity(), from, IQStanzaType.ERROR, stanza.getID())
                        .startInnerElement("error", "jabber:client").addAttribute("type", "cancel")
                        .startInnerElement("item-not-found", "urn:ietf:params:xml:ns:xmpp-stanzas")
                        .endInnerElement().endInnerElement().build();
            }
            StanzaBuilder reply = StanzaBuilder.createIQStanza(serverEntity(), from, IQStanzaType.RESULT, stanza.getID());
            if (uuid != null) {
                reply.startInnerElement("query", ns).addAttribute("uuid", uuid).endInnerElement();
            } else {
                reply.startInnerElement("action", ns).endInnerElement();
            }
            return reply.build();
        }
    }

    private static boolean isRoomJid(String jid) {
        return jid.contains("@" + Backend.MUC_DOMAIN) || jid.contains("@conference.");
    }

    /**
     * hc_undo_message: the target (a user, or every other member of a room) gets 702 {msgId} and
     * the sender gets 701 {msgId, msgTo}, so both sides replace the message.
     */
    private boolean undo(Entity from, String msgId, String msgTo) {
        if (msgId == null || msgTo == null) {
            return false;
        }
        String sender = from.getNode();
        if (isRoomJid(msgTo)) {
            Backend.Room room = b.rooms.get(node(msgTo));
            if (room == null) {
                return false;
            }
            for (String member : room.members.keySet()) {
                if (!member.equals(sender)) {
                    notice(roomEntity(room.id), member, HttpApi.m("type", "702", "msgId", msgId));
                }
            }
        } else {
            notice(user(sender), msgTo, HttpApi.m("type", "702", "msgId", msgId));
        }
        notice(serverEntity(), sender, HttpApi.m("type", "701", "msgId", msgId, "msgTo", msgTo));
        return true;
    }

    /**
     * Takes a member out of a room: out of the MUC occupants, and an unavailable presence with
     * status "307" from the room, on which the member's client leaves the room.
     */
    private void kick(Backend.Room room, String member) {
        String nick = room.members.remove(member);
        Room muc = conference.findRoom(roomEntity(room.id));
        if (muc != null) {
            for (Occupant o : new ArrayList<>(muc.getOccupants())) {
                if (member.equals(o.getJid().getNode())) {
                    nick = o.getNick();
                    muc.removeOccupant(o.getJid());
                }
            }
        }
        Entity from = EntityImpl.parseUnchecked(roomEntity(room.id).getFullQualifiedName() + "/"
                + (nick == null || nick.isEmpty() ? member : nick));
        Stanza presence = new PresenceStanza(new StanzaBuilder("presence", "jabber:client")
                .addAttribute("from", from.getFullQualifiedName()).addAttribute("to", user(member).getFullQualifiedName())
                .addAttribute("type", "unavailable").startInnerElement("status", "jabber:client").addText("307")
                .endInnerElement().build());
        try {
            server.getServerRuntimeContext().getStanzaRelay().relay(user(member), presence, new IgnoreFailureStrategy());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Map<String, String> members(String json) {
        Map<String, String> map = new LinkedHashMap<>();
        if (json != null && json.startsWith("{")) {
            Map<String, String> parsed = HttpApi.GSON.fromJson(json, new TypeToken<Map<String, String>>() {
            }.getType());
            for (Map.Entry<String, String> e : parsed.entrySet()) {
                map.put(node(e.getKey()), e.getValue());
            }
        } else if (json != null) {
            for (String jid : json.split("[|]")) {
                if (!jid.isEmpty()) {
                    map.put(node(jid), "");
                }
            }
        }
        return map;
    }

    /**
     * The room IQs (core/smack/RoomIqSender): room and user. A creation's owner (the creator's
     * name) is not the room's name: a new room has none until a member sets one.
     */
    private boolean room(Entity from, String ns, String roomJid, String user) {
        if (roomJid == null) {
            return false;
        }
        String sender = from.getNode();
        String id = node(roomJid);
        Backend.Room room = b.rooms.get(id);
        Entity roomEntity = roomEntity(id);
        if (ns.equals("hc:room_new") || ns.equals("hc:sroom_new")) {
            if (room == null) {
                room = new Backend.Room();
                room.id = id;
                room.admin = sender;
                room.priv = ns.equals("hc:sroom_new");
                b.rooms.put(id, room);
            }
            conference.findOrCreateRoom(roomEntity, id, RoomType.Open, RoomType.Public,
                    RoomType.NonAnonymous, RoomType.Persistent);
            room.members.put(sender, "");
            if (room.priv && b.account(sender) != null) {
                // made from the saved-groups list (CreateMultiUserChatActivity's "save"): in the
                // creator's contacts, as smuc would put it
                b.account(sender).select("room").add(id);
            }
            Map<String, String> added = members(user);
            room.members.putAll(added);
            notice(roomEntity, sender, HttpApi.m("type", "muc_new", "rid", id));
            for (String member : added.keySet()) {
                if (!member.equals(sender)) {
                    notice(roomEntity, member, HttpApi.m("type", "muc_add", "rid", id, "jid", Arrays.asList(member)));
                }
            }
            return true;
        }
        if (room == null) {
            return false;
        }
        if (ns.equals("hc:room_add")) {
            Map<String, String> added = members(user);
            added.keySet().removeAll(room.members.keySet());
            room.members.putAll(added);
            for (String member : added.keySet()) {
                notice(roomEntity, member, HttpApi.m("type", "muc_add", "rid", id, "jid", Arrays.asList(member)));
            }
            notice(roomEntity, sender, HttpApi.m("type", "muc_add", "rid", id, "jid", new ArrayList<>(added.keySet())));
            return true;
        }
        if (ns.equals("hc:room_quit")) {
            // the quitter's client tells the others (GroupDataEvent) and leaves locally
            if (room.members.remove(sender) == null) {
                return false;
            }
            if (sender.equals(room.admin) && !room.members.isEmpty()) {
                room.admin = room.members.keySet().iterator().next();
            }
            notice(roomEntity, sender, HttpApi.m("type", "muc_quit", "rid", id));
        } else {
            if (!sender.equals(room.admin)) {
                return false;
            }
            List<String> removed = new ArrayList<>(members(user).keySet());
            removed.retainAll(room.members.keySet());
            removed.remove(sender);
            for (String member : removed) {
                kick(room, member);
            }
            // the admin's client drops them from its own room (it keeps a MemberSyncNotice row)
            notice(roomEntity, sender, HttpApi.m("type", "muc_remove", "rid", id, "jid", removed));
        }
        if (room.members.isEmpty()) {
            b.rooms.remove(id);
        }
        return true;
    }
}
