// Stand-in for the outside library class pd.eirc.NickList, written from its callers: the member
// prefixes "@" (operator) and "+" (voice) that servers put before nicks in NAMES replies.
package pd.eirc;

public class NickList
{
    static final int NORMAL = 0;
    static final int OPERATOR = 2;
    static final int VOICE = 4;

    public static String canonicalize(String nick)
    {
        if(nick == null)
            return null;
        while(nick.length() > 1 && (nick.charAt(0) == '@' || nick.charAt(0) == '+'))
            nick = nick.substring(1);
        return nick;
    }

    public static int nicksMode(String nick)
    {
        if(nick != null && nick.startsWith("@"))
            return OPERATOR;
        if(nick != null && nick.startsWith("+"))
            return VOICE;
        return NORMAL;
    }

    public static String modeToString(int mode)
    {
        if(mode == OPERATOR)
            return "@";
        if(mode == VOICE)
            return "+";
        return "";
    }
}
