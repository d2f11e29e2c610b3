/*
 * Routes a line typed in a game's chat area. processText first tries runCommand, which needs a
 * game controller and a leading slash and asks getCommand for a Command to run. Lines that run no
 * command go to the game's own panel or, when this panel is that panel or there is none, to
 * ordinary chat handling.
 */
package gub;

import java.util.StringTokenizer;

/**
 * The chat area of a game: lines starting with a command word ("/word params") run that
 * command on the game; other text goes to the game's chat.
 */
public class GameChatPanel extends ChatPanel
{
    protected GameController gc;

    /**
     * A chat command; subclasses of the panel add theirs in getCommand.
     */
    public abstract static class Command
    {
        protected String type;

        public Command(String type)
        {
            this.type = type;
        }

        public String getType()
        {
            return type;
        }

        public abstract void execute(GameController gc, String params);
    }

    public GameChatPanel(ChatFrame container)
    {
        this(container, new ChatPanel.Configuration(true, false, true));
    }

    public GameChatPanel(ChatFrame container, ChatPanel.Configuration configuration)
    {
        super(container, configuration);
    }

    public void setGameController(GameController gc)
    {
        this.gc = gc;
    }

    public GameController getGameController()
    {
        return gc;
    }

    /**
     * The command for a word typed with its leading slash; null if there is none.
     */
    protected Command getCommand(String type)
    {
        // The base panel knows no commands, so here every line takes the chat path.
        return null;
    }

    /**
     * Runs the command the line starts with; false when it names none.
     */
    public boolean runCommand(String str)
    {
        if(str.startsWith("/") && gc != null)
        {
            StringTokenizer tok = new StringTokenizer(str);
            Command cmd = getCommand(tok.nextToken());
            if(cmd != null)
            {
                // The first token keeps its slash. nextToken("") returns the rest of the line,
                // then trimmed: "/roll 2d6 +1" looks up "/roll" with params "2d6 +1", and "/roll"
                // alone gets "".
                cmd.execute(gc, tok.hasMoreTokens() ? tok.nextToken("").trim() : "");
                return true;
            }
        }
        return false;
    }

    public void processText(String str)
    {
        if(runCommand(str))
            return;
        // The identity test keeps a line from being forwarded back to this same panel.
        if(gc != null && gc.getGamePanel() != null && (ChatPanel) gc.getGamePanel() != this)
            gc.getGamePanel().processText(str);
        else
            super.processText(str);
    }
}
