/*
 * Stand-in for a web browser with a Java plug-in: given a page URL it fetches the page, reads the
 * first applet tag and its parameters, and runs that applet in a window of the tag's size. It does
 * the browser's part and no more: the applet's stub (document and code base, parameters), its
 * context (images, showDocument, status, streams) and the page's script window, whose functions
 * the applet calls through JSObject.getWindow(applet).call(...):
 *   loginSize(w, h)                          sizes the window's content
 *   setTitle(t)                              titles the window
 *   set_cookie_indirectly(name, value, days) keeps a cookie (days <= 0 deletes it)
 *   get_cookie_indirectly(name + "|")        gives the cookie's value, "" when there is none
 *   openPortal, installOrRun, closePortal    are printed; openPortal(page) shows the page named,
 *                                            else portal.html, in place of this one
 * Cookies live in ~/.standin-cookies.properties (system property standin.cookies overrides).
 *
 * Run: java --limit-modules java.se -cp <applet classes>:<this> standin.Browser http://host:port/page.html
 */
package standin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import netscape.javascript.JSException;
import netscape.javascript.JSObject;

@SuppressWarnings({"removal", "deprecation"}) // java.applet is deprecated for removal
public class Browser extends JSObject implements AppletContext, AppletStub {

    private static final Pattern COMMENT = Pattern.compile("<!--.*?-->", Pattern.DOTALL);
    private static final Pattern TITLE =
        Pattern.compile("<title[^>]*>(.*?)</title", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern APPLET = Pattern.compile(
        "<applet\\b([^>]*)>(.*?)(</applet|$)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern PARAM = Pattern.compile("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTRIBUTE =
        Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    private final URL documentBase;
    private final URL codeBase;
    /** The applet tag's attributes and its parameters (these win), names in any case. */
    private final Map<String, String> parameters = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, InputStream> streams = new HashMap<>();
    private final Path cookieFile = Path.of(System.getProperty("standin.cookies",
        System.getProperty("user.home") + "/.standin-cookies.properties"));
    private JFrame frame;
    private Applet applet;
    private volatile boolean active;

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java standin.Browser <page URL>");
            System.exit(2);
        }
        if (open(args[0]) == null) {
            System.exit(1);
        }
    }

    /** Opens the page in a window and starts its applet; null when the page has no applet. */
    public static Browser open(String pageUrl) throws Exception {
        URLConnection connection = new URL(pageUrl).openConnection();
        String page;
        try (InputStream in = connection.getInputStream()) {
            page = new String(in.readAllBytes(), charsetOf(connection.getContentType()));
        }
        page = COMMENT.matcher(page).replaceAll("");
        Matcher tag = APPLET.matcher(page);
        if (!tag.find()) {
            System.err.println("no <applet> tag in " + pageUrl);
            return null;
        }
        // the URL after any redirect, as a browser shows it
        Browser browser = new Browser(connection.getURL(), tag.group(1), tag.group(2));
        Matcher title = TITLE.matcher(page);
        String pageTitle = title.find() ? decode(title.group(1).trim()) : pageUrl;
        SwingUtilities.invokeAndWait(() -> browser.show(pageTitle));
        browser.run();
        return browser;
    }

    public Applet applet() {
        return applet;
    }

    public JFrame window() {
        return frame;
    }

    private Browser(URL page, String appletAttributes, String appletBody) throws MalformedURLException {
        parameters.putAll(attributes(appletAttributes));
        Matcher param = PARAM.matcher(appletBody);
        while (param.find()) {
            Map<String, String> nameValue = attributes(param.group(1));
            if (nameValue.containsKey("name")) {
                parameters.put(nameValue.get("name"), nameValue.getOrDefault("value", ""));
            }
        }
        // LxPortal builds its server address from the document base's port, so make it explicit
        int port = page.getPort() != -1 ? page.getPort() : page.getDefaultPort();
        String ref = page.getRef() == null ? "" : "#" + page.getRef();
        documentBase = new URL(page.getProtocol(), page.getHost(), port, page.getFile() + ref);
        String codebase = parameters.get("codebase");
        codeBase = new URL(documentBase, codebase == null ? "." : codebase.replaceAll("/?$", "/"));
    }

