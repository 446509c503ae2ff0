/*
 * Unchecked exception that carries a message string and no cause.
 */
package app.serial.error;

public class SerialException extends RuntimeException {
	public SerialException(String message) {
		super(message);
	}
}
