package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the portal server stand-in: the scheduled tasks (LDF.TSK_*) and their task executor.
 *
 * <p>Work-folder files:
 * <ul>
 * <li>{@code tasks/tasks.txt}: the tasks, lines {@code state;k=v;...} (state 0 enabled, 1 disabled,
 * 2 stopped; keys taskname, username, service, profile, planname, next, last, mailfrom, mailto,
 * repeat, dayspec, daytime, msg, status; "-" for empty). {@code LDF.TSK_CREATE} (PlanCommands)
 * appends the run-once tasks and starts their plan run, which waits for the task's time;
 * a line without repeat is such a task;
 * <li>{@code tasks/<user>.lst}: the user's tasks, written for {@code LDF.TSK_EXISTING};
 * <li>{@code ldf/runs/<plan>.txt} (PlanCommands): a run's state and {@code i:} line, read for the
 * task's last result and for the run's user, service and mode.
 * </ul>
 * The executor looks at the tasks every 2 seconds. An enabled task that is due runs its plan the
 * way PLN_EXEC with a date does: it sends {@code LDF.PLN_OPEN}, {@code LCM.OUT_UNIQUE},
 * {@code LDF.PLN_EXEC} and {@code LDF.PLN_CLOSE} to this server itself (a run-once task's run is
 * already waiting). Then last is the due time and next follows the repeat mode: hour (dayspec =
 * minute of the hour), day (dayspec = weekday bits from bit 0 Sunday, 0 = every day), week
 * (dayspec = weekday, 0 Sunday), month (dayspec = day of month); daytime is minutes after midnight.
 * A run-once task has no next run after it.
 */
final class TaskCommands {

    static final String TASKS_FILE = AdminCommands.TASKS + "/tasks.txt";
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final List<String> KEYS = List.of("taskname", "username", "service", "profile", "planname",
            "next", "last", "mailfrom", "mailto", "repeat", "dayspec", "daytime", "msg", "status");
    private static final List<String> MODES = List.of("hour", "day", "week", "month");

    // the error codes eTask knows
    static final int ERR_NOT_FOUND = 6;
    static final int ERR_BAD_DATA = 8;

    /** Work folders whose executor runs. */
    private static final Set<Path> executors = new HashSet<>();

    private TaskCommands() {
    }

    /** One line of the task file. */
    private static final class Task {
        String state;
        final Map<String, String> v = new LinkedHashMap<>();

        String get(String k) {
            String s = v.get(k);
            return s == null || s.equals("-") ? "" : s;
        }

        String line() {
            StringBuilder sb = new StringBuilder(state);
            for (String k : KEYS) {
                if (!k.equals("status") || !get(k).isEmpty()) {
                    sb.append(';').append(k).append('=').append(get(k).isEmpty() ? "-" : get(k));
                }
            }
            return sb.toString();
        }
    }

    /** Answers one LDF.TSK_* request (TSK_CREATE is PlanCommands'). */
    static String answer(PortalServer server, PortalServer.Connection c, PortalServer.Request r) {
        startExecutor(server, c);
        try {
            synchronized (TaskCommands.class) {
                return switch (r.command()) {
                    case "LDF.TSK_EXISTING" -> existing(server.work, c);
                    case "LDF.TSK_STATUS" -> status(server, c, r);
                    case "LDF.TSK_MODIFY" -> modify(server, c, r);
                    default -> PortalServer.nack(PortalServer.ERR_UNKNOWN, "LDF", "Unknown command " + r.command(), r.command());
                };
            }
        } catch (IOException | RuntimeException e) {
            return PortalServer.nack(PortalServer.ERR_FILE, "LDF", r.command() + " failed: " + e, r.command());
        }
    }

