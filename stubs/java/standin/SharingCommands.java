package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the portal server stand-in: folder sharing and remote servers.
 *
 * <ul>
 * <li>{@code LOC.USR_RLOGON A:net A:user A:password}: a remote logon; net "0" takes the password
 * ("#!"+Base64 or plain), net "1" the encrypted password of {@code USR_PASSWD}. The session lives
 * as long as the socket; no "already logged on" check. Reply: the session id.
 * <li>{@code LOC.USR_PASSWD A:0}: the encrypted password of the socket's user
 * ("E" + hex SHA-256 of "user:password"), which changes when the password changes.
 * <li>{@code LOC.PORT_NMBRS_AND_IP}: "port port port address", the address the client reached.
 * <li>{@code LOC.STS_BROADCAST A:2}: "address;name" for each peer of the setting
 * {@code -Dportal.peers=host[,host...]} (names or addresses of this machine) where a server
 * answers on this server's port; the server itself is left out.
 * <li>{@code LOC.USR_LIST A:mask A:1}: mask 2 "2;user" per logged-on user, else "permit;user" per
 * user of users.txt.
 * <li>EPIC {@code LOCKP 4} / {@code LOCKV}: one lock per server (the client locks
 * profiles/share.bin with it); it is held by the socket that took it and freed when that socket
 * ends.
 * <li>EPIC {@code DIR profiles/share.bin}: when the file is missing it is first made as an empty
 * serialized ShareDetails, the client's own class.
 * </ul>
 */
final class SharingCommands {

    static final String SHARE_FILE = "profiles/share.bin";

    /** The lock holder of each server: the thread of the socket that took it. */
    private static final Map<PortalServer, Thread> LOCKS = new ConcurrentHashMap<>();

    private SharingCommands() {
    }

    static String remoteLogon(PortalServer s, PortalServer.Connection c, PortalServer.Request r) {
        String name = r.arg(1);
        String password = r.arg(2);
        if (name.isEmpty() || password.isEmpty()) {
            return PortalServer.userNack(PortalServer.ERR_EMPTY_FIELD, "User name and password are required");
        }
        PortalServer.User user = s.users().get(name);
        if (user == null) {
            return PortalServer.userNack(PortalServer.ERR_NO_USER, "User " + name + " does not exist");
        }
        boolean ok = r.arg(0).equals("1") ? password.equals(encrypted(user))
                : PortalServer.passwordMatches(user.password(), password);
        if (!ok) {
            return PortalServer.userNack(PortalServer.ERR_PASSWORD, "Wrong password for user " + name);
        }
        synchronized (s.sessions) {
            PortalServer.Session session = new PortalServer.Session(PortalServer.newSessionId(), name, c);
            s.sessions.put(session.id(), session);
            c.session = session;
            return PortalServer.ack(session.id());
        }
    }

    static String encryptedPassword(PortalServer s, PortalServer.Connection c) {
        PortalServer.Session session = c.session;
        PortalServer.User user = session == null ? null : s.users().get(session.user());
        if (user == null) {
            return PortalServer.userNack(PortalServer.ERR_NO_SESSION, "No user logged on");
        }
        return PortalServer.ack(encrypted(user));
    }

    private static String encrypted(PortalServer.User user) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest((user.name() + ":" + user.password()).getBytes(StandardCharsets.UTF_8));
            return "E" + HexFormat.of().formatHex(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String portsAndAddress(PortalServer s, PortalServer.Connection c) {
        String p = String.valueOf(s.port());
        return PortalServer.ack(p + " " + p + " " + p + " " + c.socket.getLocalAddress().getHostAddress());
    }

    static String broadcast(PortalServer s, PortalServer.Connection c) {
        List<String> found = new ArrayList<>();
        for (String peer : System.getProperty("portal.peers", "").split(",")) {
            if (peer.isBlank()) {
                continue;
            }
            try {
                InetAddress address = InetAddress.getByName(peer.trim());
                if (address.equals(c.socket.getLocalAddress())) {
                    continue;   // that is this server
                }
                try (Socket probe = new Socket()) {
                    probe.connect(new InetSocketAddress(address, s.port()), 2000);
                }
                found.add(address.getHostAddress() + ";" + address.getHostName());
            } catch (IOException e) {
                // no server answers there
            }
        }
        return PortalServer.ack(found.toArray(new String[0]));
    }

    static String userList(PortalServer s, PortalServer.Request r) {
        List<String> lines = new ArrayList<>();
        if (r.arg(0).equals("2")) {
            synchronized (s.sessions) {
                new TreeSet<>(s.sessions.values().stream().map(PortalServer.Session::user).toList())
                        .forEach(u -> lines.add("2;" + u));
            }
        } else {
            new TreeSet<>(s.users().keySet()).forEach(u -> lines.add((s.users().get(u).permit() ? "1" : "0") + ";" + u));
        }
        return PortalServer.ack(lines.toArray(new String[0]));
    }

    static synchronized String lock(PortalServer s) {
        Thread owner = LOCKS.get(s);
        if (owner != null && owner.isAlive() && owner != Thread.currentThread()) {
            return "FALSE" + PortalServer.EOL;
        }
        LOCKS.put(s, Thread.currentThread());
        return "TRUE" + PortalServer.EOL;
    }

    static synchronized String unlock(PortalServer s) {
        return (LOCKS.remove(s, Thread.currentThread()) ? "TRUE" : "FALSE") + PortalServer.EOL;
    }

    /** Makes the share file when a DIR asks for it and there is none; returns the DIR argument. */
    static String shareFile(PortalServer s, String dirArg) {
        Path p = s.resolve(SHARE_FILE);
        if (p != null && p.equals(s.resolve(dirArg)) && !Files.exists(p)) {
            try {
                Constructor<?> empty = Class.forName("ShareDetails").getDeclaredConstructor();
                empty.setAccessible(true);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                    out.writeObject(empty.newInstance());
                }
                s.writeWorkFile(SHARE_FILE, bytes.toByteArray(), "DIR");
            } catch (ReflectiveOperationException | IOException e) {
                System.err.println("Portal server stand-in: cannot make " + SHARE_FILE + ": " + e);
            }
        }
        return dirArg;
    }
}
