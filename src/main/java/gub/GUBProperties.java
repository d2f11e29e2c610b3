package gub;

import java.io.Serializable;

/**
 * Marks the objects that are saved with a game or sent between clients.
 */
public interface GUBProperties extends Serializable
{
}
