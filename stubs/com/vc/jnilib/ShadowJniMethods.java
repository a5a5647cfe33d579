package com.vc.jnilib;

import com.vc.data.contacts.PeerConference;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.contacts.PhoneDescription;
import com.vc.data.enums.CallRejectCause;
import com.vc.data.enums.ParticipantRole;
import com.vc.data.enums.PeerStatus;
import com.vc.jnilib.callbacks.LoginCallback;
import com.vc.jnilib.callbacks.TransportCallback;
import com.vc.jnilib.convention.IChatCallback;
import com.vc.jnilib.convention.ICommandCallback;
import com.vc.jnilib.convention.IConferenceCallback;
import com.vc.jnilib.convention.IContactCallback;
import com.vc.jnilib.data.ChatV2MessageJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * STAND-IN for libTrueConf.so, the native TrueConf engine that JniMethods loads, and for the TrueConf
 * server it talks to; neither can be had here. It is a Robolectric shadow of JniMethods (listed in
 * robolectric.properties), so every native method of the SDK ends here.
 *
 * <p>It keeps the engine's state statically, as one engine per process: the FSM (0 offline, 1 network,
 * 2 connected, 3 logged in, 4 call being set up, 5 in conference), the callback objects registered with
 * JniRegisterClass, the own id and name, and the current call. The server is a directory of accounts
 * (addAccount) and conferences (addConference): a host is served when it has an account.
 * On each request it answers and then fires, from its own worker thread, the callbacks the real engine fires,
 * in the same order, so the SDK's own classes compute every result. What a remote peer does (accept, reject,
 * not answer, invite, write, ask to record...) are the static methods under "remote side".
 */
@Implements(JniMethods.class)
public class ShadowJniMethods {

    private static final String TAG_CONFERENCE = "com.trueconf.videochat.VSJActivityConferenceHelper";
    private static final String TAG_CHAT = "com.trueconf.videochat.VSJActivityChatHelper";
    private static final String TAG_CONTACTS = "com.trueconf.videochat.VSJActivityContactsManager";
    private static final String TAG_COMMAND = "com.trueconf.videochat.VSJActivityCommandHelper";
    private static final String TAG_LOGIN = "com.trueconf.videochat.VSJActivityLoginHelper";
    private static final String TAG_TRANSPORT = "com.trueconf.videochat.VSJActivityTransportHelper";

    private static final int FSM_OFFLINE = 0, FSM_NETWORK = 1, FSM_CONNECTED = 2, FSM_LOGGED_IN = 3,
            FSM_CALLING = 4, FSM_CONFERENCE = 5;
    private static final int CONFERENCE_ID = 1;
    private static final int AUDIO_RATE = 16000;
    // conference types as the engine reports them (ConferenceCallback.InviteConferenceType)
    private static final int CT_PRIVATE = 0, CT_MULTISTREAM = 5;

    private static final class Account {
        final String login, host, password, name;
        int status = PeerStatus.ONLINE.toInt();
        String phone;

        Account(String login, String host, String password, String name) {
            this.login = login;
            this.host = host;
            this.password = password;
            this.name = name;
        }

        String id() {
            return login + "@" + host;
        }
    }

    private static final class Conference {
        final String id, owner;
        final int type, subType;
        final List<String> participants = new ArrayList<>();

