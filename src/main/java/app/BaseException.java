/*
 * Checked exception root that carries an optional message or cause, so callers must catch or
 * declare it.
 */
package app;

/**
 * Base of the app's checked exceptions (app.io's StreamException): a message or a cause.
 */
public class BaseException extends Exception {

    public BaseException() {
    }

    public BaseException(String message) {
        super(message);
    }

    public BaseException(Throwable cause) {
        super(cause);
    }
}
