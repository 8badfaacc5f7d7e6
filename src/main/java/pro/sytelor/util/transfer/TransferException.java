/*
 * A checked exception that carries only a message, raised when a transfer can't be prepared.
 */
package pro.sytelor.util.transfer;

/**
 * A backup transfer that could not be prepared.
 */
public class TransferException extends Exception {
	public TransferException(String message) {
		super(message);
	}
}
