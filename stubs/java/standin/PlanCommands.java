package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Part of the portal server stand-in: scans (LDF plans), their runs and their outputs, and run-once
 * tasks.
 *
 * <p>A plan is a text of steps, one a line, 9 fields separated by ':'. A service plan line is
 * {@code q.xml:display:connection:dependon:expected:match:start:end:note}, a customized scan line
 * {@code component:question:connection:repeat:interval:0:start:end:note}. A step is a question on
 * a connection profile; its group, component and timeout come from the question repository
 * ({@code lcm/repository.txt}) for the profile's template and type. {@code LDF.PLN_EXEC} runs the
 * steps one after the other (each at its start, repeated as asked) by sending
 * {@code LCM.OUT_OPEN}, {@code CON_OPEN}, {@code LCM_EXEC}, {@code CON_CLOSE}, {@code OUT_CLOSE} to
 * this server itself, i.e. exactly the way a connection monitor runs one question; the step
 * outputs are collected as {@code s<step>r<iteration>/} in the run's output, under one
 * {@code service.xml}. {@code PLN_KILL} sends {@code LCM.LCM_KILL} on the running step's socket.
 *
 * <p>Work-folder files:
 * <ul>
 * <li>{@code ldf/plans/<plan>.txt}: the plan text (template plans such as {@code inventory} ship
 * with the document root);
 * <li>{@code ldf/runs/<plan>.txt}: the plan's last run: its state, then the {@code key:value}
 * lines answered to {@code PLN_PROGRESS};
 * <li>{@code ldf/logs/<plan>.log}: the check and run log ({@code PLN_LOGFILE});
 * <li>{@code lcm/output/<output>/}: the run's output; {@code lcm/tmp/<output>.tar} its download
 * ({@code LCM.OUT_GET}); {@code sysview/<name>.tar} a saved output ({@code LCM.OUT_SAVE});
 * <li>{@code tasks/tasks.txt}: run-once tasks ({@code LDF.TSK_CREATE}), {@code state;k=v;...}.
 * </ul>
 * The plan opened on a connection is its current plan (PLN_GET without argument, PUT, CLOSE,
 * DELETE, CLEAN, CHECK, EXEC); another connection cannot open it until it is closed or its
 * connection drops.
 */
final class PlanCommands {

    private static final String EOL = PortalServer.EOL;
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter WHEN = DateTimeFormatter.ofPattern("yyyyMMdd HHmmss");
    private static final AtomicInteger sequence = new AtomicInteger();

    // NACK codes of our own; PLN_OPEN puts the plan state into the extra field (the client shows it).
    static final int ERR_PLAN = 40;
    static final int ERR_STATE = 41;

    /** Per work folder: the runs by plan name and the plans open by connection. */
    private static final Map<Path, Store> stores = new HashMap<>();

    private static final class Store {
        final Map<String, Run> runs = new HashMap<>();
        final Map<String, PortalServer.Connection> openBy = new HashMap<>();
        final Map<PortalServer.Connection, String[]> current = new WeakHashMap<>();
    }

    /** The last run of a plan, with what PLN_PROGRESS reports of it. */
    private static final class Run {
        String plan;
        String unique;
        String info;
        String out;
        String start;
        String end = "-";
        String desc = "-";
        String group = "-";
        String comp = "-";
        String question = "-";
        String args = "-";
        int state;
        int active;
        int iter;
        int remIter;
        int remSteps;
        int total;
        int done;
        volatile boolean killed;
        volatile Socket step;
        Thread thread;
    }

    /** One step of a plan. */
    private record Step(String question, String component, String connection, int repeat, int interval,
            String start, String end) {
    }

    private PlanCommands() {
    }

