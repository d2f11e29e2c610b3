/*
 * Adds two chat commands to the game chat panel: typing /fire or /activity builds a command object
 * whose execute call forwards to the SFB plugin's fireDecision or activityDecision, and the params
 * text is ignored; every other command type falls through to the inherited lookup.
 */
package gub.plugins.game.sfb;

import gub.ChatFrame;
import gub.ChatPanel;
import gub.GameChatPanel;
import gub.GameController;

public class SFBGameChatPanel extends GameChatPanel
{
  public SFBGameChatPanel(ChatFrame container)
  {
    super(container);
  }
  public SFBGameChatPanel(ChatFrame container, ChatPanel.Configuration configuration)
  {
    super(container, configuration);
  }

  public abstract static class SFBCommand extends Command
  {
    public SFBCommand(String type)
    {
      super(type);
    }

    /**
     * The cast assumes the controller's game plugin is an SFBPlugin; any other plugin type raises
     * ClassCastException here.
     */
    public SFBPlugin getSFBPlugin(GameController gc)
    {
      return(((SFBPlugin)gc.getGamePlugin()));
    }
  }

  public static class FireCommand extends SFBCommand
  {
    public FireCommand()
    {
      super("fire");
    }

    public void execute(GameController gc, String params)
    {
      getSFBPlugin(gc).fireDecision();
    }
  }

  public static class ActivityCommand extends SFBCommand
  {
    public ActivityCommand()
    {
      super("activity");
    }

    public void execute(GameController gc, String params)
    {
      getSFBPlugin(gc).activityDecision();
    }
  }

  /**
   * Matching is exact and case-sensitive on the slash-prefixed token, while each command object is
   * built with the bare type name without the slash.
   */
  protected Command getCommand(String type)
  {
    if (type.equals("/fire")) {
      return(new FireCommand());
    }
    if (type.equals("/activity")) {
      return(new ActivityCommand());
    }

    return(super.getCommand(type));
  }
}
