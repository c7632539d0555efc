/*
 * Stand-in for the request library's ConnectionException (not served by any registry):
 * thrown when a server answer cannot be read or parsed.
 */
package exception;

public class ConnectionException extends Exception {

    public ConnectionException(Throwable cause) {
        super(cause);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
