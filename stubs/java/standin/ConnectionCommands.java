package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Part of the portal server stand-in: connection templates, connection profiles, the question
 * repository and running a question (the LCM commands of the connection wizard, the connection
 * dialogs and the connection monitors).
 *
 * <p>The connected system is this machine: {@code LCM.LCM_EXEC} runs the question's program here,
 * through {@code sh -c "<q_prog_name> <q_prog_arg> [argument]"}, and builds the output files the
 * client reads from the program's real output, split on white space into the question's columns
 * (the last column takes the rest of the line).
 *
 * <p>Work-folder files:
 * <ul>
 * <li>{@code lcm/templates/<T>.txt}: template T; a line {@code types;A|B} with its connection
 * types, then one line {@code attributes;prompt;NAME=default} per parameter (attribute letters: m
 * mandatory, p password, b yes/no, a advanced; o for none);
 * <li>{@code lcm/profiles/<name>.txt}: a connection profile; line 1 {@code template;type}, then
 * its parameters as in the template, with the values set;
 * <li>{@code lcm/repository.txt}: the question repository, lines
 * {@code tree:template:type:component:question:timeout:group:description};
 * <li>{@code lcm/questions/<group>/<question>.xml}: question definitions, with
 * {@code q_prog_name} and {@code q_prog_arg};
 * <li>{@code lcm/output/<output>/}: one output container: {@code service.xml}, the question,
 * output and log XML;
 * <li>{@code lcm/tmp/}: reply files the client fetches over HTTP.
 * </ul>
 * Per connection it keeps the open output and the connected profile.
 */
final class ConnectionCommands {

    static final String LCM = "lcm";
    private static final char ROW = '\u0001';
    private static final char FIELD = '\u0002';
    private static final char DESCR = '\u0019';
    private static final String EOL = PortalServer.EOL;
    private static final AtomicInteger counter = new AtomicInteger();
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // NACK codes: 61 "already exists" and 253 (details shown) are the client's; the others are ours.
    static final int ERR_EXISTS = 61;
    static final int ERR_NOT_FOUND = 38;
    static final int ERR_TEST = 106;
    static final int ERR_CONNECT = 253;
    static final int ERR_EXEC = 254;

    /** Per LXMP connection: the output opened and the profile connected on it. */
    private static final Map<Object, String[]> state = Collections.synchronizedMap(new WeakHashMap<>());

    private ConnectionCommands() {
    }

    /** Answers one LCM request of this area. */
    static String answer(Path work, PortalServer.Connection c, PortalServer.Request r) {
        try {
            return switch (r.command()) {
                case "LCM.TPL_EXISTING" -> replyFile(work, "templates", String.join("" + ROW, templateNames(work)));
                case "LCM.TPL_GET" -> templateGet(work, r.arg(0));
                case "LCM.TYP_SUPPORTED" -> typesOf(work, r.arg(0));
                case "LCM.TYP_EXISTING" -> replyFile(work, "types", String.join("" + ROW, allTypes(work)));
                case "LCM.TPL_BY_TYP" -> replyFile(work, "templates", String.join("" + ROW, templatesByType(work, r.arg(0))));
                case "LCM.SYS_GET1" -> environmentValues(work, r.arg(0));
                case "LCM.SYS_GET2" -> environmentDetails(work, r.arg(0), r.arg(1));
                case "LCM.PRF_CREATE" -> profileCreate(work, r.arg(0), r.arg(1), r.arg(2));
                case "LCM.PRF_GET" -> profileGet(work, r.arg(0));
                case "LCM.PRF_PUT" -> profilePut(work, r.arg(0), new String(r.body(), PortalServer.CHARSET));
                case "LCM.PRF_TEST" -> profileTest(work, r.arg(0));
                case "LCM.PRF_DELETE" -> profileDelete(work, r.arg(0));
                case "LCM.PRF_RENAME" -> profileRename(work, r.arg(0), r.arg(1));
                case "LCM.PRF_INFO" -> profileInfo(work, r.arg(0));
                // always a file, so that no connection at all reads as an empty list, not a failure
                case "LCM.PRF_EXISTING" -> replyFile(work, "profiles", String.join("" + ROW, profileNames(work)) + ROW);
                case "LCM.REP_RETRIEVE" -> repository(work, r.arg(0), r.arg(1));
                case "LCM.QST_GET" -> questionGet(work, r.arg(0), r.arg(1));
                case "LCM.OUT_UNIQUE" -> ack("o" + System.currentTimeMillis() + "_" + counter.incrementAndGet());
                case "LCM.OUT_OPEN" -> outputOpen(work, c, r.arg(0));
                case "LCM.OUT_CLOSE" -> Files.isDirectory(outputDir(work, r.arg(0))) ? ack()
                        : nack(ERR_NOT_FOUND, "Output " + r.arg(0) + " does not exist", r.arg(0));
                case "LCM.OUT_GETEXT" -> outputGet(work, r.arg(0));
                case "LCM.OUT_DELETE" -> outputDelete(work, r.arg(0));
                case "LCM.CON_OPEN" -> connectionOpen(work, c, r.arg(0));
                case "LCM.CON_CLOSE" -> connectionClose(c, r.arg(0));
                case "LCM.LCM_EXEC" -> execute(work, c, r);
                default -> nack(PortalServer.ERR_UNKNOWN, "Unknown command " + r.command(), r.command());
            };
        } catch (IOException | RuntimeException e) {
            return nack(PortalServer.ERR_FILE, r.command() + " failed: " + e, r.command());
        }
    }

