/*
 * Stand-in for the browser plug-in's netscape.javascript.JSObject, whose
 * getWindow(Applet) Java 17 no longer has. The page's script window is the
 * browser's AppletContext when that context is a JSObject (the browser
 * stand-in, standin.Browser); without a browser getWindow gives null.
 */
package netscape.javascript;

import java.applet.Applet;
import java.applet.AppletContext;

public abstract class JSObject {

    /** Calls the page's script function methodName with args. */
    public abstract Object call(String methodName, Object[] args) throws JSException;

    public static JSObject getWindow(Applet applet) throws JSException {
        AppletContext context;
        try {
            context = applet.getAppletContext();
        } catch (NullPointerException noStub) { // not started by a browser
            return null;
        }
        return context instanceof JSObject ? (JSObject) context : null;
    }
}
