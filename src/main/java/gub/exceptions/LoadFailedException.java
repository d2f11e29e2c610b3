/*
 * Checked exception for a failed load, with or without its cause.
 */
package gub.exceptions;

public class LoadFailedException extends Exception {
    public LoadFailedException(String message) {
        super(message);
    }

    public LoadFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
