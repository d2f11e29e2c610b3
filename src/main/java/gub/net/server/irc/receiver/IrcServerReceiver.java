/*
 * Receives IRC engine events for one IrcServer and turns them into server notifications and
 * callback results. Opened channels and private conversations become rooms, and status text goes
 * to the server. Login, logout and the 522 reply each fire the stored callbacks once and then
 * clear them. Name and join requests run one at a time: currentRequest is the one sent to the
 * engine, users reported through addChannel are gathered into result, and endOfChannelList gives
 * them to that request's callback and submits the next waiting request.
 */
package gub.net.server.irc.receiver;

import gub.net.exceptions.ForcedDisconnectException;
import gub.net.exceptions.LoginException;
import gub.net.exceptions.NickPasswordPairException;
import gub.net.server.Callback;
import gub.net.server.Room;
import gub.net.server.Server;
import gub.net.server.irc.IrcServer;
import gub.net.server.result.LoginResult;
import gub.net.server.result.LogoutResult;
import gub.net.server.result.RoomListResult;

import java.util.ArrayList;
import java.util.List;

import pd.eirc.Channel;
import pd.eirc.ChannelBuffer;
import pd.eirc.IRCListener;
import pd.eirc.NickList;
import pd.eirc.PrivateBuffer;
import pd.pfranz.util.Queue;

public class IrcServerReceiver implements IRCListener {

    /**
     * Non-null only while a request is in flight; addChannel ignores channel data when it is null.
     */
    RoomListResult result = null;
    /**
     * Requests waiting behind currentRequest; access is guarded by synchronizing on this queue.
     */
    Queue channelRequests = new Queue();
    NamesListRequest currentRequest;

    List loginCallbacks = new ArrayList();
    List logoutCallbacks = new ArrayList();

    IrcServer server;

    public IrcServerReceiver (IrcServer server) {
        this.server = server;
    }

    public void openChannel (String name, ChannelBuffer channel) {
        Room rm = server.addRoom (name);
        // false marks a public channel; openPrivate passes true.
        server.notifyOpenRoom (rm, false);
    }

    public void openPrivate (String name, PrivateBuffer privChannel) {
        Room rm = server.addRoom (name);
        server.notifyOpenRoom (rm, true);
    }


    public void addChannel (String name, Channel channel) {
        if (result == null)
            return;
        // The mode of each nick is turned into a mode string, mapped by IrcServer.convertOpToMode
        // and stored against the canonical nick; for example, a nick whose mode string is "@" is
        // stored with mode 2.
        String[] nicks = channel.getNicks();
        if (nicks != null) {
            for (int i = 0; i < nicks.length; i++) {
                String mode = NickList.modeToString(NickList.nicksMode(nicks[i]) );
                result.addUser(name, NickList.canonicalize(nicks[i]),
                               IrcServer.convertOpToMode(mode));
            }
        }
    }

    public void endOfChannelList() {
        synchronized (channelRequests) {
            if (currentRequest == null)
                return;
            // The callback gets everything gathered since the request was submitted. Clearing
            // result means later addChannel calls are ignored until the next submit creates a new
            // one.
            Server.notifyCallback (currentRequest.getCallBack(), result);
            result = null;
            if (! channelRequests.isEmpty()) {
                try {
                    submitNamesRequest ((NamesListRequest) channelRequests.pop());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else {
                // With nothing waiting, currentRequest becomes null, so the next addChannelRequest
                // is sent at once.
                currentRequest = null;
                result = null;
            }
        }
    }

    /**
     * Sends "/" plus the request type, then the room list if there is one: type "names" with rooms
     * "#a" sends "/names #a", and a null room list sends "/names".
     */
    protected void submitNamesRequest(NamesListRequest request) {
        currentRequest = request;
        result = new RoomListResult();
        if (request.getRooms() == null)
            server.getIrcEngine().processText ("/" + request.getRequestType());
        else
            server.getIrcEngine().processText ("/" + request.getRequestType()  + " " + request.getRooms());
    }

    /**
     * The request type defaults to "names"; a null room list asks about every room.
     */
    public void addChannelRequest (String roomList, Callback callback) {
        addChannelRequest ("names", roomList, callback);
    }

    public void addChannelRequest (String requestType, String roomList, Callback callback) {
        synchronized (channelRequests) {
            NamesListRequest request = new NamesListRequest (roomList, callback);
            request.setRequestType(requestType);
            // A request made while another is in flight waits in the queue, because addChannel and
            // endOfChannelList can only be matched to currentRequest.
            if (currentRequest != null)
                channelRequests.push (request);
            else {
                submitNamesRequest (request);
            }
        }
    }

    public void addLoginCallback (Callback callback) {
        // The same callback is stored at most once.
        synchronized (loginCallbacks) {
            if (! loginCallbacks.contains (callback))
                loginCallbacks.add (callback);
        }
    }

    public void addLogoutCallback (Callback callback) {
        synchronized (logoutCallbacks) {
            if (! logoutCallbacks.contains (callback))
                logoutCallbacks.add (callback);
        }
    }

    public void output (String nick, String text, int style) {
        server.notifyStatusMsgReceived (nick, text, IrcServer.convertIrcStyleToTextMode(style));
    }

    public void output (String nick, String text) {

    }

    public void logout (boolean forced) {
        synchronized (logoutCallbacks) {
            // A forced disconnect carries ForcedDisconnectException and a normal one a null
            // exception; clearing afterwards means each login has to register its callbacks again.
            Server.notifyCallback (logoutCallbacks, new LogoutResult (forced ? new ForcedDisconnectException() : null));
            logoutCallbacks.clear();
        }
    }

    public void login (boolean success) {
        synchronized (loginCallbacks) {
            // A failed login is reported as a LoginException.
            Server.notifyCallback (loginCallbacks, new LoginResult (success ? null : new LoginException()));
            loginCallbacks.clear();
        }
    }


    public void close()  {
    }



    public void processMessage (String command, String prefix, String params[])  {
        // Reply 522 is reported to the logout callbacks as NickPasswordPairException; all other
        // commands are ignored.
        if ("522".equals (command)) {
            synchronized (logoutCallbacks) {
                Server.notifyCallback (logoutCallbacks, new LogoutResult (new NickPasswordPairException()));
                logoutCallbacks.clear();
            }
        }
    }

    /**
     * One queued request: requestType is the command name sent after "/", rooms is the optional
     * argument, and callBack receives the RoomListResult.
     */
    public static class NamesListRequest {
        private String requestType;
        private String rooms;
        private Callback callBack;

        public NamesListRequest (String rm, Callback cb) {
            this.rooms = rm;
            this.callBack = cb;
        }

        public String getRooms() {
            return rooms;
        }

        public void setRooms(String rooms) {
            this.rooms = rooms;
        }

        public Callback getCallBack() {
            return callBack;
        }

        public void setCallBack(Callback callBack) {
            this.callBack = callBack;
        }
        public String getRequestType() {
            return requestType;
        }

        public void setRequestType(String requestType) {
            this.requestType = requestType;
        }
    }
}
