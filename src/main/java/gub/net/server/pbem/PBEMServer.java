/*
 * Logs in by asking a web endpoint under the configured connection string whether the username and
 * password belong to a registered or demo user. It keeps the credentials and the logout callback
 * only when the answer is yes. Rooms are made locally through addRoom and the createRoom factory
 * as PBEMRoom instances. Room names are checked only for spaces, '#' and '&'. Several server
 * operations throw UnsupportedOperationException.
 */
package gub.net.server.pbem;

import gub.net.ServerConfiguration;
import gub.net.server.Callback;
import gub.net.server.Room;
import gub.net.server.Server;
import gub.net.server.result.LoginResult;
import gub.net.server.result.LogoutResult;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import pd.pfranz.util.StreamUtil;

public class PBEMServer extends Server
    {
    /**
     * Set by login from the server's reply. It stays false until a login succeeds.
     */
    boolean demoUser = false;

    String userName;
    String pass;

    Callback logoutCallback;

    /**
     * Create a PBEMServer using this configuration.
     */
    public PBEMServer(ServerConfiguration conf)
        {
        super(conf);
        }

    /**
     * Set whether this is a demo user or not.
     */
    public void setDemoUser(boolean demo)
        {
        this.demoUser = demo;
        }

    /**
     * True when the account check found a demo user.
     */
    public boolean isDemoUser()
        {
        return demoUser;
        }

	@Override
    public void login(String username, String password, String realName, Callback loginCallback, Callback logoutCallback)
        {
		// Both values are URL-encoded so characters such as '&' or '=' cannot split the query
		// string. For example, the password a&b is sent as a%26b.
		String query = getConfiguration().getConnectionString() + "/cgi-bin/registered_user.cgi?user=" + encode(username) + "&pass=" + encode(password);

		try
			{
			byte[] bytes = StreamUtil.downloadUrl(query);

			// The reply is decoded with the platform default charset. It must be exactly "1" or
			// "2", with no trailing newline, to count as success.
			String str = new String(bytes);

			// "1" is a registered user, "2" a demo user.
			boolean succeeded = "1".equals(str) || "2".equals(str);
			if (succeeded)
				{
				userName = username;
				pass     = password;
				setDemoUser("2".equals(str));
				loginCallback.call(new LoginResult(null));
				// Kept for logout, which calls it only after a successful login has stored it.
				this.logoutCallback = logoutCallback;
				}
			}
		catch (MalformedURLException me)
			{
			me.printStackTrace();
			// Both failure paths print the stack trace and rethrow as IllegalStateException, so
			// callers see a single unchecked exception type.
			throw new IllegalStateException("Bad URL " + query);
			}
		catch (IOException ioe)
			{
			ioe.printStackTrace();
			throw new IllegalStateException("Problem connecting to server");
			}
        }

    /**
     * URL-encodes a query parameter value; null is passed through.
     */
    private static String encode(String value)
        {
        // The Charset overload of URLEncoder.encode throws no checked exception.
        return value == null ? null : URLEncoder.encode(value, StandardCharsets.UTF_8);
        }

	@Override
    public void logout()
        {
        if (logoutCallback != null)
            {
            logoutCallback.call(new LogoutResult(null));
            }
        }

	@Override
    public void startRoom(String roomName, boolean privateRoom)
        {
        // Null, empty or whitespace-only names are ignored rather than added.
        if (roomName == null || roomName.isBlank())
            {
            return;
            }

        // Use the full name as the short name.
        addRoom(roomName);
        }

	@Override
    public void getListOfRooms(Callback callback)
        {
        throw new UnsupportedOperationException("Not supported yet.");
        }

	@Override
    public void getListOfUsers(String roomName, Callback callback)
        {
        throw new UnsupportedOperationException("Not supported yet.");
        }

	@Override
    public boolean isValidRoom(String roomName)
        {
        // Rejects any name containing a space, '#' or '&'. For example, "my room" is invalid and
        // "my_room" is valid.
        if ((   roomName.contains(" ")) ||
			(   roomName.contains("#")) ||
            (   roomName.contains("&"))
            )
            {
            return false;
            }
        return true;
        }

	@Override
    public String getRoomPrefix()
        {
		// No prefix is added, so room names are used exactly as given.
		return "";
        }

	@Override
    public void setAway(String msg)
        {
		throw new UnsupportedOperationException("Not supported yet.");
        }

	@Override
    public void clearAway()
        {
		throw new UnsupportedOperationException("Not supported yet.");
        }
    /**
     * This method is called by the base class to make a Room
     * object from the target network.
     */
    @Override
    protected Room createRoom(String name)
        {
        return new PBEMRoom(name);
        }
    }