    /** On the event thread: makes the window and puts the applet in it. */
    private void show(String title) {
        frame = new JFrame(title);
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override public void windowClosing(WindowEvent e) { close(); }
        });
        String code = parameters.getOrDefault("code", "").replaceAll("\\.class$", "").replace('/', '.');
        try {
            applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
            System.err.println("cannot load applet class \"" + code + "\": " + e);
            System.exit(1);
        }
        applet.setStub(this);
        frame.getContentPane().add(applet);
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        sizeContent(length(parameters.get("width"), screen.width), length(parameters.get("height"), screen.height));
        frame.setLocationRelativeTo(null);
    }

    /** On the applet's own thread, as in a plug-in, not the event thread: init(), start(), then shows the window. */
    private void run() throws Exception {
        try {
            applet.init();
            SwingUtilities.invokeAndWait(applet::validate);
            active = true;
            applet.start();
        } catch (RuntimeException | LinkageError e) { // the page stays, as in a browser
            e.printStackTrace();
        }
        SwingUtilities.invokeAndWait(() -> frame.setVisible(true));
    }

    /** Shows the page in place of this one: this applet stops, the page's applet runs in a new window. */
    private void navigate(URL page) {
        leave();
        try {
            open(page.toString());
        } catch (Exception | LinkageError e) {
            e.printStackTrace();
        }
    }

    private void close() {
        leave();
        System.exit(0);
    }

    /** Stops and destroys the applet and disposes of its window, as a browser leaving the page. */
    private void leave() {
        try {
            active = false;
            applet.stop();
            applet.destroy();
        } catch (RuntimeException | LinkageError e) {
            e.printStackTrace();
        }
        frame.dispose(); // Window.dispose runs on the event thread from any thread
    }

    /** Gives the window's content the size width x height. */
    private void sizeContent(int width, int height) {
        onEventThread(() -> {
            ((JComponent) frame.getContentPane()).setPreferredSize(new Dimension(width, height));
            frame.pack();
        });
    }

    private static void onEventThread(Runnable change) {
        if (EventQueue.isDispatchThread()) {
            change.run();
        } else {
            SwingUtilities.invokeLater(change);
        }
    }

    // ---- the page's script window ----

    @Override
    public Object call(String function, Object[] args) throws JSException {
        Object[] a = args == null ? new Object[0] : args;
        switch (function) {
        case "loginSize":
            sizeContent(toInt(arg(a, 0)), toInt(arg(a, 1)));
            return null;
        case "setTitle":
            String title = String.valueOf(arg(a, 0));
            onEventThread(() -> frame.setTitle(title));
            return null;
        case "set_cookie_indirectly":
            setCookie(String.valueOf(arg(a, 0)), String.valueOf(arg(a, 1)), toInt(arg(a, 2)));
            return null;
        case "get_cookie_indirectly":
            return getCookie(String.valueOf(arg(a, 0)).replaceAll("\\|$", ""));
        case "openPortal":
        case "installOrRun":
        case "closePortal":
            List<String> shown = new ArrayList<>();
            for (Object o : a) {
                shown.add(o instanceof String ? "\"" + o + "\"" : String.valueOf(o));
            }
            System.out.println("script: " + function + "(" + String.join(", ", shown) + ")");
            if (function.equals("openPortal")) { // as the page's script: the page named, else portal.html
                String page = a.length > 0 && a[0] instanceof String p && !p.isBlank() ? p : "portal.html";
                try {
                    URL url = new URL(documentBase, page);
                    new Thread(() -> navigate(url), "navigate").start();
                } catch (MalformedURLException e) {
                    throw new JSException("openPortal: bad page " + page);
                }
            }
            return null;
        default:
            throw new JSException("no such function: " + function);
        }
    }

    private static Object arg(Object[] args, int i) {
        if (i >= args.length) {
            throw new JSException("missing argument " + (i + 1));
        }
        return args[i];
    }

    private static int toInt(Object value) {
        try {
            return value instanceof Number n ? n.intValue() : (int) Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            throw new JSException("not a number: " + value);
        }
    }

    // ---- cookies: per host, "<expiry millis> <value>" in a properties file ----

    private synchronized void setCookie(String name, String value, int days) {
        Properties cookies = loadCookies();
        String key = documentBase.getHost() + "/" + name;
        if (days > 0) {
            cookies.setProperty(key, (System.currentTimeMillis() + days * 86_400_000L) + " " + value);
        } else {
            cookies.remove(key);
        }
        try (OutputStream out = Files.newOutputStream(cookieFile)) {
            cookies.store(out, "cookies of the browser stand-in: host/name = expiry-millis value");
        } catch (IOException e) {
            System.err.println("cannot write cookies to " + cookieFile + ": " + e);
        }
    }

    private synchronized String getCookie(String name) {
        String stored = loadCookies().getProperty(documentBase.getHost() + "/" + name);
        if (stored == null) {
            return "";
        }
        String[] expiryValue = stored.split(" ", 2);
        boolean live = expiryValue.length == 2 && expiryValue[0].matches("\\d+")
            && Long.parseLong(expiryValue[0]) > System.currentTimeMillis();
        return live ? expiryValue[1] : "";
    }

    private Properties loadCookies() {
        Properties cookies = new Properties();
        if (Files.exists(cookieFile)) {
            try (InputStream in = Files.newInputStream(cookieFile)) {
                cookies.load(in);
            } catch (IOException e) {
                System.err.println("cannot read cookies from " + cookieFile + ": " + e);
            }
        }
        return cookies;
    }

    // ---- AppletStub ----

    @Override public boolean isActive() { return active; }
    @Override public URL getDocumentBase() { return documentBase; }
    @Override public URL getCodeBase() { return codeBase; }
    @Override public String getParameter(String name) { return parameters.get(name); }
    @Override public AppletContext getAppletContext() { return this; }
    @Override public void appletResize(int width, int height) { sizeContent(width, height); }

    // ---- AppletContext ----

    @Override public Applet getApplet(String name) {
        return applet != null && name.equalsIgnoreCase(parameters.get("name")) ? applet : null;
    }

    @Override public Enumeration<Applet> getApplets() {
        return Collections.enumeration(applet == null ? List.of() : List.of(applet));
    }

    @Override public Image getImage(URL url) { return Toolkit.getDefaultToolkit().createImage(url); }
    @Override public AudioClip getAudioClip(URL url) { return null; }
    @Override public void showDocument(URL url) { showDocument(url, "_self"); }

    @Override public void showDocument(URL url, String target) {
        System.out.println("showDocument: " + url + " " + target);
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(url.toURI());
            }
        } catch (Exception e) { // no desktop browser: the printed line is all
            System.out.println("showDocument: cannot open in a desktop browser: " + e);
        }
    }

    @Override public void showStatus(String status) { System.out.println("status: " + status); }

    @Override public synchronized void setStream(String key, InputStream stream) {
        if (stream == null) {
            streams.remove(key);
        } else {
            streams.put(key, stream);
        }
    }

    @Override public synchronized InputStream getStream(String key) { return streams.get(key); }

    @Override public synchronized Iterator<String> getStreamKeys() {
        return new ArrayList<>(streams.keySet()).iterator();
    }

    // ---- reading the page ----

    private static Charset charsetOf(String contentType) {
        Matcher charset = Pattern.compile("charset=\"?([\\w.:-]+)", Pattern.CASE_INSENSITIVE)
            .matcher(contentType == null ? "" : contentType);
        try {
            return charset.find() ? Charset.forName(charset.group(1)) : Charset.forName("ISO-8859-1");
        } catch (IllegalArgumentException unknown) {
            return Charset.forName("ISO-8859-1");
        }
    }

    /** The attributes of a tag, from its text after the tag name; names in any case. */
    private static Map<String, String> attributes(String text) {
        Map<String, String> attributes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        Matcher a = ATTRIBUTE.matcher(text);
        while (a.find()) {
            String value = a.group(2) != null ? a.group(2) : a.group(3) != null ? a.group(3) : a.group(4);
            attributes.put(a.group(1), decode(value));
        }
        return attributes;
    }

    private static String decode(String html) {
        return html.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
            .replace("&#39;", "'").replace("&amp;", "&");
    }

    /** A width or height attribute: pixels, or a percentage of the screen's. */
    private static int length(String value, int screen) {
        if (value == null || !value.trim().matches("\\d+%?")) {
            return screen / 2;
        }
        String v = value.trim();
        return v.endsWith("%") ? screen * Integer.parseInt(v.substring(0, v.length() - 1)) / 100 : Integer.parseInt(v);
    }
}
