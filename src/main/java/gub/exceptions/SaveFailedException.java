/*
 * Checked exception that wraps the cause of a failed save.
 */
package gub.exceptions;

public class SaveFailedException extends Exception {
    public SaveFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
