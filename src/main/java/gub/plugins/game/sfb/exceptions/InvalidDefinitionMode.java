/*
 * Checked exception with a fixed message; callers must catch or declare it.
 */
package gub.plugins.game.sfb.exceptions;

/**
 * Thrown when an SSD is changed in a way only its definition mode allows.
 */
public class InvalidDefinitionMode extends Exception {
    public InvalidDefinitionMode() {
        super("Only allowed in definition mode");
    }
}