    /** Answers one request of this area. */
    static String answer(PortalServer server, PortalServer.Connection c, PortalServer.Request r) {
        Path work = server.work;
        Store s = store(work);
        try {
            synchronized (s) {
                return switch (r.command()) {
                    case "LDF.PLN_OPEN" -> open(work, s, c, r.arg(0), r.arg(1));
                    case "LDF.PLN_GET" -> get(work, s, c, r.args().isEmpty() ? null : r.arg(0));
                    case "LDF.PLN_PUT" -> put(work, s, c, new String(r.body(), PortalServer.CHARSET));
                    case "LDF.PLN_CLOSE", "LDF.PLN_CLEAN" -> close(s, c);
                    case "LDF.PLN_DELETE" -> delete(work, s, c);
                    case "LDF.PLN_CHECK" -> check(work, s, c);
                    case "LDF.PLN_RESET" -> reset(work, s, r.arg(0), r.arg(1));
                    case "LDF.PLN_EXEC" -> exec(server, s, c, r);
                    case "LDF.PLN_PROGRESS" -> progress(work, s, r.arg(0));
                    case "LDF.PLN_ACTIVE" -> active(work, s, r.args().isEmpty() ? null : r.arg(0));
                    case "LDF.PLN_KILL" -> kill(work, s, r.arg(0));
                    case "LDF.PLN_LOGFILE" -> logFile(work, r.arg(0));
                    case "LDF.PLN_LIMIT" -> limit(work, s, c);
                    case "LDF.TSK_CREATE" -> taskCreate(server, s, c, r);
                    case "LCM.OUT_GET" -> outGet(work, r.arg(0));
                    case "LCM.OUT_SAVE" -> outSave(work, r.arg(0), r.arg(1));
                    case "LOC.OUT_GETEXT" -> outGetExt(work, r.arg(0), r.args().size() > 1);
                    default -> nack(PortalServer.ERR_UNKNOWN, r.command(), "Unknown command " + r.command(), r.command());
                };
            }
        } catch (IOException | RuntimeException e) {
            return nack(PortalServer.ERR_FILE, r.command(), r.command() + " failed: " + e, r.command());
        }
    }

    private static synchronized Store store(Path work) {
        return stores.computeIfAbsent(work, w -> new Store());
    }

    // ---------------------------------------------------------------- plans

    private static String file(String name) {
        return name.replaceAll("[^A-Za-z0-9._@-]", "_");
    }

    private static Path planPath(Path work, String plan) {
        return work.resolve("ldf/plans/" + file(plan) + ".txt");
    }

    private static Path logPath(Path work, String plan) {
        return work.resolve("ldf/logs/" + file(plan) + ".log");
    }

    /** The plan name of a unique name "plan-seq" (or "plan-" for the plan's last run). */
    private static String planOf(String unique) {
        int dash = unique.lastIndexOf('-');
        return dash > 0 ? unique.substring(0, dash) : unique;
    }

    private static boolean isActive(int state) {
        return (state >= 8 && state <= 14) || state == 18;
    }

    private static boolean lockedByOther(Store s, PortalServer.Connection c, String plan) {
        PortalServer.Connection owner = s.openBy.get(plan);
        return owner != null && owner != c && !owner.socket.isClosed();
    }

    /** PLN_OPEN A:plan A:type (0 new, 1 customized, 2 predefined): the unique name "plan-seq". */
    private static String open(Path work, Store s, PortalServer.Connection c, String plan, String type)
            throws IOException {
        if (plan.isEmpty()) {
            return nack(ERR_PLAN, "LDF", "no plan name", "PLN_OPEN");
        }
        Path p = planPath(work, plan);
        Run run = run(work, s, plan);
        if (lockedByOther(s, c, plan) || (run != null && isActive(run.state))) {
            return nack(ERR_STATE, "LDF", "plan in wrong state", String.valueOf(run != null ? run.state : 2));
        }
        if (type.equals("0") && Files.exists(p)) {
            return nack(ERR_STATE, "LDF", "plan in wrong state", String.valueOf(run != null ? run.state : 1));
        }
        if (type.equals("2") && !Files.exists(p)) {
            return nack(ERR_PLAN, "LDF", "plan " + plan + " not existing", "PLN_OPEN");
        }
        if (!Files.exists(p)) {   // a new plan, or a customized scan not yet written
            Files.createDirectories(p.getParent());
            Files.writeString(p, "\n", PortalServer.CHARSET);
        }
        String unique = plan + "-" + String.format("%03d", sequence.incrementAndGet());
        close(s, c);
        s.openBy.put(plan, c);
        s.current.put(c, new String[] {plan, unique, type});
        return ack(unique);
    }

    private static String[] current(Store s, PortalServer.Connection c) {
        return s.current.get(c);
    }

    private static String noPlan(String command) {
        return nack(ERR_PLAN, "LDF", "no plan open", command);
    }

    /** PLN_GET [A:plan]: the path of the plan text. */
    private static String get(Path work, Store s, PortalServer.Connection c, String plan) {
        if (plan == null) {
            String[] cur = current(s, c);
            if (cur == null) {
                return noPlan("PLN_GET");
            }
            plan = cur[0];
        }
        Path p = planPath(work, plan);
        if (!Files.isRegularFile(p)) {
            return nack(ERR_PLAN, "LDF", "plan " + plan + " not existing", "PLN_GET");
        }
        return ack(work.relativize(p).toString().replace('\\', '/'));
    }