    private static List<Task> read(Path work) throws IOException {
        List<Task> tasks = new ArrayList<>();
        Path p = work.resolve(TASKS_FILE);
        if (!Files.isRegularFile(p)) {
            return tasks;
        }
        for (String line : Files.readAllLines(p, PortalServer.CHARSET)) {
            String[] f = line.split(";");
            if (line.isBlank() || !f[0].matches("\\d+")) {
                continue;
            }
            Task t = new Task();
            t.state = f[0];
            for (int i = 1; i < f.length; i++) {
                int eq = f[i].indexOf('=');
                if (eq > 0) {
                    t.v.put(f[i].substring(0, eq), f[i].substring(eq + 1));
                }
            }
            if (t.get("repeat").isEmpty()) {   // as TSK_CREATE writes it
                t.v.put("repeat", "once");
            }
            t.v.putIfAbsent("dayspec", "0");
            t.v.putIfAbsent("daytime", "0");
            tasks.add(t);
        }
        return tasks;
    }

    private static void write(Path work, List<Task> tasks) throws IOException {
        List<String> lines = new ArrayList<>();
        for (Task t : tasks) {
            lines.add(t.line());
        }
        Path p = work.resolve(TASKS_FILE);
        Files.createDirectories(p.getParent());
        Files.write(p, lines, PortalServer.CHARSET);
    }

    private static String user(String userAtHost) {
        int at = userAtHost.indexOf('@');
        return at < 0 ? userAtHost : userAtHost.substring(0, at);
    }

    private static Task find(List<Task> tasks, String name, String userAtHost) {
        for (Task t : tasks) {
            if (t.get("taskname").equals(name) && user(t.get("username")).equals(user(userAtHost))) {
                return t;
            }
        }
        return null;
    }

    private static String notFound(String name, String command) {
        return PortalServer.nack(ERR_NOT_FOUND, "LDF", "task " + name + " not found", command);
    }

    /** TSK_EXISTING: the name of a file with the session user's tasks (empty: no task). */
    private static String existing(Path work, PortalServer.Connection c) throws IOException {
        String user = c.session == null ? "" : c.session.user();
        List<String> lines = new ArrayList<>();
        for (Task t : read(work)) {
            if (c.session == null || user(t.get("username")).equals(user)) {
                lines.add(t.line());
            }
        }
        String name = AdminCommands.TASKS + "/" + (user.isEmpty() ? "all" : user) + ".lst";
        Files.createDirectories(work.resolve(AdminCommands.TASKS));
        Files.write(work.resolve(name), lines, PortalServer.CHARSET);
        return PortalServer.ack(name);
    }

    /** TSK_STATUS A:task A:user@host A:enable|disable|delete, or A:#<empty># A:user@host A:deleteUser. */
    private static String status(PortalServer server, PortalServer.Connection c, PortalServer.Request r)
            throws IOException {
        if (r.arg(2).equals("deleteUser")) {
            return AdminCommands.taskStatus(server, r);
        }
        List<Task> tasks = read(server.work);
        Task t = find(tasks, r.arg(0), r.arg(1));
        if (t == null) {
            return notFound(r.arg(0), "TSK_STATUS");
        }
        switch (r.arg(2)) {
            case "enable" -> {
                t.state = "0";
                if (!t.get("repeat").equals("once")) {
                    t.v.put("next", next(t, LocalDateTime.now()).format(STAMP));
                }
            }
            case "disable" -> t.state = "1";
            case "delete" -> {
                tasks.remove(t);
                killWaitingRun(server, c, t);
            }
            default -> {
                return PortalServer.nack(ERR_BAD_DATA, "LDF", "TSK_STATUS " + r.arg(2) + " is not known", "TSK_STATUS");
            }
        }
        write(server.work, tasks);
        return PortalServer.ack();
    }

