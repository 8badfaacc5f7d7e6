/*
 * A checked exception for failed archive or shell work, made from a message or a cause.
 */
package pro.sytelor.util.archive;

/**
 * An archive or root shell operation that failed.
 */
public class ArchiveException extends Exception {
	public ArchiveException(String message) {
		super(message);
	}

	public ArchiveException(Exception cause) {
		// Takes over the cause's message, so getMessage shows the underlying error.
		super(cause.getMessage(), cause);
	}
}