    /** PLN_PUT C:n text + the plan text: stored as the current plan. */
    private static String put(Path work, Store s, PortalServer.Connection c, String text) throws IOException {
        String[] cur = current(s, c);
        if (cur == null) {
            return noPlan("PLN_PUT");
        }
        if (cur[2].equals("2")) {
            return nack(ERR_PLAN, "LDF", "predefined plan " + cur[0] + " cannot be changed", "PLN_PUT");
        }
        Files.writeString(planPath(work, cur[0]), text.isBlank() ? "\n" : text, PortalServer.CHARSET);
        return ack();
    }

    /** PLN_CLOSE / PLN_CLEAN: releases the current plan. */
    private static String close(Store s, PortalServer.Connection c) {
        String[] cur = s.current.remove(c);
        if (cur != null && s.openBy.get(cur[0]) == c) {
            s.openBy.remove(cur[0]);
        }
        return ack();
    }

    /** PLN_DELETE: deletes the current plan with its run and log. */
    private static String delete(Path work, Store s, PortalServer.Connection c) throws IOException {
        String[] cur = current(s, c);
        if (cur == null) {
            return noPlan("PLN_DELETE");
        }
        Run run = run(work, s, cur[0]);
        if (run != null && isActive(run.state)) {
            return nack(ERR_STATE, "LDF", "plan in wrong state", String.valueOf(run.state));
        }
        dropRun(work, s, cur[0]);
        Files.deleteIfExists(planPath(work, cur[0]));
        Files.deleteIfExists(logPath(work, cur[0]));
        close(s, c);
        return ack();
    }

    /** PLN_RESET A:unique A:mode (0 normal, 1 unlock, 2 forced): forgets the run and unlocks the plan; mode 2 also deletes the plan and its log. */
    private static String reset(Path work, Store s, String unique, String mode) throws IOException {
        String plan = planOf(unique);
        Run run = run(work, s, plan);
        if (run == null && !Files.exists(planPath(work, plan))) {
            return nack(ERR_PLAN, "LDF", "plan " + unique + " not existing", "PLN_RESET");
        }
        if (run != null && isActive(run.state)) {
            if (!mode.equals("2")) {
                return nack(ERR_STATE, "LDF", "plan in wrong state", String.valueOf(run.state));
            }
            stop(run);
        }
        dropRun(work, s, plan);
        s.openBy.remove(plan);
        if (mode.equals("2")) {
            Files.deleteIfExists(planPath(work, plan));
            Files.deleteIfExists(logPath(work, plan));
        }
        return ack();
    }

    /** PLN_CHECK: "valid total" over the current plan's steps; the reasons go to the plan's log. */
    private static String check(Path work, Store s, PortalServer.Connection c) throws IOException {
        String[] cur = current(s, c);
        if (cur == null) {
            return noPlan("PLN_CHECK");
        }
        List<String> lines = planLines(work, cur[0]);
        List<String> log = new ArrayList<>();
        int valid = 0;
        for (int i = 0; i < lines.size(); i++) {
            Step step = step(lines.get(i));
            String[] q = step == null ? null : resolve(work, step);
            String fault = step == null ? "fewer than 8 fields" : q == null ? problem(work, step) : null;
            if (fault == null) {
                valid++;
            } else {
                log.add("Line " + (i + 1) + ": " + fault);
            }
        }
        log.add(0, "Check of scan " + cur[0] + " at " + LocalDateTime.now().format(STAMP) + ": " + valid + " of "
                + lines.size() + " lines valid");
        Files.createDirectories(logPath(work, cur[0]).getParent());
        Files.write(logPath(work, cur[0]), log, PortalServer.CHARSET);
        return ack(valid + " " + lines.size());
    }

    private static List<String> planLines(Path work, String plan) throws IOException {
        Path p = planPath(work, plan);
        if (!Files.isRegularFile(p)) {
            return List.of();
        }
        return Files.readAllLines(p, PortalServer.CHARSET).stream().map(String::trim).filter(l -> !l.isEmpty())
                .collect(Collectors.toList());
    }

    private static int number(String s, int fallback) {
        return s.matches("\\d+") ? Integer.parseInt(s) : fallback;
    }

    /** A plan line as a step, or null when it has fewer than 8 fields. */
    private static Step step(String line) {
        List<String> f = new ArrayList<>();
        for (String x : line.split(":")) {
            if (!x.isEmpty()) {
                f.add(x);
            }
        }
        if (f.size() < 8) {
            return null;
        }
        boolean service = f.get(0).endsWith(".xml");
        String question = service ? f.get(0).substring(0, f.get(0).length() - 4) : f.get(1);
        return new Step(question, service ? null : f.get(0), f.get(2), Math.min(100, Math.max(1, number(f.get(3), 1))),
                Math.min(3600, number(f.get(4), 0)), f.get(6), f.get(7));
    }

