/*
 * Wraps an Exception; getException and getCause both return it, and getMessage caches the
 * inherited message, fetching it again while the stored value is null or empty.
 */
package pro.sytelor.errors;

/**
 * An exception wrapping class
 */
public class WrappedException extends Exception {
    private String message;

    public WrappedException(Exception e) {
        super(e);
    }

    public Exception getException() {
        return (Exception) super.getCause();
    }

    public Throwable getCause() {
        return getException();
    }

    @Override
    public String getMessage() {
        if (message == null || message.equals("")) {
            message = super.getMessage();
        }
        return message;
    }
}
