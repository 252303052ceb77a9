/*
 * Runs a TCP server on one port that reads each socket's request lines and answers HTTP GET file
 * reads, LXMP command records and EPIC command lines, telling them apart by the first line of each
 * request. The static start copies the document root into the work folder when that folder does
 * not exist yet, then binds the port and starts a daemon accept thread that gives every accepted
 * socket a Connection running on its own daemon thread. LXMP requests are dispatched by command
 * name, either to handlers here or to the other command classes. The handlers share the sessions
 * map under its own lock, and a session is removed when the connection that owns it closes. Every
 * file and EPIC path goes through resolve, which gives null for paths that would leave the work
 * folder. An HTTP request gets one reply and then its socket is closed. Call start first, read the
 * bound port with port, and end with stop, which closes the listener and every open connection.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for the portal server: a small working replacement of the server the portal client
 * talks to. One TCP port carries HTTP file reads, LXMP requests and EPIC commands; each accepted
 * socket gets a thread, which tells the protocols apart by the first line of each request.
 *
 * <p>Settings (a command-line argument wins over the system property, which wins over the
 * default):
 * <ul>
 * <li>{@code --host h} / {@code -Dportal.host=h}: address to bind, default {@code 127.0.0.1};
 * <li>{@code --port n} / {@code -Dportal.port=n}: port, default {@code 8088} (0 picks a free one);
 * <li>{@code --root dir} / {@code -Dportal.root=dir}: document root, default {@code htdocs};
 * <li>{@code --work dir} / {@code -Dportal.work=dir}: work folder, default {@code target/work}.
 * </ul>
 * At start the work folder is made as a copy of the document root when it does not exist yet.
 * All state lives in the work folder: served files and EPIC paths are relative to it.
 *
 * <p>Work-folder files the stand-in reads or writes:
 * <ul>
 * <li>{@code users.txt}: the users, one {@code name:permit:password} line each (see its first line);
 * <li>{@code html/server-version.html}: written for {@code LOC.VERSION} without argument;
 * <li>{@code updates/*.log}: one result log per installed update; {@code LOC.AUTO_UPD S}
 * summarises them into {@code updates/upgrade-summary.txt} or {@code updates/upgrade-details.txt},
 * {@code LOC.AUTO_UPD D} deletes them.
 * </ul>
 *
 * <p>Run: {@code java -cp target/classes standin.PortalServer --port 8088 --root htdocs --work
 * target/work}. In-process: {@link #start(int, Path, Path)}, then {@link #port()} and
 * {@link #stop()}.
 */
public final class PortalServer {

    /** Name and version answered to {@code LOC.VERSION}; the client reads "name maj.min". */
    static final String NAME = "PortalServer";
    static final String VERSION = "2.1";

    /** The client writes and reads its socket text in the JVM default charset; so do we. */
    static final Charset CHARSET = Charset.defaultCharset();

    static final String EOL = "\r\n";

    // NACK codes: the client acts on 68, 69, 72 and 73; the others are our own.
    static final int ERR_EMPTY_FIELD = 68;
    static final int ERR_LOGGED_ON = 69;
    static final int ERR_NO_SESSION = 70;
    static final int ERR_NO_USER = 72;
    static final int ERR_PASSWORD = 73;
    static final int ERR_NO_RESULTS = 80;
    static final int ERR_FILE = 90;
    static final int ERR_UNKNOWN = 99;

    static final String USERS_FILE = "users.txt";
    static final String VERSION_PAGE = "html/server-version.html";
    static final String UPDATES = "updates";
    static final String SUMMARY_FILE = UPDATES + "/upgrade-summary.txt";
    static final String DETAILS_FILE = UPDATES + "/upgrade-details.txt";

    private static final DateTimeFormatter STAMP =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

    final Path work;
    private final ServerSocket listener;
    private final Thread acceptor;
    private final Set<Connection> connections = ConcurrentHashMap.newKeySet();
    private final AtomicInteger connectionCount = new AtomicInteger();
    /** Live sessions by session id. */
    final Map<String, Session> sessions = new HashMap<>();