    /** {group, component, timeout, description} of the step's question, or null. */
    private static String[] resolve(Path work, Step step) throws IOException {
        Path profile = work.resolve(ConnectionCommands.LCM + "/profiles/" + file(step.connection()) + ".txt");
        Path repository = work.resolve(ConnectionCommands.LCM + "/repository.txt");
        if (!Files.isRegularFile(profile) || !Files.isRegularFile(repository)) {
            return null;
        }
        String[] tt = Files.readAllLines(profile, PortalServer.CHARSET).get(0).split(";");
        for (String l : Files.readAllLines(repository, PortalServer.CHARSET)) {
            String[] f = l.split(":");
            if (!l.startsWith("#") && f.length >= 8 && f[1].equals(tt[0]) && f[2].equals(tt[1])
                    && f[4].equals(step.question()) && (step.component() == null || f[3].equals(step.component()))) {
                return new String[] {f[6], f[3], f[5], f[7]};
            }
        }
        return null;
    }

    private static String problem(Path work, Step step) {
        if (!Files.isRegularFile(work.resolve(ConnectionCommands.LCM + "/profiles/" + file(step.connection()) + ".txt"))) {
            return "connection " + step.connection() + " does not exist";
        }
        return "question " + step.question() + " is not in the repository of connection " + step.connection();
    }

    // ---------------------------------------------------------------- runs

    private static Path runPath(Path work, String plan) {
        return work.resolve("ldf/runs/" + file(plan) + ".txt");
    }

    /** The plan's last run, read back from its file after a restart (a run cut off is a general failure). */
    private static Run run(Path work, Store s, String plan) throws IOException {
        Run run = s.runs.get(plan);
        Path p = runPath(work, plan);
        if (run == null && Files.isRegularFile(p)) {
            List<String> lines = Files.readAllLines(p, PortalServer.CHARSET);
            run = new Run();
            run.plan = plan;
            run.state = number(lines.get(0), 6);
            for (String l : lines.subList(1, lines.size())) {
                String v = l.substring(2);
                switch (l.charAt(0)) {
                    case 'n' -> run.unique = v;
                    case 'i' -> run.info = v;
                    case 's' -> run.start = v;
                    case 'e' -> run.end = v;
                    case 'o' -> run.out = v;
                    case 'd' -> run.desc = v;
                    default -> { }
                }
            }
            if (isActive(run.state)) {
                run.state = 6;
            }
            s.runs.put(plan, run);
        }
        return run;
    }

    private static void dropRun(Path work, Store s, String plan) throws IOException {
        s.runs.remove(plan);
        Files.deleteIfExists(runPath(work, plan));
    }

    /** The PLN_PROGRESS data lines of a run: its state, then key:value lines. */
    private static List<String> lines(Run run) {
        List<String> l = new ArrayList<>();
        l.add(String.valueOf(run.state));
        l.add("n:" + run.unique);
        l.add("i:" + run.info);
        l.add("s:" + run.start);
        l.add("t:" + LocalDateTime.now().format(STAMP));
        l.add("e:" + run.end);
        l.add("p:" + ProcessHandle.current().pid());
        l.add("l:" + run.active + " " + run.iter + " " + run.remIter + " " + run.remSteps + " " + run.total + " "
                + run.done);
        l.add("d:" + run.desc);
        l.add("a:" + run.args);
        l.add("g:" + run.group);
        l.add("c:" + run.comp);
        l.add("q:" + run.question);
        l.add("o:" + run.out);
        return l;
    }

    private static void save(Path work, Run run) {
        try {
            Path p = runPath(work, run.plan);
            Files.createDirectories(p.getParent());
            Files.write(p, lines(run), PortalServer.CHARSET);
        } catch (IOException e) {
            System.err.println("Portal server stand-in: cannot write the run of " + run.plan + ": " + e);
        }
    }

    private static Run find(Path work, Store s, String unique) throws IOException {
        Run run = run(work, s, planOf(unique));
        return run != null && (unique.endsWith("-") || run.unique.equals(unique)) ? run : null;
    }

    /** PLN_PROGRESS A:unique ("plan-" for the plan's last run). */
    private static String progress(Path work, Store s, String unique) throws IOException {
        Run run = find(work, s, unique);
        if (run == null) {
            return nack(ERR_PLAN, "LDF", "no run of plan " + unique, "PLN_PROGRESS");
        }
        return ack(lines(run).toArray(new String[0]));
    }

