/*
 * A checked exception for data that can't be built or stored, made from a message or a cause.
 */
package pro.sytelor.util.data;

/**
 * Data that could not be built or stored.
 */
public class DataException extends Exception {
	public DataException(String message) {
		super(message);
	}

	public DataException(Exception cause) {
		// The cause's message becomes this exception's own message.
		super(cause.getMessage(), cause);
	}
}
