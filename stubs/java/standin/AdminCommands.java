package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

/**
 * Part of the portal server stand-in: the admin tools (users, IP filter list, automatic update,
 * licence request, System Views containers, the task cleanup of a deleted user).
 *
 * <p>Work-folder files:
 * <ul>
 * <li>{@code users.txt}: USR_CREATE, USR_CHANGE and USR_DELETE rewrite its user lines;
 * <li>{@code ipfilter.txt}: the IP filter list, lines {@code SRV, LDF, LCM, LCS;<ip>;<mask>};
 * <li>{@code updates/<name>-<major>.<minor>.<ext>}: packages the update server offers; one newer
 * than the running version (PortalServer.VERSION, or {@code updates/installed.txt} after an
 * install) with the same major is an update. AUTO_UPD 4 copies it to {@code updates/download/},
 * AUTO_UPD I installs it: writes {@code updates/<package>.log} (read by AUTO_UPD S) and
 * {@code updates/installed.txt};
 * <li>{@code updates/lic_serv.txt}: the licence/update servers (AUTO_UPD l); the licence server
 * itself always refuses (AUTO_UPD L);
 * <li>{@code sysview/*.tar[.gz]}: output containers; OUT_IMPORT stores
 * {@code sysview/<prefix>@<profile>.tar[.gz]}, OUT_DISPLAY unpacks one into
 * {@code sysview/.display/<container>/} and answers its service XML (the top-level .xml file with
 * a {@code <connection} element);
 * <li>{@code tasks/*.txt}: task lists, lines {@code state;k=v;...}; TSK_STATUS deleteUser drops
 * the lines whose username is the user.
 * </ul>
 */
final class AdminCommands {

    static final String IP_FILE = "ipfilter.txt";
    static final String DOWNLOADS = PortalServer.UPDATES + "/download";
    static final String INSTALLED = PortalServer.UPDATES + "/installed.txt";
    static final String LIC_SERVERS = PortalServer.UPDATES + "/lic_serv.txt";
    static final String SYSVIEW = "sysview";
    static final String DISPLAY = SYSVIEW + "/.display";
    static final String TASKS = "tasks";

