/*
 * Integer style codes 0 through 9 passed as the type argument of text notifications; HttpRoom, for
 * example, sends DEFAULT_STYLE through Room.notifyTextRecieved to RoomListener.textRecieved.
 */
package gub.net.server;

public interface TextType
{
    public static final int DEFAULT_STYLE = 0;
    public static final int ERROR_STYLE = 1;
    public static final int INFO_STYLE = 2;
    public static final int WARNING_STYLE = 3;
    public static final int NICK_STYLE = 4;
    public static final int NOTICE_STYLE = 5;
    public static final int MY_NICK_STYLE = 6;
    public static final int ACTION_STYLE = 7;
    public static final int PRIVMSG_STYLE = 8;
    public static final int PERSONAL_NOTICE_STYLE = 9;
}
