/*
 * Stand-in for the browser plug-in's netscape.javascript.JSException:
 * a failure of a call into the page's script.
 */
package netscape.javascript;

public class JSException extends RuntimeException {

    public JSException(String message) {
        super(message);
    }
}
