/*
 * A DataException raised for a data set file that can't be read or written.
 */
package pro.sytelor.util.files;

import pro.sytelor.util.data.DataException;

/**
 * A file of a data set that could not be read or written.
 */
public class FileSystemException extends DataException {
	public FileSystemException(String message) {
		super(message);
	}

	public FileSystemException(Exception cause) {
		// Goes through DataException, which takes the cause's message as its own.
		super(cause);
	}
}