    /**
     * TSK_MODIFY A:task A:user@host A:service=..;profile=..;planname=..;mailfrom=..;repeat=..;dayspec=..;
     * daytime=..[;mailto=..];custinfo=..: the task's new values; its next run follows from them.
     */
    private static String modify(PortalServer server, PortalServer.Connection c, PortalServer.Request r)
            throws IOException {
        List<Task> tasks = read(server.work);
        Task t = find(tasks, r.arg(0), r.arg(1));
        if (t == null) {
            return notFound(r.arg(0), "TSK_MODIFY");
        }
        Map<String, String> nv = new LinkedHashMap<>();
        for (String kv : r.arg(2).split(";")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                String val = kv.substring(eq + 1);
                nv.put(kv.substring(0, eq), val.equals("<empty>") || val.isEmpty() ? "-" : val.replace('=', ' '));
            }
        }
        String repeat = nv.getOrDefault("repeat", "");
        if (!MODES.contains(repeat) || !nv.getOrDefault("dayspec", "").matches("\\d+")
                || !nv.getOrDefault("daytime", "").matches("\\d+")) {
            return PortalServer.nack(ERR_BAD_DATA, "LDF", "bad task data " + r.arg(2), "TSK_MODIFY");
        }
        boolean wasOnce = t.get("repeat").equals("once");
        for (String k : List.of("service", "profile", "planname", "mailfrom", "repeat", "dayspec", "daytime")) {
            t.v.put(k, nv.getOrDefault(k, "-"));
        }
        t.v.put("mailto", nv.getOrDefault("mailto", "-"));
        if (wasOnce) {   // its run from TSK_CREATE no longer waits for the old time
            killWaitingRun(server, c, t);
        }
        t.v.put("next", next(t, LocalDateTime.now()).format(STAMP));
        write(server.work, tasks);
        return PortalServer.ack();
    }

    // ---------------------------------------------------------------- next run

    /** The first time after the given one that the repeating task is due. */
    static LocalDateTime next(Task t, LocalDateTime after) {
        int spec = Integer.parseInt(t.get("dayspec"));
        int minutes = Integer.parseInt(t.get("daytime"));
        LocalDateTime day = after.truncatedTo(ChronoUnit.DAYS).plusMinutes(minutes);
        switch (t.get("repeat")) {
            case "hour" -> {
                LocalDateTime at = after.truncatedTo(ChronoUnit.HOURS).plusMinutes(spec % 60);
                return at.isAfter(after) ? at : at.plusHours(1);
            }
            case "month" -> {
                for (int m = 0; ; m++) {
                    LocalDateTime first = day.withDayOfMonth(1).plusMonths(m);
                    int dom = Math.max(1, Math.min(spec, first.toLocalDate().lengthOfMonth()));
                    LocalDateTime at = first.withDayOfMonth(dom);
                    if (at.isAfter(after)) {
                        return at;
                    }
                }
            }
            default -> {   // day (weekday bits) and week (one weekday)
                int bits = t.get("repeat").equals("week") ? 1 << (spec % 7) : (spec & 127) == 0 ? 127 : spec & 127;
                for (int d = 0; ; d++) {
                    LocalDateTime at = day.plusDays(d);
                    if (at.isAfter(after) && (bits & (1 << (at.getDayOfWeek().getValue() % 7))) != 0) {
                        return at;
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- executor

    private static void startExecutor(PortalServer server, PortalServer.Connection c) {
        synchronized (executors) {
            if (!executors.add(server.work)) {
                return;
            }
        }
        InetAddress host = c.socket.getLocalAddress();
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(2000);
                    runDue(server, host);
                } catch (InterruptedException e) {
                    return;
                } catch (IOException | RuntimeException e) {
                    System.err.println("Portal server stand-in: task executor: " + e);
                }
            }
        }, "task-executor");
        t.setDaemon(true);
        t.start();
    }

    /** Runs the due tasks and takes the results of their last runs into the task file. */
    private static void runDue(PortalServer server, InetAddress host) throws IOException {
        synchronized (TaskCommands.class) {
            Path work = server.work;
            List<Task> tasks = read(work);
            List<String> before = tasks.stream().map(Task::line).toList();
            LocalDateTime now = LocalDateTime.now();
            for (Task t : tasks) {
                LocalDateTime due = stamp(t.get("next"));
                boolean once = t.get("repeat").equals("once");
                if (t.state.equals("0") && due != null && !due.isAfter(now)) {
                    String failure = once ? null : runPlan(server, host, t);
                    if (failure != null) {   // no run of the plan is this task's last
                        t.v.put("planname", "-");
                        t.v.put("status", "12");
                        t.v.put("msg", failure.replaceAll("[;=]", " "));
                    }
                    t.v.put("last", due.format(STAMP));
                    t.v.put("next", once ? "-" : next(t, now).format(STAMP));
                }
                String[] run = lastRun(work, t.get("taskname"));
                if (run != null && run[1].equals(t.get("planname"))) {
                    switch (run[0]) {
                        case "15" -> t.v.put("status", "7");
                        case "4" -> t.v.put("status", "12");
                        case "16" -> t.v.put("status", "21");
                        default -> { }
                    }
                }
            }
            if (!before.equals(tasks.stream().map(Task::line).toList())) {
                write(work, tasks);
            }
        }
    }

    private static LocalDateTime stamp(String s) {
        try {
            return LocalDateTime.parse(s, STAMP);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Path runFile(Path work, String plan) {
        return work.resolve("ldf/runs/" + plan.replaceAll("[^A-Za-z0-9._@-]", "_") + ".txt");
    }

    /** The state, unique name and i: line of the plan's last run; null without one. */
    private static String[] lastRun(Path work, String plan) throws IOException {
        Path p = runFile(work, plan);
        if (plan.isEmpty() || !Files.isRegularFile(p)) {
            return null;
        }
        String[] run = { "", "", "" };
        List<String> lines = Files.readAllLines(p, PortalServer.CHARSET);
        run[0] = lines.isEmpty() ? "" : lines.get(0).trim();
        for (String l : lines) {
            if (l.startsWith("n:")) {
                run[1] = l.substring(2);
            } else if (l.startsWith("i:")) {
                run[2] = l.substring(2);
            }
        }
        return run;
    }

    /** One run of the task's plan, as the client starts a dated one; null, or the failure. */
    private static String runPlan(PortalServer server, InetAddress host, Task t) throws IOException {
        String plan = t.get("taskname");
        String[] last = lastRun(server.work, plan);
        if (last == null || last[2].isEmpty()) {
            return "no earlier run of plan " + plan + " tells its service";
        }
        try (Socket s = new Socket(host, server.port())) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), PortalServer.CHARSET));
            OutputStream out = s.getOutputStream();
            List<String> open = request(in, out, "LDF.PLN_OPEN", plan, "1");
            if (!open.get(0).equals("ACK")) {
                return "plan " + plan + " cannot be opened: " + open.get(1);
            }
            List<String> output = request(in, out, "LCM.OUT_UNIQUE");
            List<String> exec = output.get(0).equals("ACK")
                    ? request(in, out, "LDF.PLN_EXEC", last[2], output.get(1), "$", "now") : output;
            request(in, out, "LDF.PLN_CLOSE");
            if (!exec.get(0).equals("ACK")) {
                return "plan " + plan + " cannot be run: " + exec.get(1);
            }
            t.v.put("planname", open.get(1));
            return null;
        }
    }

    /** Kills the task's run that waits for its time, as PLN_KILL does; the task then names no run. */
    private static void killWaitingRun(PortalServer server, PortalServer.Connection c, Task t) throws IOException {
        String[] run = lastRun(server.work, t.get("taskname"));
        if (run == null || !run[0].equals("12") || !run[1].equals(t.get("planname"))) {
            return;
        }
        try (Socket s = new Socket(c.socket.getLocalAddress(), server.port())) {
            request(new BufferedReader(new InputStreamReader(s.getInputStream(), PortalServer.CHARSET)),
                    s.getOutputStream(), "LDF.PLN_KILL", run[1], "plan");
        }
        t.v.put("planname", "-");   // the killed run is not the task's last
    }

    /** One LXMP request to this server; the reply lines up to the blank line (at least two). */
    private static List<String> request(BufferedReader in, OutputStream out, String command, String... args)
            throws IOException {
        StringBuilder sb = new StringBuilder("LXMP 2.0").append(PortalServer.EOL).append(command).append(PortalServer.EOL);
        for (String a : args) {
            sb.append("A:").append(a).append(PortalServer.EOL);
        }
        out.write(sb.append(PortalServer.EOL).toString().getBytes(PortalServer.CHARSET));
        out.flush();
        List<String> reply = new ArrayList<>();
        String line;
        while ((line = in.readLine()) != null && !line.isEmpty()) {
            reply.add(line);
        }
        while (reply.size() < 2) {
            reply.add("");
        }
        return reply;
    }
}