    // ---------------------------------------------------------------- templates

    private static Path lcm(Path work, String rel) {
        return work.resolve(LCM).resolve(rel);
    }

    private static boolean plainName(String name) {
        return !name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.startsWith(".");
    }

    private static List<String> templateNames(Path work) throws IOException {
        Path dir = lcm(work, "templates");
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> s = Files.list(dir)) {
            return s.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".txt"))
                    .map(n -> n.substring(0, n.length() - 4)).sorted().collect(Collectors.toList());
        }
    }

    /** The template's lines without comments: "types;..." and the parameter lines; null if unknown. */
    private static List<String> templateLines(Path work, String template) throws IOException {
        Path p = lcm(work, "templates/" + template + ".txt");
        if (!plainName(template) || !Files.isRegularFile(p)) {
            return null;
        }
        return Files.readAllLines(p, PortalServer.CHARSET).stream()
                .filter(l -> !l.isBlank() && !l.startsWith("#")).collect(Collectors.toList());
    }

    private static List<String> templateTypes(List<String> lines) {
        List<String> types = new ArrayList<>();
        for (String l : lines) {
            if (l.startsWith("types;")) {
                for (String t : l.substring(6).split("\\|")) {
                    if (!t.isBlank()) {
                        types.add(t.trim());
                    }
                }
            }
        }
        return types;
    }

    private static List<String> templateParams(List<String> lines) {
        return lines.stream().filter(l -> !l.startsWith("types;")).collect(Collectors.toList());
    }

    private static List<String> allTypes(Path work) throws IOException {
        List<String> all = new ArrayList<>();
        for (String t : templateNames(work)) {
            for (String type : templateTypes(templateLines(work, t))) {
                if (!all.contains(type)) {
                    all.add(type);
                }
            }
        }
        return all;
    }

    private static List<String> templatesByType(Path work, String type) throws IOException {
        List<String> found = new ArrayList<>();
        for (String t : templateNames(work)) {
            if (templateTypes(templateLines(work, t)).contains(type)) {
                found.add(t);
            }
        }
        return found;
    }

    private static String templateGet(Path work, String template) throws IOException {
        List<String> lines = templateLines(work, template);
        if (lines == null) {
            return nack(ERR_NOT_FOUND, "Template " + template + " does not exist", template);
        }
        return replyFile(work, "template", wireRows(templateParams(lines)));
    }

    private static String typesOf(Path work, String template) throws IOException {
        List<String> lines = templateLines(work, template);
        if (lines == null) {
            return nack(ERR_NOT_FOUND, "Template " + template + " does not exist", template);
        }
        return replyFile(work, "types", String.join("" + ROW, templateTypes(lines)));
    }

    /** Parameter lines "attrs;prompt;NAME=value" as the wire's "attrs\2prompt\2NAME=value" rows joined by \1. */
    private static String wireRows(List<String> params) {
        return params.stream().map(l -> String.join("" + FIELD, l.split(";", 3)))
                .collect(Collectors.joining("" + ROW));
    }

    // ---------------------------------------------------------------- environments

    /** SYS_GET1: the hosts this machine knows (its own names and its hosts file), as HOST=name\31address. */
    private static String environmentValues(Path work, String template) throws IOException {
        List<String> lines = templateLines(work, template);
        if (lines == null) {
            return nack(ERR_NOT_FOUND, "Template " + template + " does not exist", template);
        }
        Map<String, String> hosts = new LinkedHashMap<>();
        InetAddress local = InetAddress.getLocalHost();
        hosts.put(local.getHostName(), local.getHostAddress());
        Path etcHosts = Path.of("/etc/hosts");
        if (Files.isReadable(etcHosts)) {
            for (String l : Files.readAllLines(etcHosts)) {
                String[] f = l.replaceFirst("#.*", "").trim().split("\\s+");
                for (int i = 1; i < f.length; i++) {
                    hosts.putIfAbsent(f[i], f[0]);
                }
            }
        }
        String body = hosts.entrySet().stream().map(e -> "HOST=" + e.getKey() + DESCR + e.getValue())
                .collect(Collectors.joining(EOL));
        return replyFile(work, "environments", body);
    }

    /** SYS_GET2: the environment's host with its address, and the template's types as Q_TYPE values. */
    private static String environmentDetails(Path work, String template, String host) throws IOException {
        List<String> lines = templateLines(work, template);
        if (lines == null) {
            return nack(ERR_NOT_FOUND, "Template " + template + " does not exist", template);
        }
        String address;
        try {
            address = InetAddress.getByName(host.trim()).getHostAddress();
        } catch (IOException e) {
            return nack(ERR_NOT_FOUND, "Host " + host + " is not known on " + InetAddress.getLocalHost().getHostName(), host);
        }
        StringBuilder sb = new StringBuilder("HOST=" + host.trim() + DESCR + address);
        for (String type : templateTypes(lines)) {
            sb.append(EOL).append("Q_TYPE=").append(type);
        }
        return replyFile(work, "details", sb.toString());
    }

    // ---------------------------------------------------------------- profiles

    private static Path profilePath(Path work, String name) {
        return plainName(name) ? lcm(work, "profiles/" + name + ".txt") : null;
    }

    /** Line 0 "template;type", then the parameter lines; null if there is no such profile. */
    private static List<String> profileLines(Path work, String name) throws IOException {
        Path p = profilePath(work, name);
        return p != null && Files.isRegularFile(p) ? Files.readAllLines(p, PortalServer.CHARSET) : null;
    }

    private static List<String> profileNames(Path work) throws IOException {
        Path dir = lcm(work, "profiles");
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> s = Files.list(dir)) {
            return s.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".txt"))
                    .map(n -> n.substring(0, n.length() - 4)).sorted().collect(Collectors.toList());
        }
    }

    private static String profileCreate(Path work, String name, String template, String type) throws IOException {
        Path p = profilePath(work, name);
        if (p == null) {
            return nack(ERR_NOT_FOUND, "Invalid connection name " + name, name);
        }
        if (Files.exists(p)) {
            return nack(ERR_EXISTS, "Connection " + name + " already exists", name);
        }
        List<String> lines = templateLines(work, template);
        if (lines == null) {
            return nack(ERR_NOT_FOUND, "Template " + template + " does not exist", template);
        }
        if (!templateTypes(lines).contains(type)) {
            return nack(ERR_NOT_FOUND, "Template " + template + " has no type " + type, type);
        }
        List<String> out = new ArrayList<>();
        out.add(template + ";" + type);
        out.addAll(templateParams(lines));
        Files.createDirectories(p.getParent());
        Files.write(p, out, PortalServer.CHARSET);
        return ack();
    }

    private static String profileGet(Path work, String name) throws IOException {
        List<String> lines = profileLines(work, name);
        if (lines == null) {
            return nack(ERR_NOT_FOUND, "Connection " + name + " does not exist", name);
        }
        return replyFile(work, "profile", wireRows(lines.subList(1, lines.size())));
    }

    private static String profilePut(Path work, String name, String body) throws IOException {
        List<String> lines = profileLines(work, name);
        if (lines == null) {
            return nack(ERR_NOT_FOUND, "Connection " + name + " does not exist", name);
        }
        List<String> out = new ArrayList<>();
        out.add(lines.get(0));
        for (String row : body.split("" + ROW)) {
            String[] f = row.split("" + FIELD, 3);
            if (f.length < 3 || f[2].indexOf('=') <= 0) {
                return nack(ERR_NOT_FOUND, "Invalid parameter data for " + name, row);
            }
            out.add(String.join(";", f[0], f[1], f[2].replace("\r", "").replace("\n", "")));
        }
        Files.write(profilePath(work, name), out, PortalServer.CHARSET);
        return ack();
    }

    /** The profile's values by name, passwords decoded. */
    private static Map<String, String[]> profileValues(List<String> lines) {
        Map<String, String[]> values = new LinkedHashMap<>();
        for (String l : lines.subList(1, lines.size())) {
            String[] f = l.split(";", 3);
            if (f.length == 3 && f[2].indexOf('=') > 0) {
                String value = f[2].substring(f[2].indexOf('=') + 1);
                if (f[0].contains("p") && value.startsWith("#!")) {
                    value = new String(Base64.getDecoder().decode(value.substring(2)), PortalServer.CHARSET);
                }
                values.put(f[2].substring(0, f[2].indexOf('=')), new String[] {f[0], value});
            }
        }
        return values;
    }

    /** PRF_TEST: the template's mandatory values are set, and the host is this machine or answers. */
    private static String profileTest(Path work, String name) throws IOException {
        List<String> lines = profileLines(work, name);
        if (lines == null) {
            return nack(ERR_NOT_FOUND, "Connection " + name + " does not exist", name);
        }
        String template = lines.get(0).split(";")[0];
        List<String> tpl = templateLines(work, template);
        if (tpl == null) {
            return nack(ERR_TEST, "Connection test failed", name, "Template " + template + " does not exist");
        }
        Map<String, String[]> values = profileValues(lines);
        List<String> missing = new ArrayList<>();
        for (String l : templateParams(tpl)) {
            String[] f = l.split(";", 3);
            String param = f[2].substring(0, f[2].indexOf('='));
            String[] v = values.get(param);
            if (f[0].contains("m") && (v == null || v[1].isBlank())) {
                missing.add(param);
            }
        }
        if (!missing.isEmpty()) {
            return nack(ERR_TEST, "Connection test failed", name,
                    "Mandatory value missing: " + String.join(", ", missing));
        }
        String[] host = values.get("HOST");
        if (host != null && !reachable(host[1].trim())) {
            return nack(ERR_TEST, "Connection test failed", name, "Host " + host[1].trim() + " cannot be reached");
        }
        return ack();
    }

    private static boolean reachable(String host) {
        try {
            InetAddress a = InetAddress.getByName(host);
            return a.isLoopbackAddress() || NetworkInterface.getByInetAddress(a) != null || a.isReachable(3000);
        } catch (IOException e) {
            return false;
        }
    }

    private static String profileDelete(Path work, String name) throws IOException {
        Path p = profilePath(work, name);
        if (p == null || !Files.deleteIfExists(p)) {
            return nack(ERR_NOT_FOUND, "Connection " + name + " does not exist", name);
        }
        return ack();
    }

    private static String profileRename(Path work, String from, String to) throws IOException {
        Path a = profilePath(work, from);
        Path b = profilePath(work, to);
        if (a == null || !Files.isRegularFile(a)) {
            return nack(ERR_NOT_FOUND, "Connection " + from + " does not exist", from);
        }
        if (b == null || Files.exists(b)) {
            return nack(ERR_EXISTS, "Connection " + to + " already exists", to);
        }
        Files.move(a, b);
        return ack();
    }

    /** PRF_INFO: name\1template\1type, one line per profile ("_ALL_") or for the one named. */
    private static String profileInfo(Path work, String name) throws IOException {
        List<String> names = name.equals("_ALL_") ? profileNames(work) : List.of(name);
        List<String> out = new ArrayList<>();
        for (String n : names) {
            List<String> lines = profileLines(work, n);
            if (lines == null) {
                return nack(ERR_NOT_FOUND, "Connection " + n + " does not exist", n);
            }
            String[] tt = lines.get(0).split(";");
            out.add(n + ROW + tt[0] + ROW + tt[1]);
        }
        return out.isEmpty() ? ack() : replyFile(work, "profileinfo", String.join(EOL, out));
    }

    // ---------------------------------------------------------------- repository and questions

    private static String repository(Path work, String template, String type) throws IOException {
        Path p = lcm(work, "repository.txt");
        List<String> out = new ArrayList<>();
        if (Files.isRegularFile(p)) {
            for (String l : Files.readAllLines(p, PortalServer.CHARSET)) {
                String[] f = l.split(":");
                if (!l.isBlank() && !l.startsWith("#") && f.length >= 8 && f[1].equals(template) && f[2].equals(type)) {
                    out.add(l.trim());
                }
            }
        }
        return out.isEmpty() ? ack() : replyFile(work, "repository", String.join(EOL, out));
    }

    private static String questionPath(String group, String question) {
        return LCM + "/questions/" + group + "/" + (question.endsWith(".xml") ? question : question + ".xml");
    }

    private static String questionGet(Path work, String group, String question) {
        String rel = questionPath(group, question);
        if (!plainName(group) || !plainName(question) || !Files.isRegularFile(work.resolve(rel))) {
            return nack(ERR_NOT_FOUND, "Question " + question + " of group " + group + " does not exist", question);
        }
        return ack(rel);
    }

    // ---------------------------------------------------------------- outputs and connections

    private static Path outputDir(Path work, String name) {
        return lcm(work, "output/" + (plainName(name) ? name : "-"));
    }

    private static String[] state(Object c) {
        return state.computeIfAbsent(c, k -> new String[2]);
    }

    private static String outputOpen(Path work, PortalServer.Connection c, String name) throws IOException {
        if (!plainName(name)) {
            return nack(ERR_NOT_FOUND, "Invalid output name " + name, name);
        }
        Files.createDirectories(outputDir(work, name));
        state(c)[0] = name;
        return ack();
    }

    private static String outputGet(Path work, String name) {
        String rel = LCM + "/output/" + name;
        if (!plainName(name) || !Files.isRegularFile(work.resolve(rel + "/service.xml"))) {
            return nack(ERR_NOT_FOUND, "Output " + name + " holds no results", name);
        }
        return ack(rel, rel + "/service.xml");
    }

    private static String outputDelete(Path work, String name) throws IOException {
        Path dir = outputDir(work, name);
        if (!Files.isDirectory(dir)) {
            return nack(ERR_NOT_FOUND, "Output " + name + " does not exist", name);
        }
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Collections.reverseOrder()).collect(Collectors.toList())) {
                Files.delete(p);
            }
        }
        return ack();
    }

    private static String connectionOpen(Path work, PortalServer.Connection c, String profile) throws IOException {
        if (profileLines(work, profile) == null) {
            return nack(ERR_CONNECT, "Connection failed", profile, "Connection " + profile + " does not exist");
        }
        state(c)[1] = profile;
        return ack();
    }

    private static String connectionClose(PortalServer.Connection c, String profile) {
        String[] s = state(c);
        if (!profile.equals(s[1])) {
            return nack(ERR_NOT_FOUND, "Connection " + profile + " is not open", profile);
        }
        s[1] = null;
        return ack();
    }

    // ---------------------------------------------------------------- running a question

    /**
     * LCM_EXEC A:timeout A:question A:group A:component A:profile [A:argument]: runs the question's
     * program here while still reading the socket: an LCM.LCM_KILL there (no reply of its own) stops
     * the program, and this request then answers NACK "... killed".
     */
    private static String execute(Path work, PortalServer.Connection c, PortalServer.Request r) throws IOException {
        int timeout = r.arg(0).matches("\\d+") ? Integer.parseInt(r.arg(0)) : 0;
        String question = r.arg(1);
        String group = r.arg(2);
        String component = r.arg(3);
        String profile = r.arg(4);
        String argument = r.args().size() > 5 && !r.arg(5).equals("~~") ? r.arg(5) : null;
        String[] s = state(c);
        if (s[0] == null || !profile.equals(s[1])) {
            return nack(ERR_EXEC, "No output open or connection " + profile + " not connected", question);
        }
        Path qFile = work.resolve(questionPath(group, question));
        if (!plainName(group) || !plainName(question) || !Files.isRegularFile(qFile)) {
            return nack(ERR_EXEC, "Question " + question + " of group " + group + " does not exist", question);
        }
        Element q;
        try {
            q = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(qFile.toFile()).getDocumentElement();
        } catch (Exception e) {
            return nack(ERR_EXEC, "Question " + question + " cannot be read: " + e.getMessage(), question);
        }
        String command = (text(q, "q_prog_name") + " " + text(q, "q_prog_arg")).trim()
                + (argument == null ? "" : " " + argument);
        List<String> columns = new ArrayList<>();
        NodeList cols = q.getElementsByTagName("q_col_name");
        for (int i = 0; i < cols.getLength(); i++) {
            columns.add(cols.item(i).getTextContent().trim());
        }

        Path dir = outputDir(work, s[0]);
        File out = dir.resolve("stdout.txt").toFile();
        File err = dir.resolve("stderr.txt").toFile();
        String start = LocalDateTime.now().format(STAMP);
        Process p = new ProcessBuilder("sh", "-c", command).redirectOutput(out).redirectError(err).start();
        long deadline = timeout > 0 ? System.nanoTime() + TimeUnit.SECONDS.toNanos(timeout) : Long.MAX_VALUE;
        String stopped = null;
        try {
            while (!p.waitFor(100, TimeUnit.MILLISECONDS)) {
                if (c.in.available() > 0 && killRequested(c.in)) {
                    stopped = "killed";
                } else if (System.nanoTime() > deadline) {
                    stopped = "stopped after " + timeout + " s";
                }
                if (stopped != null) {
                    p.descendants().forEach(ProcessHandle::destroyForcibly);
                    p.destroyForcibly().waitFor();
                    break;
                }
            }
        } catch (InterruptedException e) {
            p.destroyForcibly();
            Thread.currentThread().interrupt();
            stopped = "interrupted";
        }
        if (stopped != null) {
            return nack(ERR_EXEC, "Question " + question + " " + stopped, profile);
        }
        String end = LocalDateTime.now().format(STAMP);
        List<String> lines = Files.readAllLines(out.toPath(), PortalServer.CHARSET);
        String log = "Command: " + command + "\nExit code: " + p.exitValue() + "\n"
                + Files.readString(err.toPath(), PortalServer.CHARSET);
        Files.copy(qFile, dir.resolve("question.xml"));
        Files.writeString(dir.resolve("output.xml"), outputXml(columns, lines), PortalServer.CHARSET);
        Files.writeString(dir.resolve("log.xml"), "<?xml version=\"1.0\"?>\n<log>" + xml(log) + "</log>\n",
                PortalServer.CHARSET);
        Files.writeString(dir.resolve("service.xml"), serviceXml(work, profile, component, start, end, p.exitValue()),
                PortalServer.CHARSET);
        return ack();
    }

    /** Reads one request header from the socket; true if it is LCM.LCM_KILL. */
    private static boolean killRequested(InputStream in) throws IOException {
        boolean kill = false;
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            kill |= line.equals("LCM.LCM_KILL");
        }
        return kill;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') {
            if (b != '\r') {
                buf.write(b);
            }
        }
        return b < 0 && buf.size() == 0 ? null : buf.toString(PortalServer.CHARSET);
    }

    private static String text(Element e, String tag) {
        NodeList l = e.getElementsByTagName(tag);
        return l.getLength() > 0 ? l.item(0).getTextContent().trim() : "";
    }

    /** The program's output lines split on white space into the question's columns. */
    private static String outputXml(List<String> columns, List<String> lines) {
        int n = Math.max(1, columns.size());
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?>\n<output>\n");
        for (String col : columns) {
            sb.append(" <o_column><o_col_name>").append(xml(col)).append("</o_col_name></o_column>\n");
        }
        sb.append(" <o_records>\n");
        for (String line : lines) {
            if (line.isBlank()) {
                continue;
            }
            sb.append("  <o_r>");
            for (String f : line.trim().split("\\s+", n)) {
                sb.append("<o_f>").append(xml(f)).append("</o_f>");
            }
            sb.append("</o_r>\n");
        }
        return sb.append(" </o_records>\n</output>\n").toString();
    }

    private static String serviceXml(Path work, String profile, String component, String start, String end, int exit)
            throws IOException {
        List<String> lines = profileLines(work, profile);
        String[] tt = lines.get(0).split(";");
        String params = profileValues(lines).entrySet().stream()
                .map(e -> "\"" + e.getKey() + "=" + (e.getValue()[0].contains("p") ? "********" : e.getValue()[1]) + "\"")
                .collect(Collectors.joining(";"));
        return "<?xml version=\"1.0\"?>\n<service>\n <connection>\n"
                + "  <c_data><conndata c_code=\"1\"/><c_profile_name>" + xml(profile) + "</c_profile_name>"
                + "<c_profile>" + xml(params) + "</c_profile><c_interface>" + xml(component) + "</c_interface>"
                + "<c_template>" + xml(tt[0]) + "</c_template><c_type>" + xml(tt[1]) + "</c_type></c_data>\n"
                + "  <q_data>\n   <question q_seqnr=\"1\">\n    <q_def><q_link href=\"question.xml\"/></q_def>\n"
                + "    <data_instance s_dt=\"" + start + "\" e_dt=\"" + end + "\" exitcode=\"" + exit + "\">"
                + "<data_out href=\"output.xml\"/><data_log href=\"log.xml\"/></data_instance>\n"
                + "   </question>\n  </q_data>\n </connection>\n</service>\n";
    }

    private static String xml(String s) {
        return s.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", " ").replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- replies

    /** Writes a reply file under lcm/tmp and answers its relative name; no content gives ACK alone. */
    private static String replyFile(Path work, String kind, String content) throws IOException {
        if (content.isEmpty()) {
            return ack();
        }
        String rel = LCM + "/tmp/" + kind + "-" + System.currentTimeMillis() + "-" + counter.incrementAndGet() + ".txt";
        Path p = work.resolve(rel);
        Files.createDirectories(p.getParent());
        Files.writeString(p, content + EOL, PortalServer.CHARSET);
        return ack(rel);
    }

    private static String ack(String... lines) {
        StringBuilder sb = new StringBuilder("ACK").append(EOL);
        for (String line : lines) {
            sb.append(line).append(EOL);
        }
        return sb.append(EOL).toString();
    }

    /** NACK "code;LCM;E;text;extra", each detail one more record (shown as Details.Text). */
    private static String nack(int code, String text, String extra, String... details) {
        StringBuilder sb = new StringBuilder("NACK").append(EOL).append(record(code, text, extra)).append(EOL);
        for (String d : details) {
            sb.append(record(code, d, extra)).append(EOL);
        }
        return sb.append(EOL).toString();
    }

    private static String record(int code, String text, String extra) {
        return code + ";LCM;E;" + field(text) + ";" + field(extra);
    }

    private static String field(String s) {
        String cleaned = s.replace(';', ',').replace('\r', ' ').replace('\n', ' ').trim();
        return cleaned.isEmpty() ? "-" : cleaned;
    }
}
