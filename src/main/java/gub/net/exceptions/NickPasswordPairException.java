/*
 * Empty checked throwable with no state; callers tell it apart by class alone.
 */
package gub.net.exceptions;

public class NickPasswordPairException extends Throwable
{

}
