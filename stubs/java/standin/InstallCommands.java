package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Part of the portal server stand-in: the client files of the install page under {@code /jsetup/}
 * of the work folder. IDTest reads {@code jsetup/version.txt}, lines "jar mtimeSeconds sizeBytes",
 * and checks the jars of the CLASSPATH against them; InstallDialog copies {@code /jsetup/<jar>}.
 *
 * <p>When the work folder has no client jar yet, the stand-in makes it as {@code mvn package}
 * does ({@code lxportal-1.0.jar}, the program's classes folder) and lists it in version.txt; a jar
 * that is there already is kept, with its line, so installed copies stay current.
 */
final class InstallCommands {

    static final String JSETUP = "jsetup";
    static final String CLIENT_JAR = "lxportal-1.0.jar";
    static final String VERSION_FILE = JSETUP + "/version.txt";

    private InstallCommands() {
    }

    /** Puts the client jar and version.txt into the work folder's jsetup folder when missing. */
    static void publish(Path work) throws IOException {
        Path jar = work.resolve(JSETUP).resolve(CLIENT_JAR);
        if (Files.exists(jar)) {
            return;
        }
        Files.createDirectories(jar.getParent());
        Path classes;
        try {
            classes = Path.of(PortalServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IOException("cannot locate the program's classes: " + e.getMessage());
        }
        if (Files.isRegularFile(classes)) {
            Files.copy(classes, jar);   // run from the built jar: serve that one
        } else {
            writeJar(classes, jar);
        }
        String listing = "# Client jars: name, modification time (seconds since 1970), size (bytes)\n"
                + CLIENT_JAR + " " + Files.getLastModifiedTime(jar).toMillis() / 1000 + " " + Files.size(jar) + "\n";
        Files.write(work.resolve(VERSION_FILE), listing.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** A jar of every file below classes, with a manifest, as the build's jar holds them. */
    private static void writeJar(Path classes, Path jar) throws IOException {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        List<Path> files;
        try (Stream<Path> all = Files.walk(classes)) {
            files = all.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        try (OutputStream out = Files.newOutputStream(jar); JarOutputStream zip = new JarOutputStream(out, manifest)) {
            for (Path f : files) {
                zip.putNextEntry(new JarEntry(classes.relativize(f).toString().replace('\\', '/')));
                Files.copy(f, zip);
                zip.closeEntry();
            }
        }
    }
}
