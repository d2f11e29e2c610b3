/*
 * Holds the three strings given to its constructor and returns them unchanged. With no setters, a
 * configuration stays as it was built.
 */
package gub.net;

/**
 * Describes one server the client can log into: its kind (irc, ircgame,
 * http, pbem), the name shown in the login dialog and its address.
 */
public class ServerConfiguration
{
    private String type;
    private String name;
    private String connectionString;

    /**
     * No argument is checked, so any of them may be null.
     */
    public ServerConfiguration(String type, String name, String connectionString)
    {
        this.type = type;
        this.name = name;
        this.connectionString = connectionString;
    }

    public String getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public String getConnectionString()
    {
        return connectionString;
    }
}
