package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Part of the portal server stand-in: the customer details that go with a mailed or downloaded
 * output.
 *
 * <ul>
 * <li>{@code LCM.LCM_PUTXML C:n text A:output A:file}: stores the body (for example the customer
 * details {@code service_info.xml}) as {@code lcm/output/<output>/<file>}, next to the output's
 * other files. NACK when the output does not exist or a name is not a plain file name.
 * </ul>
 * The mail itself goes from the client to an SMTP server of its own; the stand-in has no part in
 * it.
 */
final class MailCommands {

    static final int ERR_NOT_FOUND = 38;

    private MailCommands() {
    }

    static String putXml(Path work, PortalServer.Request r) {
        String output = r.arg(0);
        String file = r.arg(1);
        if (!plainName(output) || !plainName(file)) {
            return PortalServer.nack(ERR_NOT_FOUND, "LCM", "Invalid output or file name " + output + "/" + file, "LCM_PUTXML");
        }
        Path dir = work.resolve(ConnectionCommands.LCM).resolve("output").resolve(output);
        if (!Files.isDirectory(dir)) {
            return PortalServer.nack(ERR_NOT_FOUND, "LCM", "Output " + output + " does not exist", "LCM_PUTXML");
        }
        try {
            Files.write(dir.resolve(file), r.body() == null ? new byte[0] : r.body());
        } catch (IOException e) {
            return PortalServer.nack(PortalServer.ERR_FILE, "LCM", "Cannot write " + file + ": " + e.getMessage(), "LCM_PUTXML");
        }
        return PortalServer.ack();
    }

    private static boolean plainName(String name) {
        return !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }
}
