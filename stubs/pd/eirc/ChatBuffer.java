// Stand-in for the outside library class pd.eirc.ChatBuffer, written from its callers: one
// conversation (channel or private) of an IRCEngine. Text typed into it goes to its target as
// PRIVMSG; a line starting with "/" is a command run in its context.
package pd.eirc;

import java.util.Vector;
import java.util.function.Consumer;

public abstract class ChatBuffer
{
    // Styles of gub.net.server.TextType.
    static final int DEFAULT_STYLE = 0;
    static final int ERROR_STYLE = 1;
    static final int INFO_STYLE = 2;
    static final int NOTICE_STYLE = 5;
    static final int MY_NICK_STYLE = 6;
    static final int PRIVMSG_STYLE = 8;
    static final int PERSONAL_NOTICE_STYLE = 9;

    IRCEngine engine;
    private String name;
    private Vector listeners = new Vector();

    ChatBuffer(IRCEngine engine, String name)
    {
        this.engine = engine;
        this.name = name;
    }

    String getName()
    {
        return name;
    }

    void setName(String name)
    {
        this.name = name;
    }

    public void addChatListener(ChannelListener listener)
    {
        if(!listeners.contains(listener))
            listeners.addElement(listener);
    }

    /** Calls every listener; an exception in one is printed and does not stop the others. */
    void fire(Consumer<ChannelListener> call)
    {
        Object[] ls = listeners.toArray();
        for(int i = 0; i < ls.length; i++)
        {
            try
            {
                call.accept((ChannelListener) ls[i]);
            } catch(Throwable t)
            {
                t.printStackTrace();
            }
        }
    }

    public void processText(String text)
    {
        if(text.startsWith("/") && !text.startsWith("//"))
        {
            processCommand(text.substring(1).trim());
            return;
        }
        if(text.startsWith("//"))
            text = text.substring(1);
        String[] lines = text.split("\r\n|\r|\n");
        for(int i = 0; i < lines.length; i++)
        {
            final String line = lines[i];
            if(line.length() == 0)
                continue;
            engine.send("PRIVMSG " + name + " :" + line);
            // Our own chat lines are shown to us; "~~|" object fragments are not, so that a
            // message is never delivered back to its sender.
            if(!line.startsWith("~~|"))
                fire(l -> l.output(engine.getNick(), line, MY_NICK_STYLE));
        }
    }

    void processCommand(String line)
    {
        int sp = line.indexOf(' ');
        String cmd = (sp < 0 ? line : line.substring(0, sp)).toLowerCase();
        String rest = sp < 0 ? "" : line.substring(sp + 1).trim();
        String[] args = rest.length() == 0 ? new String[0] : rest.split(" +", 3);
        if(cmd.equals("topic"))
        {
            String target = name;
            if(args.length > 0 && IRCEngine.isChannel(args[0]))
            {
                target = args[0];
                rest = rest.substring(args[0].length()).trim();
            }
            engine.send(rest.length() == 0 ? "TOPIC " + target : "TOPIC " + target + " :" + rest);
        } else if(cmd.equals("mode"))
            engine.send("MODE " + (args.length > 0 && IRCEngine.isChannel(args[0]) ? rest : name + " " + rest).trim());
        else if(cmd.equals("invite") && args.length > 0)
            engine.send("INVITE " + args[0] + " " + (args.length > 1 ? args[1] : name));
        else if(cmd.equals("kick") && args.length > 0)
        {
            String[] kick = IRCEngine.isChannel(args[0]) ? args : (name + " " + rest).split(" +", 3);
            if(kick.length > 1)
                engine.send("KICK " + kick[0] + " " + kick[1] + (kick.length > 2 ? " :" + kick[2] : ""));
        }
        // Game object commands, sent with this buffer's name as their context.
        else if(cmd.equals("addobj") && args.length > 0)
            engine.send("ADDOBJ " + name + " " + args[0]);
        else if(cmd.equals("setattr") && args.length > 1)
            engine.send("SETATTR " + name + " " + args[0] + " " + args[1] + " :" + (args.length > 2 ? args[2] : ""));
        else if(cmd.equals("activateobj") && args.length > 0)
            engine.send("ACTIVATEOBJ " + name + " " + args[0]);
        else if(cmd.equals("delobj") && args.length > 0)
            engine.send("DELOBJ " + name + " " + args[0]);
        else if(cmd.equals("delobjs"))
            engine.send("DELOBJS " + name);
        else if(cmd.equals("listobjs"))
            engine.send("LISTOBJS " + name + (args.length > 1 ? " " + args[0] + " :" + args[1] : ""));
        else
            engine.processText("/" + line);
    }
}
