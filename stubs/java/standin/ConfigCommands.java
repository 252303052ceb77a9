package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Part of the portal server stand-in: the server side of configurations of a composite service.
 *
 * <p>The configuration files themselves ({@code services/<subDir>/<name>@<owner>@<host>.txt}) are
 * plain work-folder files: listed and made with EPIC {@code DIR}/{@code MKDIR}, read with GET,
 * written with {@code LOC.WRITEFILE}, deleted with EPIC {@code DELETE}; their execution is the
 * plan commands of {@link PlanCommands}. This class adds:
 * <ul>
 * <li>{@code LOC.TAR_CREATE A:flag A:tar} with body lines {@code path;nameInTar}: writes the
 * work-folder file {@code tar} as a ustar archive of the listed work-folder files (a folder adds
 * its files below {@code nameInTar/}); a missing path is a NACK;
 * <li>{@code LOC.PORT_NMBRS}: the ports of SRV, LDF and LCM, space-separated (all are this one port);
 * <li>{@code LCM.GEN_CLOSE} and {@code LDF.GEN_CLOSE}: release the session's resources on this
 * socket (for LDF the plan it holds open, as {@code PLN_CLOSE}).
 * </ul>
 */
final class ConfigCommands {

    private ConfigCommands() {
    }

    /** LOC.TAR_CREATE: the archive of the body's entries. */
    static String tarCreate(PortalServer server, PortalServer.Request r) {
        Path tar = server.resolve(r.arg(1));
        if (tar == null || r.arg(1).isBlank()) {
            return PortalServer.nack(PortalServer.ERR_FILE, "LOC", "Invalid container name " + r.arg(1), "TAR_CREATE");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            for (String line : new String(r.body(), PortalServer.CHARSET).split("\r?\n")) {
                int semi = line.lastIndexOf(';');
                if (line.isBlank() || semi <= 0) {
                    continue;
                }
                Path p = server.resolve(line.substring(0, semi));
                String name = line.substring(semi + 1).trim();
                if (p == null || !Files.exists(p)) {
                    return PortalServer.nack(ConnectionCommands.ERR_NOT_FOUND, "LOC", "File " + line.substring(0, semi) + " not existing",
                            "TAR_CREATE");
                }
                if (Files.isDirectory(p)) {
                    List<Path> files;
                    try (Stream<Path> s = Files.walk(p)) {
                        files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
                    }
                    for (Path f : files) {
                        entry(bytes, name + "/" + p.relativize(f).toString().replace('\\', '/'), f);
                    }
                } else {
                    entry(bytes, name, p);
                }
            }
            bytes.writeBytes(new byte[1024]);
            Files.createDirectories(tar.getParent());
            Files.write(tar, bytes.toByteArray());
        } catch (IOException e) {
            return PortalServer.nack(PortalServer.ERR_FILE, "LOC", "Cannot create " + r.arg(1) + ": " + e, "TAR_CREATE");
        }
        return PortalServer.ack();
    }

    /** LOC.PORT_NMBRS: "srv ldf lcm". */
    static String portNumbers(PortalServer server) {
        String p = String.valueOf(server.port());
        return PortalServer.ack(p + " " + p + " " + p);
    }

    /** LCM.GEN_CLOSE / LDF.GEN_CLOSE. */
    static String genClose(PortalServer server, PortalServer.Connection c, PortalServer.Request r) {
        if (r.command().startsWith("LDF.")) {
            return PlanCommands.answer(server, c, new PortalServer.Request("LDF.PLN_CLOSE", List.of(), new byte[0]));
        }
        return PortalServer.ack();
    }

    /** One ustar entry: header, data, padding. */
    static void entry(ByteArrayOutputStream out, String name, Path f) throws IOException {
        byte[] data = Files.readAllBytes(f);
        byte[] h = new byte[512];
        put(h, 0, name, 100);
        put(h, 100, "0000644", 8);
        put(h, 108, "0000000", 8);
        put(h, 116, "0000000", 8);
        put(h, 124, String.format("%011o", data.length), 12);
        put(h, 136, String.format("%011o", Files.getLastModifiedTime(f).toMillis() / 1000), 12);
        h[156] = '0';
        put(h, 257, "ustar", 6);
        put(h, 263, "00", 2);
        for (int i = 148; i < 156; i++) {
            h[i] = ' ';
        }
        int sum = 0;
        for (byte b : h) {
            sum += b & 0xff;
        }
        put(h, 148, String.format("%06o", sum), 7);
        out.writeBytes(h);
        out.writeBytes(data);
        out.writeBytes(new byte[(512 - data.length % 512) % 512]);
    }

    private static void put(byte[] h, int off, String s, int len) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(b, 0, h, off, Math.min(b.length, len));
    }
}
