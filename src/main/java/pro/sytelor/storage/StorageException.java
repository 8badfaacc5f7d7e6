/*
 * Checked error for storage operations, optionally carrying the LoginManager involved and a detail
 * string. Forms built from an exception keep it as the cause, and the manager forms also reuse its
 * message; message-only forms have no cause. The JSONObject form takes its message from the
 * manager's toJsonString, so that manager must be non-null.
 */
package pro.sytelor.storage;

import org.json.JSONObject;

public class StorageException extends Exception {
    private String detail;
    private LoginManager loginManager;

    public StorageException(Exception e) {
        super(e);
    }

    public StorageException(String msg) {
        super(msg);
    }

    public StorageException(LoginManager m, Exception e) {
        super(e.getMessage(), e);
        this.loginManager = m;
    }

    public StorageException(LoginManager m, Exception e, String detail) {
        this(m, e);
        this.detail = detail;
    }

    public StorageException(LoginManager m, String msg) {
        this(msg);
        this.loginManager = m;
    }

    public StorageException(LoginManager m, JSONObject obj) {
        this(m, m.toJsonString(obj));
    }

    public String getDetail() {
        return this.detail;
    }

    /**
     * Reads super.getCause() because getCause is overridden to call this.
     */
    public Exception getOriginalException() {
        return (Exception) super.getCause();
    }

    @Override
    public Throwable getCause() {
        return getOriginalException();
    }
}
