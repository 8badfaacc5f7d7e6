package pro.sytelor.errors;

/**
 * An out of memory exception
 */
public class OutOfMemoryWrapper extends Exception {

    public OutOfMemoryWrapper(Throwable e) {
        super(e);
    }

    public Exception getException() {
        return super.getCause() instanceof Exception ? (Exception) super.getCause() : this;
    }

    public Throwable getCause() {
        return super.getCause();
    }

    /**
     * The text is fixed whatever the cause was.
     */
    public String getMessage() {
        return "Out of memory";
    }

    @Override
    public String toString() {
        // getClass() prints with a "class " prefix, e.g. "class
        // pro.sytelor.errors.OutOfMemoryWrapper: Out of memory".
        return getClass() + ": " + getMessage();
    }
}