    /**
     * PLN_ACTIVE [A:filter A:;]: "state;unique" of the runs; filter "user@host;" (the runs started
     * for it), "user@host;plan-" (also of that plan) or a bare user name.
     */
    private static String active(Path work, Store s, String filter) throws IOException {
        Path dir = work.resolve("ldf/runs");
        if (Files.isDirectory(dir)) {
            try (Stream<Path> files = Files.list(dir)) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    String plan = Files.readAllLines(p, PortalServer.CHARSET).stream().filter(l -> l.startsWith("n:"))
                            .map(l -> planOf(l.substring(2))).findFirst().orElse(null);
                    if (plan != null) {
                        run(work, s, plan);
                    }
                }
            }
        }
        List<String> out = new ArrayList<>();
        for (Run run : s.runs.values()) {
            String user = run.info.substring(0, Math.max(0, run.info.indexOf(';')));
            boolean match;
            if (filter == null) {
                match = true;
            } else if (filter.contains(";")) {
                int semi = filter.indexOf(';');
                match = user.equalsIgnoreCase(filter.substring(0, semi)) && run.unique.startsWith(filter.substring(semi + 1));
            } else {
                match = user.equalsIgnoreCase(filter) || user.toLowerCase().startsWith(filter.toLowerCase() + "@");
            }
            if (match) {
                out.add(run.state + ";" + run.unique);
            }
        }
        Collections.sort(out);
        return ack(out.toArray(new String[0]));
    }

    /** PLN_LIMIT A:x: the number of this user's running scans, then of the waiting ones. */
    private static String limit(Path work, Store s, PortalServer.Connection c) throws IOException {
        active(work, s, null);   // reads the runs back
        String user = c.session == null ? null : c.session.user();
        int running = 0;
        int waiting = 0;
        for (Run run : s.runs.values()) {
            if (user == null || run.info.toLowerCase().startsWith(user.toLowerCase() + "@")) {
                running += isActive(run.state) && run.state != 12 ? 1 : 0;
                waiting += run.state == 12 ? 1 : 0;
            }
        }
        return ack(String.valueOf(running), String.valueOf(waiting));
    }

    /** PLN_KILL A:unique A:plan: stops a running or waiting run. */
    private static String kill(Path work, Store s, String unique) throws IOException {
        Run run = find(work, s, unique);
        if (run == null || !isActive(run.state)) {
            return nack(ERR_STATE, "LDF", "scan " + unique + " is not running", "PLN_KILL");
        }
        stop(run);
        save(work, run);
        return ack();
    }

    /** Marks the run killed and stops its step: under the run's lock, so a kill never goes before the step's LCM_EXEC. */
    private static void stop(Run run) {
        synchronized (run) {
            run.killed = true;
            run.state = 18;
            Socket step = run.step;
            if (step != null) {
                try {
                    OutputStream o = step.getOutputStream();
                    o.write(("LXMP 2.0" + EOL + "LCM.LCM_KILL" + EOL + EOL).getBytes(PortalServer.CHARSET));
                    o.flush();
                } catch (IOException e) {
                    // the step has ended meanwhile
                }
            }
        }
        if (run.thread != null) {
            run.thread.interrupt();
        }
    }

    /** PLN_LOGFILE A:unique: the path of the plan's log. */
    private static String logFile(Path work, String unique) {
        Path p = logPath(work, planOf(unique));
        if (!Files.isRegularFile(p)) {
            return nack(ERR_PLAN, "LDF", "no log of plan " + unique, "PLN_LOGFILE");
        }
        return ack(work.relativize(p).toString().replace('\\', '/'));
    }

    /** When a start text means: now, now+N (seconds), yyyyMMdd HHmmss; "$" and unknown forms are now. */
    private static LocalDateTime when(String text) {
        String t = text.trim();
        try {
            if (t.toLowerCase().startsWith("now+")) {
                return LocalDateTime.now().plusSeconds(Long.parseLong(t.substring(4).trim()));
            }
            if (t.matches("\\d{8} \\d{6}")) {
                return LocalDateTime.parse(t, WHEN);
            }
        } catch (RuntimeException e) {
            // taken as now
        }
        return LocalDateTime.now();
    }

    /** PLN_EXEC A:user@host;service;mode A:output A:$ A:when: runs the current plan. */
    private static String exec(PortalServer server, Store s, PortalServer.Connection c, PortalServer.Request r)
            throws IOException {
        String[] cur = current(s, c);
        if (cur == null) {
            return noPlan("PLN_EXEC");
        }
        String failure = start(server, s, c, cur[0], cur[1], r.arg(0), r.arg(1), r.arg(3));
        return failure != null ? failure : ack();
    }

    /** Starts a run of the plan; null, or a NACK. */
    private static String start(PortalServer server, Store s, PortalServer.Connection c, String plan, String unique,
            String info, String out, String whenText) throws IOException {
        Path work = server.work;
        Run old = run(work, s, plan);
        if (old != null && isActive(old.state)) {
            return nack(ERR_STATE, "LDF", "plan in wrong state", String.valueOf(old.state));
        }
        if (info.chars().filter(ch -> ch == ';').count() < 2 || out.isEmpty() || out.contains("/")) {
            return nack(ERR_PLAN, "LDF", "invalid execution arguments " + info, "PLN_EXEC");
        }
        List<Step> steps = new ArrayList<>();
        for (String l : planLines(work, plan)) {
            Step step = step(l);
            if (step != null) {
                steps.add(step);
            }
        }
        if (steps.isEmpty()) {
            return nack(ERR_PLAN, "LDF", "plan " + plan + " has no steps", "PLN_EXEC");
        }
        Run run = new Run();
        run.plan = plan;
        run.unique = unique;
        run.info = info;
        run.out = out;
        run.total = steps.size();
        run.remSteps = steps.size();
        LocalDateTime at = when(whenText);
        run.start = at.format(STAMP);
        run.state = at.isAfter(LocalDateTime.now().plusSeconds(1)) ? 12 : 8;
        Files.createDirectories(work.resolve(ConnectionCommands.LCM + "/output/" + out));
        Files.createDirectories(logPath(work, plan).getParent());
        Files.writeString(logPath(work, plan), "Run " + unique + " of " + steps.size() + " steps, start " + run.start
                + EOL, PortalServer.CHARSET);
        s.runs.put(plan, run);
        save(work, run);
        String host = c.socket.getLocalAddress().getHostAddress();
        run.thread = new Thread(() -> runSteps(server, run, steps, at, host), "plan-" + unique);
        run.thread.setDaemon(true);
        run.thread.start();
        return null;
    }

    private static void log(Path work, Run run, String line) {
        try {
            Files.writeString(logPath(work, run.plan), LocalDateTime.now().format(STAMP) + " " + line + EOL,
                    PortalServer.CHARSET, java.nio.file.StandardOpenOption.CREATE,
                    java.nio.file.StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("Portal server stand-in: cannot write the log of " + run.plan + ": " + e);
        }
    }

    private static void update(Store s, Path work, Run run, Runnable change) {
        synchronized (s) {
            change.run();
            save(work, run);
        }
    }

    /** Waits until the time; false when the run was killed meanwhile. */
    private static boolean waitUntil(Run run, LocalDateTime at) {
        long ms;
        while (!run.killed && (ms = LocalDateTime.now().until(at, ChronoUnit.MILLIS)) > 0) {
            try {
                Thread.sleep(Math.min(ms, 500));
            } catch (InterruptedException e) {
                return false;
            }
        }
        return !run.killed;
    }

    /** The run's thread: each step at its start, repeated, into the run's output. */
    private static void runSteps(PortalServer server, Run run, List<Step> steps, LocalDateTime at, String host) {
        Path work = server.work;
        Store s = store(work);
        Path outDir = work.resolve(ConnectionCommands.LCM + "/output/" + run.out);
        StringBuilder service = new StringBuilder();
        int ok = 0;
        int failed = 0;
        waitUntil(run, at);
        for (int i = 0; i < steps.size() && !run.killed; i++) {
            Step step = steps.get(i);
            int n = i + 1;
            String[] q;
            try {
                q = resolve(work, step);
            } catch (IOException e) {
                q = null;
            }
            String[] qq = q;
            update(s, work, run, () -> {
                run.active = n;
                run.remSteps = steps.size() - n;
                run.question = step.question();
                run.args = step.connection();
                run.group = qq == null ? "-" : qq[0];
                run.comp = qq == null ? "-" : qq[1];
                run.desc = qq == null ? step.question() : qq[3];
            });
            if (q == null) {
                failed++;
                log(work, run, "Step " + n + ": " + problem(work, step));
                continue;
            }
            if (!step.start().equals("$") && !step.start().equalsIgnoreCase("now")) {
                update(s, work, run, () -> run.state = 12);
                if (!waitUntil(run, when(step.start()))) {
                    break;
                }
            }
            for (int k = 1; k <= step.repeat() && !run.killed; k++) {
                int kk = k;
                update(s, work, run, () -> {
                    run.state = 14;
                    run.iter = kk;
                    run.remIter = step.repeat() - kk;
                });
                String sub = "s" + n + "r" + k;
                String error = runStep(run, work, host, server.port(), step, q, outDir, sub);
                if (error == null) {
                    ok++;
                    service.append(connectionPart(outDir.resolve(sub), sub));
                    log(work, run, "Step " + n + " (" + step.question() + " on " + step.connection() + "), iteration "
                            + k + ": done");
                } else {
                    failed++;
                    log(work, run, "Step " + n + " (" + step.question() + " on " + step.connection() + "), iteration "
                            + k + ": " + error);
                }
                if (k < step.repeat() && !waitUntil(run, LocalDateTime.now().plusSeconds(step.interval()))) {
                    break;
                }
            }
            update(s, work, run, () -> run.done = n);
        }
        try {
            if (ok > 0) {
                Files.writeString(outDir.resolve("service.xml"), "<?xml version=\"1.0\"?>\n<service>\n" + service
                        + "</service>\n", PortalServer.CHARSET);
            }
        } catch (IOException e) {
            log(work, run, "Output cannot be written: " + e);
        }
        int okSteps = ok;
        int failedSteps = failed;
        update(s, work, run, () -> {
            run.end = LocalDateTime.now().format(STAMP);
            run.state = run.killed ? 16 : okSteps == 0 ? 4 : 15;
            run.step = null;
            log(work, run, "Run " + run.unique + " ended: " + okSteps + " done, " + failedSteps + " failed"
                    + (run.killed ? ", killed" : ""));
        });
    }

    /** The step's <connection> element with its links moved into its folder. */
    private static String connectionPart(Path dir, String sub) {
        try {
            String xml = Files.readString(dir.resolve("service.xml"), PortalServer.CHARSET);
            int a = xml.indexOf("<connection>");
            int b = xml.lastIndexOf("</connection>");
            return a < 0 || b < 0 ? "" : " " + xml.substring(a, b + 13).replace("href=\"", "href=\"" + sub + "/") + "\n";
        } catch (IOException e) {
            return "";
        }
    }

    /** Runs one step through this server's own LCM commands; null, or the error. */
    private static String runStep(Run run, Path work, String host, int port, Step step, String[] q, Path outDir,
            String sub) {
        String stepOut = run.out + "_" + sub;
        try (Socket socket = new Socket(host, port)) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), PortalServer.CHARSET));
            OutputStream o = socket.getOutputStream();
            String error = request(in, o, "LCM.OUT_OPEN", stepOut);
            if (error == null) {
                error = request(in, o, "LCM.CON_OPEN", step.connection());
                if (error == null) {
                    synchronized (run) {   // from here on a kill reaches the running LCM_EXEC
                        error = run.killed ? "killed" : null;
                        run.step = socket;
                        if (error == null) {
                            send(o, "LCM.LCM_EXEC", q[2], step.question(), q[0], q[1], step.connection());
                        }
                    }
                    error = error != null ? error : reply(in, "LCM.LCM_EXEC");
                    request(in, o, "LCM.CON_CLOSE", step.connection());
                }
                request(in, o, "LCM.OUT_CLOSE", stepOut);
            }
            run.step = null;
            Path from = work.resolve(ConnectionCommands.LCM + "/output/" + stepOut);
            if (error == null) {
                Files.move(from, outDir.resolve(sub));
            } else {
                request(in, o, "LCM.OUT_DELETE", stepOut);
            }
            return error;
        } catch (IOException e) {
            return e.getMessage();
        } finally {
            run.step = null;
        }
    }

    /** One LXMP request; null on ACK, else the error text. */
    private static String request(BufferedReader in, OutputStream o, String command, String... args)
            throws IOException {
        send(o, command, args);
        return reply(in, command);
    }

    private static void send(OutputStream o, String command, String... args) throws IOException {
        StringBuilder sb = new StringBuilder("LXMP 2.0").append(EOL).append(command).append(EOL);
        for (String a : args) {
            sb.append("A:").append(a).append(EOL);
        }
        o.write(sb.append(EOL).toString().getBytes(PortalServer.CHARSET));
        o.flush();
    }

    private static String reply(BufferedReader in, String command) throws IOException {
        String status = in.readLine();
        StringBuilder text = new StringBuilder();
        String line;
        while ((line = in.readLine()) != null && !line.isEmpty()) {
            String[] f = line.split(";");
            text.append(text.length() > 0 ? ", " : "").append(f.length > 3 ? f[3] : line);
        }
        return "ACK".equals(status) ? null : text.length() > 0 ? text.toString() : command + " failed";
    }

    // ---------------------------------------------------------------- tasks

    /**
     * TSK_CREATE A:plan A:user@host A:time=when#info=user@host;service;mode#service=name: a run-once
     * task, which runs the plan at its time.
     */
    private static String taskCreate(PortalServer server, Store s, PortalServer.Connection c, PortalServer.Request r)
            throws IOException {
        Map<String, String> opts = new LinkedHashMap<>();
        for (String kv : r.arg(2).split("#")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                opts.put(kv.substring(0, eq), kv.substring(eq + 1));
            }
        }
        String plan = r.arg(0);
        if (!Files.isRegularFile(planPath(server.work, plan)) || !opts.containsKey("time") || !opts.containsKey("info")) {
            return nack(ERR_PLAN, "LDF", "task " + plan + ": no such plan or no time and info", "TSK_CREATE");
        }
        String out = "o" + System.currentTimeMillis() + "_t" + sequence.incrementAndGet();
        String unique = plan + "-" + String.format("%03d", sequence.incrementAndGet());
        String failure = start(server, s, c, plan, unique, opts.get("info"), out, opts.get("time"));
        if (failure != null) {
            return failure;
        }
        Path tasks = server.work.resolve(AdminCommands.TASKS + "/tasks.txt");
        Files.createDirectories(tasks.getParent());
        Files.writeString(tasks, "0;taskname=" + plan + ";username=" + r.arg(1) + ";service=" + opts.getOrDefault("service", "-")
                + ";planname=" + unique + ";next=" + when(opts.get("time")).format(STAMP) + EOL, PortalServer.CHARSET,
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        return ack();
    }

    // ---------------------------------------------------------------- outputs

    private static Path outputDir(Path work, String out) {
        return work.resolve(ConnectionCommands.LCM + "/output/" + file(out));
    }

    private static String noOutput(String out, String command) {
        return nack(ConnectionCommands.ERR_NOT_FOUND, "LCM", "Output " + out + " holds no results", command);
    }

    /** LCM.OUT_GET A:out A:1: the path of the output as a tar file. */
    private static String outGet(Path work, String out) throws IOException {
        Path dir = outputDir(work, out);
        if (out.isEmpty() || !Files.isRegularFile(dir.resolve("service.xml"))) {
            return noOutput(out, "OUT_GET");
        }
        String rel = ConnectionCommands.LCM + "/tmp/" + file(out) + ".tar";
        Files.createDirectories(work.resolve(rel).getParent());
        Files.write(work.resolve(rel), tar(dir));
        return ack(rel);
    }

    /** LCM.OUT_SAVE A:out A:name [A:port:ip]: the output kept as sysview/name.tar for Master Download. */
    private static String outSave(Path work, String out, String name) throws IOException {
        Path dir = outputDir(work, out);
        if (out.isEmpty() || !Files.isRegularFile(dir.resolve("service.xml"))) {
            return noOutput(out, "OUT_SAVE");
        }
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            return nack(PortalServer.ERR_FILE, "LCM", "Invalid name " + name, "OUT_SAVE");
        }
        Path p = work.resolve(AdminCommands.SYSVIEW + "/" + name + ".tar");
        Files.createDirectories(p.getParent());
        Files.write(p, tar(dir));
        return ack();
    }

    /** LOC.OUT_GETEXT A:out: the output folder, then its service XML; the remote form answers the output as a tar file. */
    private static String outGetExt(Path work, String out, boolean remote) throws IOException {
        String rel = ConnectionCommands.LCM + "/output/" + file(out);
        if (out.isEmpty() || !Files.isRegularFile(work.resolve(rel + "/service.xml"))) {
            return noOutput(out, "OUT_GETEXT");
        }
        return remote ? outGet(work, out) : ack(rel, rel + "/service.xml");
    }

    /** The regular files below dir as a ustar archive. */
    private static byte[] tar(Path dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        List<Path> files;
        try (Stream<Path> s = Files.walk(dir)) {
            files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        for (Path f : files) {
            ConfigCommands.entry(bytes, dir.relativize(f).toString().replace('\\', '/'), f);
        }
        bytes.writeBytes(new byte[1024]);
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------- replies

    private static String ack(String... lines) {
        return PortalServer.ack(lines);
    }

    private static String nack(int code, String comp, String text, String extra) {
        return PortalServer.nack(code, comp, text, extra);
    }
}
