/*
 * Holds the exception raised when the device refuses an operation.
 */
package pro.sytelor.andromeda;

/**
 * The device the app runs on.
 */
public class Device {
	/** The device refused an operation. */
	public static class DeviceException extends Exception {
		public DeviceException(String message) {
			super(message);
		}
	}
}