    /** A logged-on user; it ends on logout, on a forced logon, or when its logon socket closes. */
    record Session(String id, String user, Connection owner) {
    }

    /** One line of the users file. */
    record User(String name, boolean permit, String password) {
    }

    /** One LXMP request: "COMP.CMD", the A: arguments and the C: body. */
    record Request(String command, List<String> args, byte[] body) {
        String arg(int i) {
            return i < args.size() ? args.get(i) : "";
        }
    }

    private PortalServer(String host, int port, Path work) throws IOException {
        this.work = work.toAbsolutePath().normalize();
        listener = new ServerSocket();
        listener.bind(new InetSocketAddress(host, port));
        acceptor = new Thread(this::acceptLoop, "portal-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static PortalServer start(int port, Path docRoot, Path work) throws IOException {
        return start("127.0.0.1", port, docRoot, work);
    }

    public static PortalServer start(String host, int port, Path docRoot, Path work)
            throws IOException {
        if (!Files.exists(work)) {
            copyTree(docRoot, work);
        }
        InstallCommands.publish(work);
        return new PortalServer(host, port, work);
    }

    public int port() {
        return listener.getLocalPort();
    }

    public void stop() {
        try {
            listener.close();
        } catch (IOException e) {
            // closing anyway
        }
        for (Connection c : connections) {
            c.close();
        }
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> opts = new HashMap<>();
        for (int i = 0; i < args.length; i += 2) {
            if (!args[i].startsWith("--") || i + 1 == args.length) {
                throw new IllegalArgumentException("usage: [--host h] [--port n] [--root dir] [--work dir]");
            }
            opts.put(args[i].substring(2), args[i + 1]);
        }
        String host = setting(opts, "host", "127.0.0.1");
        int port = Integer.parseInt(setting(opts, "port", "8088"));
        Path root = Paths.get(setting(opts, "root", "htdocs"));
        Path work = Paths.get(setting(opts, "work", "target/work"));

        PortalServer server = start(host, port, root, work);
        String base = "http://" + (host.equals("127.0.0.1") || host.equals("0.0.0.0") ? "localhost" : host)
                + ":" + server.port() + "/";
        System.out.println("Portal server stand-in: work folder " + server.work + ", port " + server.port());
        try (Stream<Path> files = Files.list(server.work)) {
            files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".html")).sorted()
                    .forEach(n -> System.out.println("  " + base + n));
        }
        server.acceptor.join();
    }

    private static String setting(Map<String, String> opts, String name, String fallback) {
        return opts.getOrDefault(name, System.getProperty("portal." + name, fallback));
    }

    private static void copyTree(Path from, Path to) throws IOException {
        Files.createDirectories(to);
        if (!Files.isDirectory(from)) {
            System.err.println("Portal server stand-in: no document root " + from + ", work folder starts empty");
            return;
        }
        try (Stream<Path> all = Files.walk(from)) {
            for (Path p : (Iterable<Path>) all::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Socket socket = listener.accept();
                Connection c = new Connection(socket, connectionCount.incrementAndGet());
                connections.add(c);
                if (listener.isClosed()) {   // stop() ran meanwhile and did not see c
                    c.close();
                    break;
                }
                Thread t = new Thread(c, "portal-conn-" + c.number);
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!listener.isClosed()) {
                    System.err.println("Portal server stand-in: accept failed: " + e.getMessage());
                }
            }
        }
    }

    // ---------------------------------------------------------------- LXMP commands

    /** Answers one LXMP request; null means "send no reply". */
    private String lxmp(Connection c, Request r) {
        return switch (r.command()) {
            case "LOC.USR_LOGON" -> logon(c, r);
            case "LOC.USR_LOGOUT" -> logout(c, r);
            case "LOC.USR_IDENT" -> ident(c, r);
            case "LOC.USR_PERMIT" -> permit(r);
            case "LOC.VERSION" -> version(r);
            case "LOC.WRITEFILE" -> writeFile(r);
            case "LOC.AUTO_UPD" -> autoUpdate(r);
            case "LOC.USR_RLOGON" -> SharingCommands.remoteLogon(this, c, r);
            case "LOC.USR_PASSWD" -> SharingCommands.encryptedPassword(this, c);
            case "LOC.PORT_NMBRS_AND_IP" -> SharingCommands.portsAndAddress(this, c);
            case "LOC.STS_BROADCAST" -> SharingCommands.broadcast(this, c);
            case "LOC.USR_LIST" -> SharingCommands.userList(this, r);
            case "LOC.USR_CHANGE" -> AdminCommands.userChange(this, c, r);
            case "LOC.USR_CREATE" -> AdminCommands.userCreate(this, c, r);
            case "LOC.USR_DELETE" -> AdminCommands.userDelete(this, c, r);
            case "LOC.IPF_GET" -> AdminCommands.ipGet(this);
            case "LOC.IPF_PUT" -> AdminCommands.ipPut(this, r);
            case "LOC.AUTO_STAT" -> AdminCommands.downloadStatus();
            case "LOC.OUT_IMPORT" -> AdminCommands.outImport(this, r);
            case "LOC.OUT_DISPLAY" -> AdminCommands.outDisplay(this, r);
            case "LDF.TSK_STATUS" -> TaskCommands.answer(this, c, r);
            case "LDF.TSK_EXISTING" -> TaskCommands.answer(this, c, r);
            case "LDF.TSK_MODIFY" -> TaskCommands.answer(this, c, r);
            case "LCM.TPL_EXISTING" -> ConnectionCommands.answer(work, c, r);
            case "LCM.TPL_GET" -> ConnectionCommands.answer(work, c, r);
            case "LCM.TYP_SUPPORTED" -> ConnectionCommands.answer(work, c, r);
            case "LCM.TYP_EXISTING" -> ConnectionCommands.answer(work, c, r);
            case "LCM.TPL_BY_TYP" -> ConnectionCommands.answer(work, c, r);
            case "LCM.SYS_GET1" -> ConnectionCommands.answer(work, c, r);
            case "LCM.SYS_GET2" -> ConnectionCommands.answer(work, c, r);
            case "LCM.PRF_CREATE" -> ConnectionCommands.answer(work, c, r);
            case "LCM.PRF_GET" -> ConnectionCommands.answer(work, c, r);
            case "LCM.PRF_PUT" -> ConnectionCommands.answer(work, c, r);
            case "LCM.PRF_TEST" -> ConnectionCommands.answer(work, c, r);
            case "LCM.PRF_DELETE" -> ConnectionCommands.answer(work, c, r);
            case "LCM.PRF_RENAME" -> ConnectionCommands.answer(work, c, r);
            case "LCM.PRF_INFO" -> ConnectionCommands.answer(work, c, r);
            case "LCM.PRF_EXISTING" -> ConnectionCommands.answer(work, c, r);
            case "LCM.REP_RETRIEVE" -> ConnectionCommands.answer(work, c, r);
            case "LCM.QST_GET" -> ConnectionCommands.answer(work, c, r);
            case "LCM.OUT_UNIQUE" -> ConnectionCommands.answer(work, c, r);
            case "LCM.OUT_OPEN" -> ConnectionCommands.answer(work, c, r);
            case "LCM.OUT_CLOSE" -> ConnectionCommands.answer(work, c, r);
            case "LCM.OUT_GETEXT" -> ConnectionCommands.answer(work, c, r);
            case "LCM.OUT_DELETE" -> ConnectionCommands.answer(work, c, r);
            case "LCM.CON_OPEN" -> ConnectionCommands.answer(work, c, r);
            case "LCM.CON_CLOSE" -> ConnectionCommands.answer(work, c, r);
            case "LCM.LCM_EXEC" -> ConnectionCommands.answer(work, c, r);
            case "LCM.LCM_PUTXML" -> MailCommands.putXml(work, r);
            case "LDF.PLN_OPEN" -> PlanCommands.answer(this, c, r);
            case "LDF.PLN_GET" -> PlanCommands.answer(this, c, r);
            case "LDF.PLN_PUT" -> PlanCommands.answer(this, c, r);
            case "LDF.PLN_CLOSE" -> PlanCommands.answer(this, c, r);
            case "LDF.PLN_DELETE" -> PlanCommands.answer(this, c, r);
            case "LDF.PLN_CLEAN" -> PlanCommands.answer(this, c, r);
            case "LDF.PLN_CHECK" -> PlanCommands.answer(this, c, r);
            case "LDF.PLN_RESET" -> PlanCommands.answer(this, c, r);
            case "LDF.PLN_EXEC" -> PlanCommands.answer(this, c, r);
            case "LDF.PLN_PROGRESS" -> PlanCommands.answer(this, c, r);
            case "LDF.PLN_ACTIVE" -> PlanCommands.answer(this, c, r);
            case "LDF.PLN_KILL" -> PlanCommands.answer(this, c, r);
            case "LDF.PLN_LOGFILE" -> PlanCommands.answer(this, c, r);
            case "LDF.PLN_LIMIT" -> PlanCommands.answer(this, c, r);
            case "LDF.TSK_CREATE" -> PlanCommands.answer(this, c, r);
            case "LCM.OUT_GET" -> PlanCommands.answer(this, c, r);
            case "LCM.OUT_SAVE" -> PlanCommands.answer(this, c, r);
            case "LOC.OUT_GETEXT" -> PlanCommands.answer(this, c, r);
            case "LOC.TAR_CREATE" -> ConfigCommands.tarCreate(this, r);
            case "LOC.PORT_NMBRS" -> ConfigCommands.portNumbers(this);
            case "LCM.GEN_CLOSE" -> ConfigCommands.genClose(this, c, r);
            case "LDF.GEN_CLOSE" -> ConfigCommands.genClose(this, c, r);
            case "LCM.LCM_KILL", "LOC.GEN_STOP" -> null;   // the client reads no reply to these
            default -> nack(ERR_UNKNOWN, component(r), "Unknown command " + r.command(), r.command());
        };
    }

    /** USR_LOGON A:flag A:user A:password; flag "1" forces the logon over another session. */
    private String logon(Connection c, Request r) {
        String flag = r.arg(0);
        String name = r.arg(1);
        String password = r.arg(2);
        if (flag.isEmpty() || name.isEmpty() || password.isEmpty()) {
            return userNack(ERR_EMPTY_FIELD, "User name and password are required");
        }
        User user = users().get(name);
        if (user == null) {
            return userNack(ERR_NO_USER, "User " + name + " does not exist");
        }
        if (!passwordMatches(user.password(), password)) {
            return userNack(ERR_PASSWORD, "Wrong password for user " + name);
        }
        synchronized (sessions) {
            boolean elsewhere = sessions.values().stream()
                    .anyMatch(s -> s.user().equals(name) && s.owner() != c);
            if (elsewhere && !flag.equals("1")) {
                return userNack(ERR_LOGGED_ON, "User " + name + " already logged on");
            }
            sessions.values().removeIf(s -> s.user().equals(name) || s.owner() == c);
            Session session = new Session(newSessionId(), name, c);
            sessions.put(session.id(), session);
            c.session = session;
            // There is never a valid licence: the "!" prefix tells the client so.
            return ack("!" + session.id());
        }
    }

    /** A "#!" prefix marks a Base64 password; the client retries in plain after a 73. */
    static boolean passwordMatches(String stored, String sent) {
        if (stored.equals(sent)) {
            return true;
        }
        if (sent.startsWith("#!")) {
            try {
                return stored.equals(new String(Base64.getDecoder().decode(sent.substring(2)), CHARSET));
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
        return false;
    }

    static String newSessionId() {
        return String.format("%016x", ThreadLocalRandom.current().nextLong());
    }

    /** USR_LOGOUT A:0 ends this connection's session; USR_LOGOUT A:1 A:user ends that user's. */
    private String logout(Connection c, Request r) {
        synchronized (sessions) {
            if (r.arg(0).equals("1")) {
                String name = r.arg(1);
                if (!users().containsKey(name)) {
                    return userNack(ERR_NO_USER, "User " + name + " does not exist");
                }
                if (!sessions.values().removeIf(s -> s.user().equals(name))) {
                    return userNack(ERR_NO_SESSION, "User " + name + " is not logged on");
                }
                return ack();
            }
            Session own = c.session;
            c.session = null;
            if (own == null || sessions.remove(own.id()) == null) {
                return userNack(ERR_NO_SESSION, "No user logged on");
            }
            return ack();
        }
    }

    /** USR_IDENT A:0 A:profile A:id: ACK while id is a live session. */
    private String ident(Connection c, Request r) {
        synchronized (sessions) {
            Session s = sessions.get(r.arg(2));
            if (s == null) {
                return userNack(ERR_NO_SESSION, "Session " + r.arg(2) + " is not valid");
            }
            c.session = s;
            return ack();
        }
    }

    /** USR_PERMIT A:0 A:user: "1" when the user may create users, else "0". */
    private String permit(Request r) {
        User user = users().get(r.arg(1));
        if (user == null) {
            return userNack(ERR_NO_USER, "User " + r.arg(1) + " does not exist");
        }
        return ack(user.permit() ? "1" : "0");
    }

    /** VERSION A:s or A:l: one line "name maj.min"; no argument: the name of a version page. */
    private String version(Request r) {
        String runtime = "Java " + System.getProperty("java.version") + ", " + uname();
        if (r.args().isEmpty()) {
            String page = NAME + " " + VERSION + " (" + runtime + ")" + EOL
                    + "<html><head><title>" + NAME + " " + VERSION + "</title></head><body>" + EOL
                    + "<h1>" + NAME + " " + VERSION + "</h1>" + EOL
                    + "<p>" + runtime + "</p>" + EOL
                    + "<p>Host " + hostName() + ", folder " + work + "</p>" + EOL
                    + "</body></html>" + EOL;
            String failure = writeWorkFile(VERSION_PAGE, page.getBytes(StandardCharsets.UTF_8), "VERSION");
            return failure != null ? failure : ack(VERSION_PAGE);
        }
        return switch (r.arg(0)) {
            case "s" -> ack(NAME + " " + VERSION);
            case "l" -> ack(NAME + " " + VERSION + " (" + runtime + ")");
            default -> nack(ERR_UNKNOWN, "LOC", "Unknown version form " + r.arg(0), "VERSION");
        };
    }

    /** WRITEFILE C:n type A:path + n bytes: writes the bytes into the work folder. */
    private String writeFile(Request r) {
        String failure = writeWorkFile(r.arg(0), r.body(), "WRITEFILE");
        return failure != null ? failure : ack();
    }

    /** Writes a work-folder file, creating its folders; returns null, or a NACK on failure. */
    String writeWorkFile(String name, byte[] bytes, String command) {
        Path p = resolve(name);
        if (p == null || p.equals(work)) {
            return nack(ERR_FILE, "LOC", "Path " + name + " is outside the work folder", command);
        }
        try {
            Files.createDirectories(p.getParent());
            Files.write(p, bytes);
            return null;
        } catch (IOException e) {
            return nack(ERR_FILE, "LOC", "Cannot write " + name + ": " + e, command);
        }
    }

    /** AUTO_UPD: S 0|1 (upgrade results, summary or details) and D (delete them). */
    private String autoUpdate(Request r) {
        return switch (r.arg(0)) {
            case "S" -> upgradeStatus(r.arg(1).equals("1"));
            case "D" -> deleteUpgradeStatus();
            default -> AdminCommands.autoUpdate(this, r);
        };
    }

    private String upgradeStatus(boolean details) {
        StringBuilder text = new StringBuilder();
        try {
            List<Path> logs = upgradeLogs();
            if (logs.isEmpty()) {
                return nack(ERR_NO_RESULTS, "LOC", "AUTO_UPD no upgrade results", "AUTO_UPD");
            }
            for (Path log : logs) {
                String name = log.getFileName().toString().replaceFirst("\\.log$", "");
                List<String> lines = Files.readAllLines(log, StandardCharsets.UTF_8).stream()
                        .filter(l -> !l.isBlank()).collect(Collectors.toList());
                if (details) {
                    text.append("Upgrade ").append(name).append(':').append('\n');
                    lines.forEach(l -> text.append("  ").append(l).append('\n'));
                } else {
                    String last = lines.isEmpty() ? "no result recorded" : lines.get(lines.size() - 1);
                    text.append("Upgrade ").append(name).append(": ").append(last).append('\n');
                }
            }
        } catch (IOException e) {
            return nack(ERR_FILE, "LOC", "AUTO_UPD cannot read the upgrade results: " + e, "AUTO_UPD");
        }
        String file = details ? DETAILS_FILE : SUMMARY_FILE;
        String failure = writeWorkFile(file, text.toString().getBytes(StandardCharsets.UTF_8), "AUTO_UPD");
        return failure != null ? failure : ack(file);
    }

    private String deleteUpgradeStatus() {
        try {
            for (Path log : upgradeLogs()) {
                Files.delete(log);
            }
            Files.deleteIfExists(work.resolve(SUMMARY_FILE));
            Files.deleteIfExists(work.resolve(DETAILS_FILE));
            return ack();
        } catch (IOException e) {
            return nack(ERR_FILE, "LOC", "AUTO_UPD cannot delete the upgrade results: " + e, "AUTO_UPD");
        }
    }

    private List<Path> upgradeLogs() throws IOException {
        Path dir = work.resolve(UPDATES);
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(p -> p.toString().endsWith(".log") && Files.isRegularFile(p))
                    .sorted().collect(Collectors.toList());
        }
    }

    /** The users file: "name:permit:password" lines; '#' lines are comments. */
    Map<String, User> users() {
        Map<String, User> users = new HashMap<>();
        try {
            for (String line : Files.readAllLines(work.resolve(USERS_FILE), StandardCharsets.UTF_8)) {
                String[] f = line.split(":", 3);
                if (!line.startsWith("#") && f.length == 3) {
                    users.put(f[0].trim(), new User(f[0].trim(), f[1].trim().equals("1"), f[2]));
                }
            }
        } catch (IOException e) {
            System.err.println("Portal server stand-in: cannot read " + USERS_FILE + ": " + e);
        }
        return users;
    }

    // ---------------------------------------------------------------- LXMP replies

    static String ack(String... lines) {
        StringBuilder sb = new StringBuilder("ACK").append(EOL);
        for (String line : lines) {
            sb.append(line).append(EOL);
        }
        return sb.append(EOL).toString();
    }

    /** NACK record "code;comp;type;text;extra"; the client skips empty fields, so none is empty. */
    static String nack(int code, String comp, String text, String extra) {
        String record = String.join(";", String.valueOf(code), field(comp), "E", field(text), field(extra));
        return "NACK" + EOL + record + EOL + EOL;
    }

    /** LOC.USR_* errors: the client shows the text. */
    static String userNack(int code, String text) {
        return nack(code, "LOC", text, "USR");
    }

    private static String field(String s) {
        String cleaned = s.replace(';', ',').replace('\r', ' ').replace('\n', ' ').trim();
        return cleaned.isEmpty() ? "-" : cleaned;
    }

    private static String component(Request r) {
        int dot = r.command().indexOf('.');
        return dot > 0 ? r.command().substring(0, dot) : "LXMP";
    }

    // ---------------------------------------------------------------- EPIC commands

    /** Answers one EPIC command line "command VERB [args]": one line, DIR a listing and a blank line. */
    private String epic(String commandLine) {
        String command = commandLine.startsWith("command ") ? commandLine.substring(8) : commandLine;
        int space = command.indexOf(' ');
        String verb = space < 0 ? command : command.substring(0, space);
        String arg = space < 0 ? "" : command.substring(space + 1);
        return switch (verb) {
            case "PWD" -> work + EOL;
            case "HOSTNAME" -> hostName() + EOL;
            case "UNAME" -> uname() + EOL;
            case "OSystem" -> (System.getProperty("os.name").startsWith("Windows") ? "NT" : "UNIX") + EOL;
            case "DIR" -> dir(SharingCommands.shareFile(this, arg));
            case "LOCKP" -> SharingCommands.lock(this);
            case "LOCKV" -> SharingCommands.unlock(this);
            case "MKDIR" -> bool(mkdir(arg));
            case "RMDIR" -> bool(fileOp(arg, p -> Files.isDirectory(p) && Files.deleteIfExists(p)));
            case "DELETE" -> bool(fileOp(arg, p -> Files.isRegularFile(p) && Files.deleteIfExists(p)));
            case "COPY" -> bool(twoPathOp(arg, (a, b) -> {
                if (!Files.isRegularFile(a)) {
                    return false;   // files only
                }
                Files.copy(a, Files.isDirectory(b) ? b.resolve(a.getFileName()) : b, StandardCopyOption.REPLACE_EXISTING);
                return true;
            }));
            case "RENAME" -> bool(twoPathOp(arg, (a, b) -> {
                Files.move(a, b);
                return true;
            }));
            default -> "Unknown EPIC command " + verb + EOL;
        };
    }

    private static String hostName() {
        try {
            String name = InetAddress.getLocalHost().getHostName();
            int dot = name.indexOf('.');
            return dot > 0 ? name.substring(0, dot) : name;
        } catch (IOException e) {
            return "FALSE";
        }
    }

    private static String uname() {
        return System.getProperty("os.name") + " " + System.getProperty("os.version")
                + " " + System.getProperty("os.arch");
    }

    /** Lines "f;name;size;stamp" or "d;name;0;stamp" for a folder's entries or one file, then a blank line. */
    private String dir(String arg) {
        Path p = resolve(arg);
        StringBuilder sb = new StringBuilder();
        try {
            if (p != null && Files.isDirectory(p)) {
                try (Stream<Path> entries = Files.list(p)) {
                    for (Path e : (Iterable<Path>) entries.sorted()::iterator) {
                        sb.append(dirLine(e));
                    }
                }
            } else if (p != null && Files.exists(p)) {
                sb.append(dirLine(p));
            }
        } catch (IOException e) {
            System.err.println("Portal server stand-in: DIR " + arg + ": " + e);
        }
        return sb.append(EOL).toString();
    }

    private static String dirLine(Path p) throws IOException {
        boolean folder = Files.isDirectory(p);
        return (folder ? "d" : "f") + ";" + p.getFileName() + ";" + (folder ? 0 : Files.size(p)) + ";"
                + STAMP.format(Files.getLastModifiedTime(p).toInstant()) + EOL;
    }

    /** TRUE only when the folder did not exist and now does (the client relies on that). */
    private boolean mkdir(String arg) {
        return fileOp(arg, p -> !Files.exists(p) && Files.isDirectory(Files.createDirectories(p)));
    }

    interface PathOp {
        boolean apply(Path p) throws IOException;
    }

    interface TwoPathOp {
        boolean apply(Path a, Path b) throws IOException;
    }

    private boolean fileOp(String arg, PathOp op) {
        Path p = resolve(arg);
        try {
            return p != null && !p.equals(work) && op.apply(p);
        } catch (IOException e) {
            return false;
        }
    }

    /** "a|b" as two work-folder paths; the first must exist. */
    private boolean twoPathOp(String arg, TwoPathOp op) {
        int bar = arg.indexOf('|');
        Path a = bar < 0 ? null : resolve(arg.substring(0, bar));
        Path b = bar < 0 ? null : resolve(arg.substring(bar + 1));
        try {
            return a != null && b != null && Files.exists(a) && !a.equals(work) && !b.equals(work)
                    && op.apply(a, b);
        } catch (IOException e) {
            return false;
        }
    }

    private static String bool(boolean done) {
        return (done ? "TRUE" : "FALSE") + EOL;
    }

    /** A path relative to the work folder (or absolute inside it); null when it would leave it. */
    Path resolve(String name) {
        try {
            Path p = Paths.get(name.trim());
            p = (p.isAbsolute() ? p : work.resolve(p)).normalize();
            return p.startsWith(work) ? p : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- HTTP

    /** Serves "GET target HTTP/1.x" from the work folder; a missing, empty or folder path is 404. */
    private byte[] http(Connection c, String requestLine) {
        String target = requestLine.substring(4, requestLine.lastIndexOf(' ')).trim();
        int cut = target.indexOf('?');
        if (cut >= 0) {
            target = target.substring(0, cut);
        }
        String path = URLDecoder.decode(target.replace("+", "%2B"), StandardCharsets.UTF_8);
        Path p = resolve(path.replaceFirst("^/+", ""));
        try {
            if (p != null && Files.isRegularFile(p) && Files.size(p) > 0) {
                String type = URLConnection.guessContentTypeFromName(p.getFileName().toString());
                c.log("GET " + path + " -> 200");
                return httpResponse("200 OK", type == null ? "application/octet-stream" : type,
                        Files.readAllBytes(p));
            }
        } catch (IOException e) {
            System.err.println("Portal server stand-in: GET " + path + ": " + e);
        }
        c.log("GET " + path + " -> 404");
        return httpResponse("404 Not Found", "text/plain",
                ("Not found: " + path + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] httpResponse(String status, String type, byte[] body) {
        String head = "HTTP/1.0 " + status + EOL
                + "Content-Type: " + type + EOL
                + "Content-Length: " + body.length + EOL
                + "Connection: close" + EOL + EOL;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(head.getBytes(StandardCharsets.ISO_8859_1));
        out.writeBytes(body);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- connections

    /** One client socket: many LXMP and EPIC requests, or one HTTP request. */
    final class Connection implements Runnable {
        final int number;
        final Socket socket;
        final InputStream in;
        private final OutputStream out;
        /** The session logged on or identified on this socket. */
        volatile Session session;

        Connection(Socket socket, int number) throws IOException {
            this.socket = socket;
            this.number = number;
            in = new BufferedInputStream(socket.getInputStream());
            out = socket.getOutputStream();
        }

        @Override
        public void run() {
            try {
                String line;
                while ((line = readLine()) != null) {
                    if (line.startsWith("LXMP ")) {
                        Request r = readLxmp();
                        log(r.command());
                        send(lxmp(this, r));
                    } else if (line.equals("EPIC")) {
                        List<String> header = readHeader();
                        String command = header.isEmpty() ? "" : header.get(0);
                        log("EPIC " + command.replaceFirst("^command ", ""));
                        send(epic(command));
                    } else if (line.startsWith("GET ") && line.matches(".* HTTP/1\\.\\d$")) {
                        readHeader();
                        out.write(http(this, line));
                        out.flush();
                        break;
                    } else if (!line.isEmpty()) {
                        log("unknown request line, closing: " + line);
                        break;
                    }
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                close();
            }
        }

        /** Header lines up to the empty line: the command, an optional C: length, A: arguments; then the body. */
        private Request readLxmp() throws IOException {
            List<String> header = readHeader();
            String command = header.isEmpty() ? "" : header.get(0);
            List<String> args = new ArrayList<>();
            int length = 0;
            for (String h : header.subList(Math.min(1, header.size()), header.size())) {
                if (h.startsWith("A:")) {
                    args.add(h.substring(2));
                } else if (h.startsWith("C:")) {
                    String digits = h.substring(2).trim().replaceFirst("\\D.*$", "");
                    length = digits.isEmpty() ? 0 : Integer.parseInt(digits);
                }
            }
            return new Request(command, args, in.readNBytes(length));
        }

        private List<String> readHeader() throws IOException {
            List<String> lines = new ArrayList<>();
            String line;
            while ((line = readLine()) != null && !line.isEmpty()) {
                lines.add(line);
            }
            if (line == null) {
                throw new EOFException();
            }
            return lines;
        }

        /** One line from the byte stream, without its CR LF; null at end of stream. */
        private String readLine() throws IOException {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) >= 0 && b != '\n') {
                buf.write(b);
            }
            if (b < 0 && buf.size() == 0) {
                return null;
            }
            String line = buf.toString(CHARSET);
            return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
        }

        /** Writes a whole reply at once; null sends nothing. */
        private void send(String reply) throws IOException {
            if (reply != null) {
                out.write(reply.getBytes(CHARSET));
                out.flush();
            }
        }

        private void log(String what) {
            System.out.println("[" + number + "] " + what);
        }

        void close() {
            connections.remove(this);
            synchronized (sessions) {
                sessions.values().removeIf(s -> s.owner() == this);
            }
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
