/*
 * Unchecked exception for the app, with the three usual RuntimeException constructors: no
 * arguments, a message, or a message with a cause.
 */
package unnamed;

public class AppRuntimeException extends RuntimeException {

    public AppRuntimeException() {
        super();
    }

    public AppRuntimeException(String message) {
        super(message);
    }

    public AppRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
