/*
 * Integer user mode codes; the ban, operator and voice values are distinct powers of two.
 */
package gub.net.server;

public interface UserMode
{
    public static final int INVALID_MODE = 0xffff;
    public static final int NORMAL_MODE = 0;
    public static final int BAN_MODE = 1;
    public static final int OPERATOR_MODE = 2;
    public static final int VOICE_MODE = 4;
}
