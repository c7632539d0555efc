/*
 * Stand-in for the request library's RequestException (not served by any registry):
 * a request that did not succeed, with its HTTP status, or -1 when no connection was made.
 */
package exception;

public class RequestException extends Exception {

    private final int statusCode;

    public RequestException() {
        this(-1);
    }

    public RequestException(Throwable cause) {
        super(cause);
        this.statusCode = -1;
    }

    public RequestException(int statusCode) {
        super("HTTP status " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