        Conference(String id, String owner, int type, int subType) {
            this.id = id;
            this.owner = owner;
            this.type = type;
            this.subType = subType;
        }
    }

    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, Conference> conferences = new LinkedHashMap<>();
    private static final Map<String, Object> callbacks = new LinkedHashMap<>();
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "stand-in engine");
        t.setDaemon(true);
        return t;
    });

    private static int fsm;
    private static String host = "";
    private static int port;
    private static String pendingHost;
    private static int pendingPort;
    private static Account me;

    private static String callPeer;
    private static Conference conference;
    private static boolean incoming;
    private static int conferenceType = -1;
    private static final List<String> participants = new ArrayList<>();
    private static final List<String> podium = new ArrayList<>();

    // ---------------------------------------------------------------------------------------------------
    // The server's directory: what the example or a test sets up
    // ---------------------------------------------------------------------------------------------------

    /** Registers an account "login@host" with its password and display name; its host is then served. */
    public static synchronized void addAccount(String id, String password, String displayName) {
        String[] parts = id.split("@", 2);
        Account account = new Account(parts[0], parts.length > 1 ? parts[1] : "", password, displayName);
        accounts.put(account.id().toLowerCase(), account);
    }

    public static void addConference(String id, String ownerId, String... participantIds) {
        addConference(id, CT_MULTISTREAM, 0, ownerId, participantIds);
    }

    /** Registers a group conference of an engine type (e.g. 2 public) and sub-type (0 symmetric ... 2 role). */
    public static synchronized void addConference(String id, int type, int subType, String ownerId,
                                                  String... participantIds) {
        Conference c = new Conference(id, ownerId, type, subType);
        Collections.addAll(c.participants, participantIds);
        conferences.put(id, c);
    }

    /** What the SDK asked of the engine that a remote side would see, e.g. "KickPeer bob@host". */
    public static List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Waits until the engine's worker has fired every callback it owes. */
    public static void drain() {
        try {
            worker.submit(() -> { }).get(60, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException("engine worker is stuck", e);
        }
    }

    private static synchronized int fsmState() {
        return fsm;
    }

    // ---------------------------------------------------------------------------------------------------
    // Remote side
    // ---------------------------------------------------------------------------------------------------

    public static void peerAccepts() {
        final String peer;
        synchronized (ShadowJniMethods.class) {
            if (fsm != FSM_CALLING || incoming || callPeer == null) {
                throw new IllegalStateException("no outgoing call is ringing");
            }
            peer = callPeer;
            conferenceType = CT_PRIVATE;
            participants.clear();
            participants.add(peer);
        }
        fire(() -> {
            conference().OnAcceptReceived(utf8(peer), utf8(nameOf(peer)));
            conference().OnConferenceCreated(CONFERENCE_ID);
            conference().OnRequestCreateAudio(true, AUDIO_RATE);
            startMedia();
        });
    }

    /** With timeout, the peer of the outgoing call does not answer in time. */
    public static void peerRejects(boolean timeout) {
        final String peer;
        synchronized (ShadowJniMethods.class) {
            if (fsm != FSM_CALLING || incoming || callPeer == null) {
                throw new IllegalStateException("no outgoing call is ringing");
            }
            peer = callPeer;
            clearCall();
        }
        int cause = (timeout ? CallRejectCause.REJECTED_BY_TIMEOUT : CallRejectCause.REJECTED_BY_PARTICIPANT).toInt();
        fire(() -> {
            conference().OnRejectReceived(utf8(peer), utf8(nameOf(peer)), cause);
            setFsm(FSM_LOGGED_IN);
        });
    }

    public static void peerInvites(String peerId) {
        final Account peer;
        synchronized (ShadowJniMethods.class) {
            peer = find(peerId);
            if (fsm != FSM_LOGGED_IN || peer == null) {
                throw new IllegalStateException("cannot be invited: fsm " + fsm + ", peer " + peerId);
            }
            callPeer = peer.id();
            incoming = true;
        }
        fire(() -> {
            setFsm(FSM_CALLING);
            conference().OnInviteReceived(utf8(peer.id()), utf8(peer.name), utf8(""), CT_PRIVATE, true);
        });
    }

    public static void peerWrites(String peerId, String text) {
        final String from = find(peerId).id();
        final String to = me.id();
        fire(() -> chat().OnChatMessageReceived(new ChatV2MessageJni(System.nanoTime(), 0, utf8(from), utf8(from),
                utf8(to), utf8(text), System.currentTimeMillis(), 2, null, 0)));
    }

    public static void peerAsksToRecord(String peerId) {
        final String from = find(peerId).id();
        fire(() -> chat().OnRecordRequestReceived(utf8(from)));
    }

    public static synchronized void setPhone(String peerId, String phone) {
        find(peerId).phone = phone;
    }

    /** The server adds the account to the own address book (e.g. the administrator did). */
    public static void contactArrives(String peerId) {
        final Account peer = find(peerId);
        fire(() -> contacts().OnPeerArrived(utf8(peer.id()), utf8(peer.name), 0));
    }

    /** status: a PeerStatus int. */
    public static void setPeerStatus(String peerId, int status) {
        final Account peer;
        synchronized (ShadowJniMethods.class) {
            peer = find(peerId);
            peer.status = status;
        }
        if (fsmState() >= FSM_LOGGED_IN) {
            fire(() -> contacts().OnStatusEndUpdate(new byte[][]{utf8(peer.id())}, new byte[]{(byte) status}, false));
        }
    }

    public static void peerRequestsEntry(String peerId) {
        final String id = find(peerId).id();
        fire(() -> conference().OnRequestInviteReceived(utf8(id)));
    }

    /** A participant of the current conference asks for the role, or (offeredToMe) the owner offers it to me. */
    public static void roleRequest(String peerId, ParticipantRole role, boolean offeredToMe) {
        final String id = find(peerId).id();
        fire(() -> {
            if (offeredToMe) {
                conference().OnMyRoleInquiry(utf8(id), role.ordinal());
            } else {
                conference().OnRoleInquiry(utf8(id), role.ordinal());
            }
        });
    }

    /** The native conference overlay: the participants button was tapped. */
    public static void participantsClicked(boolean show) {
        fire(() -> conference().OnConferenceUsersClicked(show));
    }

    /** A remote command: "flash" on (x != 0) or off, or the aim "target" at x, y (0..1000). */
    public static void command(String peerId, String what, int x, int y) {
        final byte[] from = utf8(find(peerId).id());
        fire(() -> {
            if (what.equals("flash")) {
                command().OnCommandCameraFlash(from, x != 0);
            } else {
                command().OnCommandShowTarget(from, x, y);
            }
        });
    }

    // ---------------------------------------------------------------------------------------------------
    // Engine life cycle and callback registry
    // ---------------------------------------------------------------------------------------------------

    @Implementation
    protected void CloseClient() {
        synchronized (ShadowJniMethods.class) {
            fsm = FSM_OFFLINE;
            host = "";
            pendingHost = null;
            me = null;
            clearCall();
        }
    }

    @Implementation
    protected void JniRegisterClass(Object obj, String tag) {
        synchronized (callbacks) {
            callbacks.put(tag, obj);
        }
    }

    @Implementation
    protected void JniUnregisterClass(String tag) {
        synchronized (callbacks) {
            callbacks.remove(tag);
        }
    }

    @Implementation
    protected void FileLogSetLevels(int consoleLevel, int fileLevel) {
        requests.add("FileLogSetLevels " + consoleLevel + " " + fileLevel);
    }

    @Implementation
    protected String GetLibraryBuild() {
        return "stand-in";
    }

    /** Network type 0 means no network: the engine goes offline; any other type brings it online. */
    @Implementation
    protected void SetNetworkType(int type, int subType, int signal, int roaming, boolean foreground) {
        final String target;
        final int targetPort;
        synchronized (ShadowJniMethods.class) {
            if (type == 0) {
                if (fsm != FSM_OFFLINE) {
                    me = null;
                    host = "";
                    clearCall();
                    fire(() -> setFsm(FSM_OFFLINE));
                }
                return;
            }
            if (fsm != FSM_OFFLINE) {
                return;
            }
            fsm = FSM_NETWORK;
            target = pendingHost;
            targetPort = pendingPort;
            pendingHost = null;
        }
        fire(() -> transport().OnFSMStateChanged(FSM_NETWORK, FSM_OFFLINE));
        if (target != null) {
            connect(target, targetPort);
        }
    }

    // ---------------------------------------------------------------------------------------------------
    // Server connection and login
    // ---------------------------------------------------------------------------------------------------

    @Implementation
    protected boolean ConnectServer(String server, int serverPort) {
        synchronized (ShadowJniMethods.class) {
            requests.add("ConnectServer " + server + ":" + serverPort);
            if (fsm == FSM_OFFLINE) {
                pendingHost = server;
                pendingPort = serverPort;
                return true;
            }
        }
        connect(server, serverPort);
        return true;
    }

    /** The TrueConf Online service: this stand-in serves no service host, so it is unavailable. */
    @Implementation
    protected boolean ConnectService() {
        requests.add("ConnectService");
        fire(() -> transport().OnServerUnavailable(null, 0));
        return true;
    }

    @Implementation
    protected boolean ConnectLast() {
        final String last;
        synchronized (ShadowJniMethods.class) {
            last = host.isEmpty() ? null : host;
        }
        if (last == null) {
            return false;
        }
        connect(last, port);
        return true;
    }

    private static void connect(String server, int serverPort) {
        final boolean served, same;
        synchronized (ShadowJniMethods.class) {
            served = isServed(server);
            same = fsm >= FSM_CONNECTED && host.equalsIgnoreCase(server);
            if (served && !same) {
                if (fsm > FSM_CONNECTED) {
                    me = null;
                    clearCall();
                }
                host = server;
                port = serverPort;
            }
        }
        fire(() -> {
            if (same) {
                transport().OnServerNotChanged();
            } else if (!served) {
                transport().OnServerUnavailable(utf8(server), serverPort);
            } else {
                setFsm(FSM_CONNECTED);
                transport().OnServerUpdate(TransportCallback.ServerUpdateResults.HANDSHAKE_OK.toInt(), true, 1, false,
                        utf8(server), serverPort);
                transport().OnServerPropertiesUpdated();
            }
        });
    }

    @Implementation
    protected boolean LoginUser(String login, String password, boolean encrypt, boolean sendRegId) {
        final Account account;
        final boolean accepted;
        synchronized (ShadowJniMethods.class) {
            if (fsm != FSM_CONNECTED) {
                return false;
            }
            requests.add("LoginUser " + login);
            account = find(login.contains("@") ? login : login + "@" + host);
            accepted = account != null && account.password.equals(password) && account.host.equalsIgnoreCase(host);
            if (accepted) {
                me = account;
            }
        }
        if (!accepted) {
            fire(() -> login().OnLoginResult(utf8(login), LoginCallback.LoginResult.ACCESS_DENIED.toInt(), null, null));
            return true;
        }
        fire(() -> {
            setFsm(FSM_LOGGED_IN);
            login().OnLoginResult(utf8(account.id()), LoginCallback.LoginResult.USER_LOGGEDIN_OK.toInt(),
                    utf8("cookie-" + account.login), utf8(account.login));
            List<PeerDescription> peers = contactList(new ArrayList<>());
            byte[][] ids = new byte[peers.size()][];
            byte[] statuses = new byte[peers.size()];
            for (int i = 0; i < peers.size(); i++) {
                ids[i] = utf8(peers.get(i).getId());
                statuses[i] = (byte) peers.get(i).getStatus();
            }
            contacts().OnPeerListUpdated(peers.toArray(new PeerDescription[0]), true);
            contacts().OnStatusEndUpdate(ids, statuses, false);
        });
        return true;
    }

    @Implementation
    protected boolean Logout(boolean isAnotherLogin) {
        synchronized (ShadowJniMethods.class) {
            if (fsm < FSM_LOGGED_IN) {
                return false;
            }
            requests.add("Logout");
        }
        if (fsmState() > FSM_LOGGED_IN) {
            endCall();
        }
        fire(() -> {
            synchronized (ShadowJniMethods.class) {
                me = null;
            }
            setFsm(FSM_CONNECTED);
            login().OnLogout(0);
        });
        return true;
    }

    @Implementation
    protected int GetFSMState() {
        return fsmState();
    }

    @Implementation
    protected byte[] GetLogin_ba() {
        synchronized (ShadowJniMethods.class) {
            return me == null ? null : utf8(me.id());
        }
    }

    @Implementation
    protected byte[] GetDisplayName_ba(byte[] peerId) {
        return utf8(nameOf(str(peerId)));
    }

    @Implementation
    protected byte[] GetPeerId_ba(byte[] alias) {
        Account a = find(str(alias));
        return a == null ? alias : utf8(a.id());
    }

    @Implementation
    protected byte[] GetShortPeerId_ba(byte[] peerId) {
        String id = str(peerId);
        return utf8(id == null ? null : id.split("@", 2)[0]);
    }

    @Implementation
    protected int GetStatus(String peerId, boolean forceRefresh) {
        synchronized (ShadowJniMethods.class) {
            if (me != null && me.id().equalsIgnoreCase(peerId)) {
                return fsm > FSM_LOGGED_IN ? PeerStatus.BUSY.toInt() : PeerStatus.ONLINE.toInt();
            }
            Account peer = find(peerId);
            return peer == null ? PeerStatus.INVALID.toInt() : peer.status;
        }
    }

    @Implementation
    protected ArrayList<PeerDescription> UpdateContactList(ArrayList<PeerDescription> list) {
        return contactList(list);
    }

    @Implementation
    protected ArrayList<PhoneDescription> GetPhoneList(String peerId, ArrayList<PhoneDescription> phones) {
        Account peer = find(peerId);
        if (peer != null && peer.phone != null) {
            PhoneDescription phone = new PhoneDescription();
            phone.Update(utf8("phone-" + peer.id()), utf8(peer.id()), utf8(peer.phone), 0, false);
            phones.add(phone);
        }
        return phones;
    }

    @Implementation
    protected boolean AddToContactList_ba(byte[] peerId) {
        final Account peer = find(str(peerId));
        requests.add("AddToContactList " + str(peerId));
        if (peer == null) {
            return false;
        }
        fire(() -> contacts().OnPeerArrived(utf8(peer.id()), utf8(peer.name), 0));
        return true;
    }

    private static synchronized ArrayList<PeerDescription> contactList(ArrayList<PeerDescription> list) {
        if (me != null) {
            for (Account a : accounts.values()) {
                if (a != me && a.host.equalsIgnoreCase(host)) {
                    list.add(new PeerDescription(a.id(), a.status, a.name, false));
                }
            }
        }
        return list;
    }

    // ---------------------------------------------------------------------------------------------------
    // Calls and conferences
    // ---------------------------------------------------------------------------------------------------

    @Implementation
    protected boolean MakeCallP2P(String peerId, boolean isVideo) {
        final Account peer;
        synchronized (ShadowJniMethods.class) {
            if (fsm != FSM_LOGGED_IN) {
                return false;
            }
            requests.add("MakeCallP2P " + peerId + " " + isVideo);
            peer = find(peerId);
            fsm = FSM_CALLING;
            callPeer = peer != null ? peer.id() : peerId;
            incoming = false;
        }
        final String id = callPeer;
        fire(() -> {
            transport().OnFSMStateChanged(FSM_CALLING, FSM_LOGGED_IN);
            if (peer == null || peer.status != PeerStatus.ONLINE.toInt()) {
                int cause = (peer == null ? CallRejectCause.INVALID_PARTISIPANT
                        : peer.status == PeerStatus.BUSY.toInt() ? CallRejectCause.PARTISIPANT_IS_BUSY
                        : CallRejectCause.PARTISIPANT_NOT_AVAILABLE_NOW).toInt();
                synchronized (ShadowJniMethods.class) {
                    clearCall();
                }
                conference().OnRejectReceived(utf8(id), utf8(nameOf(id)), cause);
                setFsm(FSM_LOGGED_IN);
            } else {
                conference().OnInviteSended(utf8(id));
            }
        });
        return true;
    }

    @Implementation
    protected int JoinConference(String conferenceId) {
        final Conference c;
        synchronized (ShadowJniMethods.class) {
            if (fsm != FSM_LOGGED_IN) {
                return CallRejectCause.REJECTED_BY_LOCAL_RES.toInt();
            }
            requests.add("JoinConference " + conferenceId);
            c = conferences.get(conferenceId);
            if (c == null) {
                return CallRejectCause.INVALID_CONFERENCE.toInt();
            }
            fsm = FSM_CALLING;
            conference = c;
            incoming = false;
            conferenceType = c.type;
            participants.clear();
            participants.addAll(c.participants);
        }
        fire(() -> {
            transport().OnFSMStateChanged(FSM_CALLING, FSM_LOGGED_IN);
            conference().OnConferenceCreated(CONFERENCE_ID);
            conference().OnConferenceJoinReceived(utf8(c.owner), utf8(nameOf(c.owner)));
            startMedia();
        });
        return CallRejectCause.JOIN_OK.toInt();
    }

    @Implementation
    protected boolean AcceptPeer(String peerId) {
        final String peer;
        synchronized (ShadowJniMethods.class) {
            if (fsm != FSM_CALLING || !incoming || callPeer == null || !callPeer.equalsIgnoreCase(peerId)) {
                return false;
            }
            requests.add("AcceptPeer " + peerId);
            peer = callPeer;
            conferenceType = CT_PRIVATE;
            participants.clear();
            participants.add(peer);
        }
        fire(() -> {
            conference().OnConferenceCreated(CONFERENCE_ID);
            conference().OnConferenceJoinReceived(utf8(peer), utf8(nameOf(peer)));
            startMedia();
        });
        return true;
    }

    @Implementation
    protected boolean RejectPeer(String peerId) {
        synchronized (ShadowJniMethods.class) {
            requests.add("RejectPeer " + peerId);
            if (fsm == FSM_CALLING && incoming && callPeer != null && callPeer.equalsIgnoreCase(peerId)) {
                clearCall();
                fire(() -> {
                    conference().OnConferenceDeleted();
                    setFsm(FSM_LOGGED_IN);
                });
            }
        }
        return true;
    }

    @Implementation
    protected boolean Hangup(boolean isFatal) {
        synchronized (ShadowJniMethods.class) {
            if (fsm < FSM_CALLING) {
                return false;
            }
            requests.add("Hangup " + isFatal);
        }
        endCall();
        return true;
    }

    private static void startMedia() {
        IConferenceCallback cb = conference();
        cb.OnRequestCreateAudio(false, AUDIO_RATE);
        cb.OnMediaHandshakeReady();
        cb.OnHardwareSenderRequest();
        for (String p : snapshot()) {
            cb.OnHardwareReceiverRequest(utf8(p));
        }
        setFsm(FSM_CONFERENCE);
        cb.OnConferencePeersUpdated();
    }

    private static void endCall() {
        final List<String> peers;
        final boolean started;
        synchronized (ShadowJniMethods.class) {
            if (fsm < FSM_CALLING) {
                return;
            }
            peers = snapshot();
            started = fsm == FSM_CONFERENCE;
            clearCall();
        }
        fire(() -> {
            IConferenceCallback cb = conference();
            if (started) {
                cb.OnHardwareSenderRelease();
                for (String p : peers) {
                    cb.OnHardwareReceiverRelease(utf8(p));
                }
            }
            cb.OnConferenceDeleted();
            setFsm(FSM_LOGGED_IN);
        });
    }

    private static void clearCall() {
        callPeer = null;
        conference = null;
        incoming = false;
        conferenceType = -1;
        participants.clear();
        podium.clear();
    }

    private static synchronized List<String> snapshot() {
        return new ArrayList<>(participants);
    }

    @Implementation
    protected int GetConferenceType() {
        synchronized (ShadowJniMethods.class) {
            return conferenceType;
        }
    }

    @Implementation
    protected int GetConferenceSubType() {
        synchronized (ShadowJniMethods.class) {
            return conference == null ? 0 : conference.subType;
        }
    }

    @Implementation
    protected byte[] GetConferenceOwner_ba() {
        synchronized (ShadowJniMethods.class) {
            if (conference != null) {
                return utf8(conference.owner);
            }
            if (callPeer == null || me == null) {
                return null;
            }
            return utf8(incoming ? callPeer : me.id());
        }
    }

    @Implementation
    protected byte[] GetConferenceName_ba() {
        synchronized (ShadowJniMethods.class) {
            return conference == null ? null : utf8(conference.id);
        }
    }

    @Implementation
    protected byte[] GetConferenceSID_ba() {
        synchronized (ShadowJniMethods.class) {
            return conference == null ? (callPeer == null ? null : utf8("p2p-" + callPeer)) : utf8("sid-" + conference.id);
        }
    }

    /** The participants; a group conference lists the own account too. */
    @Implementation
    protected boolean UpdateConferencePeerList(ArrayList<PeerConference> list) {
        synchronized (ShadowJniMethods.class) {
            List<String> all = new ArrayList<>(participants);
            if (conference != null && me != null) {
                all.add(0, me.id());
            }
            for (String p : all) {
                String owner = conference != null ? conference.owner : (incoming ? callPeer : null);
                ParticipantRole role = p.equalsIgnoreCase(owner) ? ParticipantRole.PR_LEADER
                        : podium.contains(p) ? ParticipantRole.PR_PODIUM : ParticipantRole.PR_COMMON;
                list.add(new PeerConference(p, role.ordinal(), true, false, false, false));
            }
            return true;
        }
    }

    /** The server's properties: the base URL of its public conference pages. */
    @Implementation
    protected byte[] GetPropertyByteArray(byte[] name) {
        synchronized (ShadowJniMethods.class) {
            boolean served = fsm >= FSM_CONNECTED && "public_conference_url".equals(str(name));
            return served ? utf8("https://" + host + "/c") : null;
        }
    }

    // Requests a remote side answers to: recorded, and accepted while logged in.

    @Implementation
    protected boolean SendChatMessage(ChatV2MessageJni message) {
        return record("SendChatMessage " + message.getToPeerId() + " " + message.getText());
    }

    @Implementation
    protected boolean AcceptRecordRequest(String peerId) {
        return record("AcceptRecordRequest " + peerId);
    }

    @Implementation
    protected boolean RejectRecordRequest(String peerId) {
        return record("RejectRecordRequest " + peerId);
    }

    /** An online account invited to the current group conference joins it. */
    @Implementation
    protected boolean InvitePeer(String peerId) {
        if (!record("InvitePeer " + peerId)) {
            return false;
        }
        final Account peer = find(peerId);
        synchronized (ShadowJniMethods.class) {
            if (fsm != FSM_CONFERENCE || conference == null || peer == null
                    || peer.status != PeerStatus.ONLINE.toInt() || participants.contains(peer.id())) {
                return true;
            }
            participants.add(peer.id());
        }
        fire(() -> {
            conference().OnHardwareReceiverRequest(utf8(peer.id()));
            conference().OnConferencePeersUpdated();
        });
        return true;
    }

    @Implementation
    protected boolean KickPeer(String peerId) {
        return record("KickPeer " + peerId);
    }

    @Implementation
    protected boolean AddToBanList(String peerId) {
        return record("AddToBanList " + peerId);
    }

    @Implementation
    protected boolean AcceptRole(String peerId, int role) {
        return record("AcceptRole " + peerId + " " + role);
    }

    @Implementation
    protected boolean RejectRole(String peerId, int role) {
        return record("RejectRole " + peerId + " " + role);
    }

    @Implementation
    protected boolean GotoPodium() {
        return record("GotoPodium");
    }

    @Implementation
    protected boolean LeaveFromPodium() {
        return record("LeaveFromPodium");
    }

    @Implementation
    protected boolean InviteToPodium(String peerId) {
        return record("InviteToPodium " + peerId) && setPodium(peerId, true);
    }

    @Implementation
    protected boolean KickFromPodium(String peerId) {
        return record("KickFromPodium " + peerId) && setPodium(peerId, false);
    }

    private static boolean setPodium(String peerId, boolean on) {
        synchronized (ShadowJniMethods.class) {
            if (!participants.contains(peerId)) {
                return false;
            }
            podium.remove(peerId);
            if (on) {
                podium.add(peerId);
            }
        }
        ParticipantRole role = on ? ParticipantRole.PR_PODIUM : ParticipantRole.PR_COMMON;
        fire(() -> conference().OnRoleNotify(utf8(peerId), role.ordinal()));
        return true;
    }

    @Implementation
    protected boolean SendCommandExpertMode(String peerId, boolean on) {
        return record("SendCommandExpertMode " + peerId + " " + on);
    }

    @Implementation
    protected boolean SendCommandCameraFlash(String peerId, boolean enable) {
        return record("SendCommandCameraFlash " + peerId + " " + enable);
    }

    @Implementation
    protected boolean SendCommandRotate(String peerId, int angle) {
        return record("SendCommandRotate " + peerId + " " + angle);
    }

    private static boolean record(String request) {
        if (fsmState() < FSM_LOGGED_IN) {
            return false;
        }
        requests.add(request);
        return true;
    }

    // Audio: the engine's side of the audio channels.

    private static int packetBytes;
    private static long playerStart;
    private static int packetsPlayed;
    private static long capturedBytes;

    @Implementation
    protected boolean InitAudioEngine(boolean isPlayer, int engineType, int sysDevId, int devType, int stream,
                                      int sampleRate, int bufferSamples, int presetSamples) {
        if (isPlayer) {
            synchronized (ShadowJniMethods.class) {
                packetBytes = sampleRate / 100 * 2;
                playerStart = System.nanoTime();
                packetsPlayed = 0;
            }
        }
        return true;
    }

    /** The battery helper's low-performance video (true) or the normal one. */
    @Implementation
    protected void SetVideoParams(boolean lowPerformance, int a2, int a3, int a4, int a5, int a6, int a7,
                                  int bandwidthInput, int bandwidthOutput, int a10, int a11, int a12, int a13) {
        requests.add("SetVideoParams " + lowPerformance);
    }

    @Implementation
    protected void SetVideoCapturerCapabilites(boolean disabled, boolean front, boolean flash, int cameras) {
        requests.add("SetVideoCapturerCapabilites " + disabled);
    }

    /** The face is near the screen: the engine's overlay stops taking touches. */
    @Implementation
    protected void SetProximity(boolean near) {
        requests.add("SetProximity " + near);
    }

    @Implementation
    protected boolean ApplyAudioAction(boolean isOutgoingStream, int what, long params) {
        return true;
    }

    /**
     * The decoded audio for the player: the next 10 ms packet (4-byte little-endian length, then 16-bit PCM; here
     * silence), or null when none is decoded yet: two packets are buffered at the start, then one every 10 ms.
     */
    @Implementation
    protected byte[] GetAudioData(int queuedPackets) {
        synchronized (ShadowJniMethods.class) {
            if (packetBytes == 0 || packetsPlayed >= 2 + (System.nanoTime() - playerStart) / 10_000_000L) {
                return null;
            }
            packetsPlayed++;
            byte[] data = new byte[4 + packetBytes];
            for (int i = 0; i < 4; i++) {
                data[i] = (byte) (packetBytes >> (8 * i));
            }
            return data;
        }
    }

    @Implementation
    protected boolean OnAudioRecordReady(byte[] buffer, int offset, int length) {
        synchronized (ShadowJniMethods.class) {
            capturedBytes += length;
        }
        return true;
    }

    public static synchronized long capturedAudioBytes() {
        return capturedBytes;
    }

    @Implementation
    protected void MuteAudioStream(boolean isOutgoingStream, boolean mute) {
        requests.add("MuteAudioStream " + (isOutgoingStream ? "player " : "recorder ") + mute);
    }

    // ---------------------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------------------

    private static synchronized boolean isServed(String server) {
        for (Account a : accounts.values()) {
            if (a.host.equalsIgnoreCase(server)) {
                return true;
            }
        }
        return false;
    }

    private static synchronized Account find(String id) {
        if (id == null) {
            return null;
        }
        String key = (id.contains("@") ? id : id + "@" + host).toLowerCase();
        return accounts.get(key);
    }

    private static String nameOf(String id) {
        Account a = find(id);
        return a == null ? id : a.name;
    }

    private static void setFsm(int state) {
        final int old;
        synchronized (ShadowJniMethods.class) {
            old = fsm;
            fsm = state;
        }
        if (old != state) {
            transport().OnFSMStateChanged(state, old);
        }
    }

    private static void fire(Runnable sequence) {
        worker.execute(() -> {
            try {
                sequence.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
    }

    private static Object callback(String tag) {
        synchronized (callbacks) {
            Object cb = callbacks.get(tag);
            if (cb == null) {
                throw new IllegalStateException("no callback object registered for " + tag);
            }
            return cb;
        }
    }

    private static IConferenceCallback conference() {
        return (IConferenceCallback) callback(TAG_CONFERENCE);
    }

    private static IChatCallback chat() {
        return (IChatCallback) callback(TAG_CHAT);
    }

    private static IContactCallback contacts() {
        return (IContactCallback) callback(TAG_CONTACTS);
    }

    private static ICommandCallback command() {
        return (ICommandCallback) callback(TAG_COMMAND);
    }

    private static LoginCallback login() {
        return (LoginCallback) callback(TAG_LOGIN);
    }

    private static TransportCallback transport() {
        return (TransportCallback) callback(TAG_TRANSPORT);
    }

    private static byte[] utf8(String s) {
        return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
    }

    private static String str(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }
}
