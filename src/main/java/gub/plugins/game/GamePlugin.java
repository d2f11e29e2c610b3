package gub.plugins.game;

import gub.GUB;

import java.util.Enumeration;

/**
 * A game plug-in. Plug-ins are made by reflection from their definition's
 * class name, so every subclass has a constructor without arguments.
 */
public abstract class GamePlugin
{
    /**
     * The definition whose class name names this plug-in's class.
     */
    public GamePluginDefinition getGamePluginDefinition()
    {
        Enumeration defs = GUB.getGamePlugins().elements();
        while(defs.hasMoreElements())
        {
            GamePluginDefinition def = (GamePluginDefinition) defs.nextElement();
            if(getClass().getName().equals(def.getClassName()))
                return def;
        }
        return null;
    }
}