    private static final Pattern PACKAGE = Pattern.compile(".+-(\\d+)\\.(\\d+)\\.[A-Za-z][A-Za-z0-9.]*");
    private static final Pattern QUAD = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})");
    private static final List<String> IP_OPTIONS = List.of("SRV", "LDF", "LCM", "LCS");

    /** Percent of the running or last download (AUTO_STAT); -1 before any, or its failure text. */
    private static volatile int downloadPercent = -1;
    private static volatile String downloadFailure;

    private AdminCommands() {
    }

    // ---------------------------------------------------------------- users

    private static String sessionUser(PortalServer.Connection c) {
        PortalServer.Session s = c.session;
        return s == null ? null : s.user();
    }

    /** A NACK when the session's user may not manage users, else null. */
    private static String denied(PortalServer server, PortalServer.Connection c, String what) {
        PortalServer.User me = server.users().get(String.valueOf(sessionUser(c)));
        return me != null && me.permit() ? null
                : PortalServer.userNack(74, "No permission to " + what);
    }

    /** USR_CHANGE A:0 A:u A:old A:new (own password), A:0 A:u A:new (any user's), A:1 A:u A:0|1 (permit). */
    static String userChange(PortalServer server, PortalServer.Connection c, PortalServer.Request r) {
        String name = r.arg(1);
        PortalServer.User user = server.users().get(name);
        if (user == null) {
            return PortalServer.userNack(PortalServer.ERR_NO_USER, "User " + name + " does not exist");
        }
        if (r.arg(0).equals("1")) {
            String no = denied(server, c, "change permissions");
            return no != null ? no : saveUser(server, new PortalServer.User(name, r.arg(2).equals("1"), user.password()));
        }
        if (r.args().size() >= 4) {
            if (!name.equals(sessionUser(c)) && denied(server, c, "change the password of " + name) != null) {
                return PortalServer.userNack(74, "No permission to change the password of " + name);
            }
            if (!PortalServer.passwordMatches(user.password(), r.arg(2))) {
                return PortalServer.userNack(PortalServer.ERR_PASSWORD, "Wrong old password for user " + name);
            }
            return newPassword(server, user, r.arg(3));
        }
        String no = denied(server, c, "change the password of " + name);
        return no != null ? no : newPassword(server, user, r.arg(2));
    }

    private static String newPassword(PortalServer server, PortalServer.User user, String password) {
        if (password.isEmpty() || password.contains("\n")) {
            return PortalServer.userNack(PortalServer.ERR_EMPTY_FIELD, "A new password is required");
        }
        return saveUser(server, new PortalServer.User(user.name(), user.permit(), password));
    }

    /** USR_CREATE A:0 A:u A:pw. */
    static String userCreate(PortalServer server, PortalServer.Connection c, PortalServer.Request r) {
        String name = r.arg(1);
        String no = denied(server, c, "create users");
        if (no != null) {
            return no;
        }
        if (!name.matches("[A-Za-z0-9]+") || r.arg(2).isEmpty()) {
            return PortalServer.userNack(PortalServer.ERR_EMPTY_FIELD, "A user name (letters and digits) and a password are required");
        }
        if (server.users().keySet().stream().anyMatch(name::equalsIgnoreCase)) {
            return PortalServer.userNack(PortalServer.ERR_NO_SESSION, "User " + name + " already exists");
        }
        return saveUser(server, new PortalServer.User(name, false, r.arg(2)));
    }

    /** USR_DELETE A:0 A:u [A:pw]: a given password must be the user's. */
    static String userDelete(PortalServer server, PortalServer.Connection c, PortalServer.Request r) {
        String name = r.arg(1);
        String no = denied(server, c, "delete users");
        if (no != null) {
            return no;
        }
        PortalServer.User user = server.users().get(name);
        if (user == null) {
            return PortalServer.userNack(PortalServer.ERR_NO_USER, "User " + name + " does not exist");
        }
        if (r.args().size() >= 3 && !PortalServer.passwordMatches(user.password(), r.arg(2))) {
            return PortalServer.userNack(PortalServer.ERR_PASSWORD, "Wrong password for user " + name);
        }
        synchronized (server.sessions) {
            server.sessions.values().removeIf(s -> s.user().equals(name));
        }
        return writeUsers(server, name, null);
    }

    private static String saveUser(PortalServer server, PortalServer.User user) {
        return writeUsers(server, user.name(), user);
    }

    /** Rewrites users.txt: the line of name is replaced by user (dropped when null, appended when new). */
    private static synchronized String writeUsers(PortalServer server, String name, PortalServer.User user) {
        Path file = server.work.resolve(PortalServer.USERS_FILE);
        try {
            List<String> out = new ArrayList<>();
            boolean done = false;
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                String[] f = line.split(":", 3);
                if (!line.startsWith("#") && f.length == 3 && f[0].trim().equals(name)) {
                    if (user != null && !done) {
                        out.add(userLine(user));
                    }
                    done = true;
                } else {
                    out.add(line);
                }
            }
            if (!done && user != null) {
                out.add(userLine(user));
            }
            Files.write(file, out, StandardCharsets.UTF_8);
            return PortalServer.ack();
        } catch (IOException e) {
            return PortalServer.userNack(PortalServer.ERR_FILE, "Cannot write " + PortalServer.USERS_FILE + ": " + e);
        }
    }

    private static String userLine(PortalServer.User u) {
        return u.name() + ":" + (u.permit() ? "1" : "0") + ":" + u.password();
    }

    // ---------------------------------------------------------------- IP filter list

    /** IPF_GET: the name of the IP filter file. */
    static String ipGet(PortalServer server) {
        return Files.isRegularFile(server.work.resolve(IP_FILE)) ? PortalServer.ack(IP_FILE)
                : PortalServer.nack(PortalServer.ERR_NO_RESULTS, "LOC", "IPF_GET no IP filter list", "IPF_GET");
    }

    /** IPF_PUT C:n text: the new list, "options;ip;mask" lines; a malformed line refuses the whole list. */
    static String ipPut(PortalServer server, PortalServer.Request r) {
        String body = new String(r.body(), PortalServer.CHARSET);
        List<String> lines = body.lines().map(String::trim).filter(l -> !l.isEmpty()).collect(Collectors.toList());
        for (String line : lines) {
            String[] f = line.split(";", -1);
            boolean ok = f.length == 3 && isQuad(f[1].trim()) && isQuad(f[2].trim());
            for (String opt : ok ? f[0].split(",") : new String[0]) {
                ok &= IP_OPTIONS.contains(opt.trim());
            }
            if (!ok) {
                return PortalServer.nack(PortalServer.ERR_FILE, "LOC", "IPF_PUT malformed entry " + line, "IPF_PUT");
            }
        }
        String failure = server.writeWorkFile(IP_FILE, body.getBytes(PortalServer.CHARSET), "IPF_PUT");
        return failure != null ? failure : PortalServer.ack();
    }

    private static boolean isQuad(String s) {
        Matcher m = QUAD.matcher(s);
        if (!m.matches()) {
            return false;
        }
        for (int i = 1; i <= 4; i++) {
            if (Integer.parseInt(m.group(i)) > 255) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- automatic update, licence

    /** AUTO_UPD sub-commands other than S and D. */
    static String autoUpdate(PortalServer server, PortalServer.Request r) {
        try {
            return switch (r.arg(0)) {
                case "3" -> {
                    Path p = newestUpdate(server);
                    if (p == null) {
                        yield PortalServer.ack("OK");
                    }
                    Matcher m = PACKAGE.matcher(p.getFileName().toString());
                    m.matches();
                    yield PortalServer.ack("OK:" + m.group(2) + ":" + Files.size(p) + ":" + p.getFileName());
                }
                case "5" -> {
                    Path p = server.resolve(DOWNLOADS + "/" + r.arg(1));
                    yield p != null && Files.isRegularFile(p) && String.valueOf(Files.size(p)).equals(r.arg(2))
                            ? PortalServer.ack() : updNack("update " + r.arg(1) + " is not on the server yet");
                }
                case "4" -> startDownload(server);
                case "I" -> install(server, r.arg(1));
                case "LDF" -> PortalServer.ack();
                case "l" -> {
                    Path p = server.work.resolve(LIC_SERVERS);
                    List<String> lines = Files.isRegularFile(p) ? Files.readAllLines(p, StandardCharsets.UTF_8) : List.of();
                    yield lines.isEmpty() || lines.get(0).isBlank() ? updNack("no licence servers recorded")
                            : PortalServer.ack(lines.get(0).trim());
                }
                case "O" -> {
                    String host = InetAddress.getLocalHost().getCanonicalHostName();
                    int dot = host.indexOf('.');
                    yield dot > 0 && !Character.isDigit(host.charAt(0)) ? PortalServer.ack(host.substring(dot + 1))
                            : updNack("no domain known");
                }
                case "L" -> PortalServer.nack(16, "LOC", "Licence request refused. The licence server "
                        + r.arg(1) + " has no licence for user " + r.arg(2) + ", no licence file was created.", "AUTO_UPD");
                default -> updNack(r.arg(0) + " is not supported");
            };
        } catch (IOException e) {
            return updNack("failure: " + e);
        }
    }

    private static String updNack(String text) {
        return PortalServer.nack(PortalServer.ERR_NO_RESULTS, "LOC", "AUTO_UPD " + text, "AUTO_UPD");
    }

    private static int[] runningVersion(PortalServer server) throws IOException {
        Path p = server.work.resolve(INSTALLED);
        String v = Files.isRegularFile(p) ? Files.readString(p).trim() : PortalServer.VERSION;
        String[] f = v.split("\\.");
        return new int[] {Integer.parseInt(f[0]), Integer.parseInt(f[1])};
    }

    /** The package in updates/ with the same major and the highest minor above the running one. */
    private static Path newestUpdate(PortalServer server) throws IOException {
        Path dir = server.work.resolve(PortalServer.UPDATES);
        if (!Files.isDirectory(dir)) {
            return null;
        }
        int[] run = runningVersion(server);
        Path best = null;
        int bestMinor = run[1];
        try (Stream<Path> files = Files.list(dir)) {
            for (Path p : (Iterable<Path>) files.sorted()::iterator) {
                Matcher m = PACKAGE.matcher(p.getFileName().toString());
                String n = p.getFileName().toString();
                if (Files.isRegularFile(p) && !n.endsWith(".log") && !n.endsWith(".txt") && m.matches()
                        && Integer.parseInt(m.group(1)) == run[0] && Integer.parseInt(m.group(2)) > bestMinor) {
                    best = p;
                    bestMinor = Integer.parseInt(m.group(2));
                }
            }
        }
        return best;
    }

    /** AUTO_UPD 4: copies the update to updates/download/ in the background; AUTO_STAT reports it. */
    private static String startDownload(PortalServer server) throws IOException {
        Path from = newestUpdate(server);
        if (from == null) {
            return PortalServer.nack(13, "LOC", "AUTO_UPD the update server has no update", "AUTO_UPD");
        }
        Path to = server.work.resolve(DOWNLOADS).resolve(from.getFileName().toString());
        Files.createDirectories(to.getParent());
        byte[] bytes = Files.readAllBytes(from);
        downloadFailure = null;
        downloadPercent = 0;
        Thread t = new Thread(() -> {
            try (var out = Files.newOutputStream(to)) {
                int step = Math.max(1, bytes.length / 10 + 1);
                for (int off = 0; off < bytes.length; off += step) {
                    out.write(bytes, off, Math.min(step, bytes.length - off));
                    downloadPercent = Math.min(99, (int) (100L * (off + step) / bytes.length));
                    Thread.sleep(300);   // a download takes a few status polls
                }
                downloadPercent = 100;
            } catch (IOException | InterruptedException e) {
                downloadFailure = "AUTO_UPD download of " + from.getFileName() + " failed: " + e;
            }
        }, "portal-update-download");
        t.setDaemon(true);
        t.start();
        return PortalServer.ack();
    }

    /** AUTO_STAT: percent of the download. */
    static String downloadStatus() {
        if (downloadFailure != null) {
            return PortalServer.nack(PortalServer.ERR_FILE, "LOC", downloadFailure, "AUTO_STAT");
        }
        return downloadPercent < 0 ? PortalServer.nack(PortalServer.ERR_NO_RESULTS, "LOC", "AUTO_STAT no download started", "AUTO_STAT")
                : PortalServer.ack(String.valueOf(downloadPercent));
    }

    /** AUTO_UPD I A:package: installs a downloaded package (its log and the new running version). */
    private static String install(PortalServer server, String name) throws IOException {
        Path p = server.resolve(DOWNLOADS + "/" + name);
        Matcher m = PACKAGE.matcher(name);
        if (p == null || !Files.isRegularFile(p) || !m.matches()) {
            return updNack("update " + name + " has not been downloaded");
        }
        String version = m.group(1) + "." + m.group(2);
        String log = "Package " + name + " (" + Files.size(p) + " bytes) installed " + java.time.LocalDateTime.now().withNano(0) + "\n"
                + "Version " + version + " installed\n";
        String failure = server.writeWorkFile(PortalServer.UPDATES + "/" + name + ".log", log.getBytes(StandardCharsets.UTF_8), "AUTO_UPD");
        if (failure == null) {
            failure = server.writeWorkFile(INSTALLED, (version + "\n").getBytes(StandardCharsets.UTF_8), "AUTO_UPD");
        }
        Files.delete(p);
        return failure != null ? failure : PortalServer.ack();
    }

    // ---------------------------------------------------------------- System Views containers

    /** OUT_IMPORT C:n bin A:profile A:prefix + the container: stored as sysview/prefix@profile.tar[.gz]. */
    static String outImport(PortalServer server, PortalServer.Request r) {
        String profile = r.arg(0);
        String prefix = r.arg(1).trim();
        if (profile.isEmpty() || !prefix.matches("[^/\\\\@;]+")) {
            return PortalServer.nack(PortalServer.ERR_EMPTY_FIELD, "LOC", "OUT_IMPORT a profile and a prefix without / \\ @ ; are required", "OUT_IMPORT");
        }
        byte[] body = r.body();
        boolean gz = body.length > 2 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b;
        try {
            if (untar(body).isEmpty()) {
                return PortalServer.nack(PortalServer.ERR_FILE, "LOC", "OUT_IMPORT the file is not an output container (no tar entries)", "OUT_IMPORT");
            }
        } catch (IOException e) {
            return PortalServer.nack(PortalServer.ERR_FILE, "LOC", "OUT_IMPORT the file is not an output container: " + e.getMessage(), "OUT_IMPORT");
        }
        String name = SYSVIEW + "/" + prefix + "@" + profile + (gz ? ".tar.gz" : ".tar");
        if (Files.exists(server.work.resolve(name))) {
            return PortalServer.nack(PortalServer.ERR_FILE, "LOC", "OUT_IMPORT container " + prefix + " already exists", "OUT_IMPORT");
        }
        String failure = server.writeWorkFile(name, body, "OUT_IMPORT");
        return failure != null ? failure : PortalServer.ack(name);
    }

    /** OUT_DISPLAY A:sysview/container: unpacks it and answers the path of its service XML. */
    static String outDisplay(PortalServer server, PortalServer.Request r) {
        Path container = server.resolve(r.arg(0));
        if (container == null || !Files.isRegularFile(container)) {
            return PortalServer.nack(PortalServer.ERR_FILE, "LOC", "OUT_DISPLAY no container " + r.arg(0), "OUT_DISPLAY");
        }
        String base = container.getFileName().toString().replaceFirst("\\.tar(\\.gz|\\.Z)?$", "");
        String dir = DISPLAY + "/" + base;
        try {
            Map<String, byte[]> entries = untar(Files.readAllBytes(container));
            String service = null;
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                String failure = server.writeWorkFile(dir + "/" + e.getKey(), e.getValue(), "OUT_DISPLAY");
                if (failure != null) {
                    return failure;
                }
            }
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                boolean top = !e.getKey().contains("/") && e.getKey().endsWith(".xml");
                if (top && (service == null || (!serviceLike(entries.get(service)) && serviceLike(e.getValue())))) {
                    service = e.getKey();
                }
            }
            return service == null
                    ? PortalServer.nack(PortalServer.ERR_NO_RESULTS, "LOC", "OUT_DISPLAY no service file in " + r.arg(0), "OUT_DISPLAY")
                    : PortalServer.ack(dir + "/" + service);
        } catch (IOException e) {
            return PortalServer.nack(PortalServer.ERR_FILE, "LOC", "OUT_DISPLAY cannot unpack " + r.arg(0) + ": " + e.getMessage(), "OUT_DISPLAY");
        }
    }

    private static boolean serviceLike(byte[] xml) {
        return new String(xml, StandardCharsets.UTF_8).contains("<connection");
    }

    /** The regular files of a tar (gzip-compressed or not), by relative name in archive order. */
    private static Map<String, byte[]> untar(byte[] data) throws IOException {
        if (data.length > 2 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
                data = in.readAllBytes();
            }
        }
        Map<String, byte[]> files = new java.util.LinkedHashMap<>();
        int pos = 0;
        while (pos + 512 <= data.length && data[pos] != 0) {
            if (!new String(data, pos + 257, 5, StandardCharsets.ISO_8859_1).equals("ustar")) {
                throw new IOException("bad tar header at " + pos);
            }
            String name = cString(data, pos, 100);
            String prefix = cString(data, pos + 345, 155);
            if (!prefix.isEmpty()) {
                name = prefix + "/" + name;
            }
            long size = Long.parseLong(cString(data, pos + 124, 12).trim().isEmpty() ? "0" : cString(data, pos + 124, 12).trim(), 8);
            char type = (char) data[pos + 156];
            pos += 512;
            if (pos + size > data.length) {
                throw new IOException("truncated tar entry " + name);
            }
            name = name.replaceFirst("^\\./", "");
            if ((type == '0' || type == 0) && !name.isEmpty() && !name.startsWith("/") && !name.contains("..")) {
                files.put(name, java.util.Arrays.copyOfRange(data, pos, pos + (int) size));
            }
            pos += (int) ((size + 511) / 512 * 512);
        }
        return files;
    }

    private static String cString(byte[] data, int off, int len) {
        int end = off;
        while (end < off + len && data[end] != 0) {
            end++;
        }
        return new String(data, off, end - off, StandardCharsets.ISO_8859_1);
    }

    // ---------------------------------------------------------------- tasks

    /** TSK_STATUS A:#<empty># A:user@host A:deleteUser: drops the user's tasks from tasks/*.txt. */
    static String taskStatus(PortalServer server, PortalServer.Request r) {
        if (!r.arg(2).equals("deleteUser")) {
            return PortalServer.nack(PortalServer.ERR_UNKNOWN, "LDF", "TSK_STATUS " + r.arg(2) + " is not supported", "TSK_STATUS");
        }
        String user = r.arg(1);
        String name = user.contains("@") ? user.substring(0, user.indexOf('@')) : user;
        Path dir = server.work.resolve(TASKS);
        try {
            if (Files.isDirectory(dir)) {
                try (Stream<Path> files = Files.list(dir)) {
                    for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".txt"))::iterator) {
                        List<String> kept = Files.readAllLines(p, StandardCharsets.UTF_8).stream()
                                .filter(l -> !(l.contains(";username=" + user + ";") || l.endsWith(";username=" + user)
                                        || l.contains(";username=" + name + ";") || l.endsWith(";username=" + name)))
                                .collect(Collectors.toList());
                        Files.write(p, kept, StandardCharsets.UTF_8);
                    }
                }
            }
            return PortalServer.ack();
        } catch (IOException e) {
            return PortalServer.nack(PortalServer.ERR_FILE, "LDF", "TSK_STATUS cannot update the tasks: " + e, "TSK_STATUS");
        }
    }
}
